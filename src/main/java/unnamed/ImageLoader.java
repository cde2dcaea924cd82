/*
 * A builder-style loader. load and size record the URL and the target size, and get runs the
 * download and decode on a shared pool thread, then blocks until the Bitmap is ready.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into a Bitmap of the asked size. The download runs on a thread of its
 * own, so get() may be called from the main thread; any failure reaches its caller as an
 * ExecutionException.
 */
public class ImageLoader {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so concurrent get calls do not
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private String url;
    private int width;
    private int height;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader asBitmap() {
        return this;
    }

    public ImageLoader size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Blocks the calling thread until the download ends. load and size must be called first, since
     * the url, width and height start unset.
     */
    public Bitmap get() throws InterruptedException, ExecutionException {
        return executor.submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws IOException {
                try (InputStream in = new URL(url).openStream()) {
                    // try-with-resources closes the stream whether decoding succeeds or throws.
                    // The image is scaled to exactly width by height, without keeping its aspect
                    // ratio.
                    return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true);
                }
            }
        }).get();
    }
}
