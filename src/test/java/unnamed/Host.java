package unnamed;

import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.SoundCloudStub;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The host's part of a run under Robolectric: the SoundCloud stub on this machine, the app's
 * setting pointed at it, and media info for the streams that ShadowMediaPlayer plays.
 */
public class Host {
    static final int TRACK_DURATION = 180000;
    static HttpServer stub;

    static void start() throws IOException {
        // The device's VM calls itself Dalvik: Retrofit then answers on the main thread, as there.
        System.setProperty("java.vm.name", "Dalvik");
        if (stub == null) {
            stub = SoundCloudStub.start(0);
            System.setProperty("soundcloud.api", "http://localhost:" + stub.getAddress().getPort());
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_DURATION, 0));
        // LocalBroadcastManager keeps its instance, and the receivers of earlier runs, for good.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the main looper until the condition holds, as the device's main thread would. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
        }
    }
}
