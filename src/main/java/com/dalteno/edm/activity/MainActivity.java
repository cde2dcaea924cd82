/*
 * Shows the track list and, above it, the title and user of the entry at PlaybackState.position.
 * The list fragment is added once, with the playlist URL from resources. It calls back when
 * playback starts, and that callback refreshes the text.
 */
package com.dalteno.edm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalteno.edmmusic.R;

import unnamed.PlaybackState;
import unnamed.Track;
import unnamed.TrackListFragment;

/**
 * The launcher: the playlist's tracks, and above them the track that plays.
 */
public class MainActivity extends Activity implements TrackListFragment.OnFragmentInteractionListener {
    /**
     * Static so that the static updatePlayingInfo can reach it. It holds the view of whichever
     * instance ran onCreate last.
     */
    private static TextView playingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playingInfo = (TextView) findViewById(R.id.txtPlaying);
        // After a re-creation the fragment manager restores the list by itself. Adding it again
        // would put a second list in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, TrackListFragment.newInstance(0, getString(R.string.playlist_url)))
                    .commit();
        }
    }

    /**
     * Told when the list starts playback.
     */
    @Override
    public void onFragmentInteraction() {
        updatePlayingInfo();
    }

    public static void updatePlayingInfo() {
        // PlaybackState.position must be a valid index into the playlist. The text is the title, a
        // spaced hyphen and the user name, e.g. "Pulse of the City - Aerial Mode".
        Track track = PlaybackState.playlist.get(PlaybackState.position);
        playingInfo.setText(track.getTitle() + " - " + track.getUser().getUsername());
    }
}
