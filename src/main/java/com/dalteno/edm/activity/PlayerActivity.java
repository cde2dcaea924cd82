/*
 * Mirrors SongService on screen and sends it commands. onCreate paints the current PlaybackState
 * entry at once, so the screen is right before any broadcast arrives. After that, a local receiver
 * keeps the time, seek bar, play and pause buttons and loading spinner up to date from the
 * service's broadcasts. Button taps reach the service through PlayerServiceHelper, and a drag on
 * the seek bar is sent as a broadcast. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the screen listens only while it exists.
 */
package com.dalteno.edm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalteno.edmmusic.R;

import unnamed.BroadcastHelper;
import unnamed.PlaybackState;
import unnamed.PlayerServiceHelper;
import unnamed.Track;

/**
 * The player screen: the current track, its progress and play state, and the controls. It shows
 * what SongService broadcasts and closes on "Stop player".
 */
public class PlayerActivity extends Activity implements View.OnClickListener {
    private TextView titleText;
    private TextView userText;
    private TextView timeText;
    private View loading;
    private View playButton;
    private View pauseButton;
    private SeekBar seekBar;

    /**
     * Registered only for the four actions in the filter below, so any action the first three
     * branches miss is "Stop player".
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dalteno.edm.duration".equals(action)) {
                // progress is already in the seek bar's units. current and duration are
                // milliseconds: 45000 and 180000 give "0:45 / 3:00".
                seekBar.setProgress(intent.getIntExtra("progress", 0));
                timeText.setText(formatTime(intent.getIntExtra("current", 0)) + " / "
                        + formatTime(intent.getIntExtra("duration", 0)));
            } else if ("com.dalteno.edm.updateUI".equals(action)) {
                showTrack(intent.getBooleanExtra("isPlay", false));
            } else if ("com.dalteno.edm.loading".equals(action)) {
                // isComplete true hides the spinner. A missing extra counts as false and shows it.
                loading.setVisibility(intent.getBooleanExtra("isComplete", false) ? View.GONE : View.VISIBLE);
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        titleText = (TextView) findViewById(R.id.txtTitle);
        userText = (TextView) findViewById(R.id.txtUser);
        timeText = (TextView) findViewById(R.id.txtTime);
        loading = findViewById(R.id.loading_content);
        playButton = findViewById(R.id.btnPlay);
        pauseButton = findViewById(R.id.btnPause);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Delete shares this listener, and onClick treats every id it does not match as delete.
        for (int id : new int[]{R.id.btnPrevious, R.id.btnPlay, R.id.btnPause, R.id.btnNext, R.id.btnDelete}) {
            findViewById(id).setOnClickListener(this);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are sent. The progress that the duration broadcast sets also
                // fires this callback, and without this check it would echo back to the service as
                // a seek.
                if (fromUser) {
                    Intent intent = new Intent("com.dalteno.edm.seekbar");
                    intent.putExtra("position", progress);
                    BroadcastHelper.getInstance(PlayerActivity.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        showTrack(PlaybackState.isPlaying);
        // autoPlay is set once the track is prepared; the loading broadcast tells of later ones.
        loading.setVisibility(PlaybackState.autoPlay ? View.GONE : View.VISIBLE);

        IntentFilter filter = new IntentFilter("com.dalteno.edm.duration");
        filter.addAction("com.dalteno.edm.updateUI");
        filter.addAction("com.dalteno.edm.loading");
        filter.addAction("Stop player");
        BroadcastHelper.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate. Otherwise the local broadcast manager keeps
        // this receiver, and the views it touches, after the screen is gone.
        BroadcastHelper.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnPlay) {
            PlayerServiceHelper.play(this);
        } else if (id == R.id.btnPause) {
            PlayerServiceHelper.pause(this);
        } else if (id == R.id.btnNext) {
            PlayerServiceHelper.playNext(this);
        } else if (id == R.id.btnPrevious) {
            PlayerServiceHelper.playPrevious(this);
        } else {
            // Reached only by btnDelete, the one registered id not matched above.
            PlayerServiceHelper.delete(this);
        }
    }

    private void showTrack(boolean isPlay) {
        // PlaybackState.position must be a valid index into the playlist.
        Track track = PlaybackState.playlist.get(PlaybackState.position);
        titleText.setText(track.getTitle());
        userText.setText(track.getUser().getUsername());
        playButton.setVisibility(isPlay ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(isPlay ? View.VISIBLE : View.GONE);
    }

    /**
     * Whole minutes and zero-padded seconds, with the milliseconds truncated: 65999 ms is 65 s,
     * shown as "1:05".
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
