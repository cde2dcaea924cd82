/*
 * Holds playback state as static fields shared across the process: the playlist, the index being
 * played, play flags and a pool of API client ids. TrackListFragment refills the playlist and sets
 * the index before starting or signalling SongService. Nothing here synchronizes access to these
 * fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaybackState {
    public static ArrayList<Track> playlist = new ArrayList<>(); // List of all tracks
    /**
     * Index into playlist. TrackListFragment sets it to -1 to force a fresh start, and steps it
     * back by one before asking the service for the next track.
     */
    public static int position = 0; // Current song position

    /**
     * When this is true and the current track is tapped again, TrackListFragment opens the player
     * page instead of restarting playback.
     */
    public static boolean isPlaying = false; // Flag if service is currently playing
    public static boolean autoPlay = false;

    /**
     * Kept as a mutable ArrayList because ids answered with HTTP 401 are removed at runtime.
     */
    public static List<String> clientIds = new ArrayList<>(Arrays.asList(
            "YOUR_CLIENT_ID_1",
            "YOUR_CLIENT_ID_2",
            "YOUR_CLIENT_ID_3",
            "YOUR_CLIENT_ID_4",
            "YOUR_CLIENT_ID_5",
            "YOUR_CLIENT_ID_6",
            "YOUR_CLIENT_ID_7",
            "YOUR_CLIENT_ID_8",
            "YOUR_CLIENT_ID_9",
            "YOUR_CLIENT_ID_10",
            "YOUR_CLIENT_ID_11",
            "YOUR_CLIENT_ID_12",
            "YOUR_CLIENT_ID_13",
            "YOUR_CLIENT_ID_14",
            "YOUR_CLIENT_ID_15",
            "YOUR_CLIENT_ID_16",
            "YOUR_CLIENT_ID_17",
            "YOUR_CLIENT_ID_18",
            "YOUR_CLIENT_ID_19",
            "YOUR_CLIENT_ID_20",
            "YOUR_CLIENT_ID_21",
            "YOUR_CLIENT_ID_22",
            "YOUR_CLIENT_ID_23",
            "YOUR_CLIENT_ID_24",
            "YOUR_CLIENT_ID_25",
            "YOUR_CLIENT_ID_26",
            "YOUR_CLIENT_ID_27",
            "YOUR_CLIENT_ID_28",
            "YOUR_CLIENT_ID_29",
            "YOUR_CLIENT_ID_30",
            "YOUR_CLIENT_ID_31",
            "YOUR_CLIENT_ID_32",
            "YOUR_CLIENT_ID_33",
            "YOUR_CLIENT_ID_34",
            "YOUR_CLIENT_ID_35",
            "YOUR_CLIENT_ID_36",
            "YOUR_CLIENT_ID_37",
            "YOUR_CLIENT_ID_38",
            "YOUR_CLIENT_ID_39",
            "YOUR_CLIENT_ID_40",
            "YOUR_CLIENT_ID_41",
            "YOUR_CLIENT_ID_42",
            "YOUR_CLIENT_ID_43",
            "YOUR_CLIENT_ID_44",
            "YOUR_CLIENT_ID_45",
            "YOUR_CLIENT_ID_46",
            "YOUR_CLIENT_ID_47",
            "YOUR_CLIENT_ID_48",
            "YOUR_CLIENT_ID_49",
            "YOUR_CLIENT_ID_50",
            "YOUR_CLIENT_ID_51",
            "YOUR_CLIENT_ID_52",
            "YOUR_CLIENT_ID_53",
            "YOUR_CLIENT_ID_54",
            "YOUR_CLIENT_ID_55",
            "YOUR_CLIENT_ID_56",
            "YOUR_CLIENT_ID_57",
            "YOUR_CLIENT_ID_58",
            "YOUR_CLIENT_ID_59",
            "YOUR_CLIENT_ID_60",
            "YOUR_CLIENT_ID_61"));

    /**
     * Math.random() lies in [0, 1), so the truncated product is 0 to size-1; with 61 ids, 0.5
     * picks index 30. If every id has been removed, size is 0 and get(0) throws
     * IndexOutOfBoundsException.
     */
    public static String randomClientId() {
        return clientIds.get((int) (Math.random() * clientIds.size()));
    }
}
