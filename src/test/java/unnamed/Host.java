/*
 * Prepares each Robolectric run of the app and gives tests waits that drive the main looper by
 * hand. start() must come first in every run: it starts the local SoundCloud stub once per JVM,
 * gives every stream a fixed duration, drops LocalBroadcastManager's kept instance and empties
 * PlaybackState. All waits go through runUntil, and waitPlaying and waitPlayerThread read the
 * service's private mediaPlayer and playerHandler fields by reflection.
 */
package unnamed;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.dalteno.edm.activity.MainActivity;
import com.dalteno.edm.service.SongService;
import com.dalteno.edmmusic.R;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stubs.SoundCloudStub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric: the SoundCloud stub on this machine, the app's
 * setting pointed at it, media info for the streams that ShadowMediaPlayer plays, and the system's
 * part in starting what the app asks for.
 */
public class Host {
    public static final int TRACK_DURATION = 180000;
    /**
     * Copied when Host is first loaded, so start() can put back the list that each run began with,
     * whatever a test did to it.
     */
    private static final List<String> CLIENT_IDS = new ArrayList<>(PlaybackState.clientIds);
    /**
     * Kept across runs by the null check in start(), and the app's URL holds its port, so a test
     * that stops it must restart it on that same port.
     */
    public static HttpServer stub;

    public static void start() throws IOException {
        // The device's VM calls itself Dalvik: Retrofit then answers on the main thread, as there.
        System.setProperty("java.vm.name", "Dalvik");
        if (stub == null) {
            stub = SoundCloudStub.start(0);
            System.setProperty("soundcloud.api", "http://localhost:" + stub.getAddress().getPort());
        }
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_DURATION, 0));
        // LocalBroadcastManager keeps its instance, and the receivers of earlier runs, for good.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        PlaybackState.playlist.clear();
        PlaybackState.position = 0;
        PlaybackState.isPlaying = false;
        PlaybackState.clientIds = new ArrayList<>(CLIENT_IDS);
    }

    /** Runs the main looper until the condition holds, as the device's main thread would. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each pass, so one that already holds costs no idling.
        // Each pass runs the main looper's due tasks, then sleeps 10 ms so other threads can
        // finish, for about 10 seconds at most.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Launches the app and waits for its list. */
    public static MainActivity launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.lvPosts);
        runUntil(() -> list.getChildCount() > 0);
        return activity;
    }

    /** Starts the service that the app asked for, as the system does. */
    public static ServiceController<SongService> startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // create() then onStartCommand with flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(SongService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Waits until the player plays the stream whose URL starts with stream, and until the player
     * thread has handled what came before (onPrepared); returns the full URL.
     */
    public static String waitPlaying(SongService service, String stream) throws InterruptedException {
        String[] source = new String[1];
        runUntil(() -> {
            ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer"));
            // The URL sits in the DataSource's private dataSource field. With no source set the
            // empty string is used, which matches only an empty prefix.
            source[0] = player.getDataSource() == null ? "" : ReflectionHelpers.getField(player.getDataSource(), "dataSource");
            return player.getState() == ShadowMediaPlayer.State.STARTED && source[0].startsWith(stream);
        });
        waitPlayerThread(service);
        return source[0];
    }

    /** Waits until the player thread has handled what was posted to it. */
    public static void waitPlayerThread(SongService service) throws InterruptedException {
        runUntil(() -> ReflectionHelpers.getField(service, "playerHandler") != null);
        CountDownLatch handled = new CountDownLatch(1);
        ((Handler) ReflectionHelpers.getField(service, "playerHandler")).post(handled::countDown);
        runUntil(() -> handled.getCount() == 0);
    }
}
