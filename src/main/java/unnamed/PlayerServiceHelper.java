/*
 * Every command is a local broadcast with a fixed action string. Only next and previous also
 * change shared state, and they do it first.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Asks SongService to act. Next and previous move PlaybackState.position, wrapping at the ends of
 * the playlist, before the service plays the entry there.
 */
public class PlayerServiceHelper {

    public static void play(Context context) {
        send(context, "com.dalteno.edm.play");
    }

    public static void resume(Context context) {
        play(context);
    }

    public static void pause(Context context) {
        send(context, "com.dalteno.edm.pause");
    }

    public static void playNext(Context context) {
        // From the last entry of ten, (9 + 1) % 10 gives 0. The playlist must not be empty, since
        // the modulo would divide by zero.
        PlaybackState.position = (PlaybackState.position + 1) % PlaybackState.playlist.size();
        send(context, "com.dalteno.edm.next");
    }

    public static void playPrevious(Context context) {
        int size = PlaybackState.playlist.size();
        // Adding size keeps the dividend non-negative, because Java's % keeps the sign of the
        // dividend. From 0 in ten tracks, (0 - 1 + 10) % 10 gives 9.
        PlaybackState.position = (PlaybackState.position - 1 + size) % size;
        send(context, "com.dalteno.edm.previous");
    }

    public static void delete(Context context) {
        send(context, "com.dalteno.edm.delete");
    }

    private static void send(Context context, String action) {
        BroadcastHelper.getInstance(context).sendBroadcast(new Intent(action));
    }
}
