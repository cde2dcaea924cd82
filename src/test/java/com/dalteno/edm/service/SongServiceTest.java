/*
 * Drives SongService end to end from the track list: a row tap in MainActivity and a started
 * service, then the media player, the foreground notification, PlayerActivity, the media-button
 * receiver and audio focus. Host sets things up in setUp and supplies the launch, service start
 * and polling helpers. The service plays on its own thread, so the tests poll with runUntil,
 * waitState and waitPlaying instead of asserting at once. Each test that starts the service keeps
 * its controller for tearDown, and the shared PlaybackState is read to check positions and client
 * ids.
 */
package com.dalteno.edm.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalteno.edm.activity.MainActivity;
import com.dalteno.edm.activity.PlayerActivity;
import com.dalteno.edm.receiver.NotificationBroadcast;
import com.dalteno.edmmusic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.Host;
import unnamed.PlaybackState;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {
    private MainActivity activity;
    private ServiceController<SongService> controller;
    private SongService service;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test begins from Host's starting state.
        Host.start();
    }

    @After
    public void tearDown() {
        // Null when a test never started the service or already destroyed it, as the player screen
        // test does. This keeps the service from being destroyed twice.
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Taps the list's row at position and starts the service that the tap asks for. */
    private void tap(int position) throws Exception {
        activity = Host.launch();
        ((RecyclerView) activity.findViewById(R.id.lvPosts)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric records a requested service start without running it, so the controller
        // brings the service up and is kept for tearDown.
        controller = Host.startService();
        service = controller.get();
    }

    private static String stream(int track) {
        // The stream URL up to and including "client_id=", so callers compare it as a prefix and
        // the chosen id is whatever follows. The port is the one the stub server is bound to.
        return "http://localhost:" + Host.stub.getAddress().getPort() + "/tracks/" + track + "/stream?client_id=";
    }

    private View notification() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflates the latest foreground notification's layout on every call, so callers read it
        // again after each action instead of keeping one view.
        return notification.contentView.apply(activity, new FrameLayout(activity));
    }

    private void waitState(ShadowMediaPlayer.State state) throws InterruptedException {
        // Polls until the shadow player reaches the given state, since the player is driven from
        // the service's own thread.
        Host.runUntil(() -> shadowOf(service.mediaPlayer).getState() == state);
    }

    @Test
    public void aTappedTrackPlaysWithAFreshClientIdUnderItsNotification() throws Exception {
        tap(3);
        // Row 3 plays track id 4. The stub's ids run one above the row positions, and the other
        // tests rely on that too.
        String url = Host.waitPlaying(service, stream(4));
        // The part after "client_id=" must be one of the ids in PlaybackState.clientIds.
        assertTrue(url, PlaybackState.clientIds.contains(url.substring(stream(4).length())));

        // Waits for the pause button, because the notification shows it only after playback has
        // started.
        Host.runUntil(() -> notification().findViewById(R.id.btnPause).getVisibility() == View.VISIBLE);
        View view = notification();
        assertEquals("Pulse of the City", ((TextView) view.findViewById(R.id.textSongName)).getText().toString());
        assertEquals("Aerial Mode", ((TextView) view.findViewById(R.id.textAlbumName)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.btnPlay).getVisibility());
        // The expanded layout is expected as well as the compact one.
        assertTrue(shadowOf(service).getLastForegroundNotification().bigContentView != null);
    }

    @Test
    public void theNotificationsButtonsDriveThePlayerAndWrapAtTheEnds() throws Exception {
        // Row 1 is track 2, so two presses of previous reach the first entry and then wrap to the
        // last.
        tap(1);
        Host.waitPlaying(service, stream(2));

        // The click runs the handler that the notification attached to the button, as a tap on the
        // notification would.
        notification().findViewById(R.id.btnPause).performClick();
        waitState(ShadowMediaPlayer.State.PAUSED);
        // While paused, the notification shows play and hides pause.
        assertEquals(View.VISIBLE, notification().findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, notification().findViewById(R.id.btnPause).getVisibility());

        notification().findViewById(R.id.btnPlay).performClick();
        waitState(ShadowMediaPlayer.State.STARTED);

        notification().findViewById(R.id.btnPrevious).performClick();
        Host.waitPlaying(service, stream(1));
        notification().findViewById(R.id.btnPrevious).performClick();
        // From position 0 of ten entries, previous wraps to (0 - 1 + 10) % 10 = 9, which is track
        // 10.
        Host.waitPlaying(service, stream(10));
        assertEquals(9, PlaybackState.position);

        notification().findViewById(R.id.btnNext).performClick();
        // Next from 9 wraps to (9 + 1) % 10 = 0, which is track 1.
        Host.waitPlaying(service, stream(1));
        assertEquals(0, PlaybackState.position);
    }

    @Test
    public void thePlayerScreenShowsTheTrackSeeksAndClosesOnDelete() throws Exception {
        tap(3);
        Host.waitPlaying(service, stream(4));
        // Built only after playback has started, so onCreate sees isPlaying and autoPlay already
        // set: pause shows and the spinner is hidden.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        assertEquals("Pulse of the City", ((TextView) player.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Aerial Mode", ((TextView) player.findViewById(R.id.txtUser)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.loading_content).getVisibility());

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // Calls the listener directly, as a user drag would. fromUser true is what makes
        // PlayerActivity send the seek broadcast.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
        // The bar reaches 25 only when a later duration broadcast from the service reports the new
        // position.
        Host.runUntil(() -> seekBar.getProgress() == 25);
        // 45000 ms, and what has played since.
        assertEquals(45000, service.mediaPlayer.getCurrentPosition(), 500);
        // Progress 25 on a 180000 ms track lands at 45000 ms, a quarter of the way in, and
        // formatTime shows these as 0:45 and 3:00.
        assertEquals("0:45 / 3:00", ((TextView) player.findViewById(R.id.txtTime)).getText().toString());

        player.findViewById(R.id.btnNext).performClick();
        Host.waitPlaying(service, stream(5));
        // The title changes once the service's update broadcast reaches the open screen.
        Host.runUntil(() -> "Electric Tides".contentEquals(((TextView) player.findViewById(R.id.txtTitle)).getText()));

        // Delete stops everything: the screen finishes on the "Stop player" broadcast, and the
        // service stops itself.
        notification().findViewById(R.id.btnDelete).performClick();
        Host.runUntil(player::isFinishing);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The screen's last update before closing showed playback stopped.
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay).getVisibility());

        // The system destroys the stopped service, and its player thread ends.
        controller.destroy();
        // Cleared so that tearDown does not destroy the service again.
        controller = null;
        // Waits at most five seconds for the thread to end before checking it.
        service.playerThread.join(5000);
        assertFalse(service.playerThread.isAlive());
    }

    @Test
    public void theEndOfATrackOrAnErrorMovesOnToTheNext() throws Exception {
        tap(3);
        Host.waitPlaying(service, stream(4));
        // Moves the main looper clock past the track's length, so the shadow player completes the
        // track.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(Host.TRACK_DURATION));
        Host.waitPlaying(service, stream(5));

        // The server dies mid-track, and the service shows this toast and moves on as it does at
        // the end of a track.
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("Server die", ShadowToast.getTextOfLatestToast());
        Host.waitPlaying(service, stream(6));
    }

    @Test
    public void aStreamThatFailsToOpenDropsItsClientIdAndRetriesWithAnother() throws Exception {
        // A pool of one id, which the stream will refuse.
        PlaybackState.clientIds = new ArrayList<>(Collections.singletonList("rejected"));
        // Opening track 4's stream with that id throws IOException, the way a rejected client id
        // fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream(4) + "rejected"), new IOException("401"));
        // The pool is given another id once the rejected one is gone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            if (PlaybackState.clientIds.isEmpty()) {
                PlaybackState.clientIds.add("accepted");
            }
        });
        tap(3);
        // The retried URL carries the new id, and the rejected one is gone from the pool.
        assertEquals(stream(4) + "accepted", Host.waitPlaying(service, stream(4)));
        assertEquals(Collections.singletonList("accepted"), PlaybackState.clientIds);
    }

    @Test
    public void offlineAStreamThatFailsToOpenKeepsItsClientIdAndTheIdlePlayerIgnoresSeeks() throws Exception {
        // The stream would accept this id, but the open below still fails.
        PlaybackState.clientIds = new ArrayList<>(Collections.singletonList("valid"));
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream(4) + "valid"), new IOException("offline"));
        activity = Host.launch();
        ((RecyclerView) activity.findViewById(R.id.lvPosts)).findViewHolderForAdapterPosition(3).itemView.performClick();
        // The network is cleared after the tap and before the service starts, so only the
        // service's attempt to open the stream runs offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller = Host.startService();
        service = controller.get();
        // No playback starts here, so the test waits on the player thread instead of on a stream
        // URL.
        Host.waitPlayerThread(service);
        // A failure while offline must not cost the pool its id.
        assertEquals(Collections.singletonList("valid"), PlaybackState.clientIds);

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
        // Runs the seek broadcast on the main looper. Under DeviceMediaPlayer, a getDuration call
        // on the idle player would throw here.
        shadowOf(getMainLooper()).idle();
        // The player never got a data source, so it must still be idle after the seek.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void audioFocusLossPausesAndDuckingLowersTheVolumeUntilGain() throws Exception {
        tap(3);
        Host.waitPlaying(service, stream(4));
        // The listener the service passed with its last audio focus request. Calling it acts as
        // the system would when focus changes.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking lowers the volume to 0.1, and the gain after it restores 1.0.
        assertEquals(0.1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);
        // A permanent loss pauses, and no gain follows to resume it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitState(ShadowMediaPlayer.State.PAUSED);

        // Played again, a transient loss pauses only until focus comes back, and ducking too.
        notification().findViewById(R.id.btnPlay).performClick();
        waitState(ShadowMediaPlayer.State.STARTED);
        // A transient loss pauses, and the gain after it resumes playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitState(ShadowMediaPlayer.State.PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitState(ShadowMediaPlayer.State.STARTED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(service.mediaPlayer).getLeftVolume(), 0);
    }

    private void mediaButton(int keyCode) {
        // Sends a full press, down then up, straight to NotificationBroadcast by component. The
        // receiver ignores the up half, so each call is one command.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(activity, NotificationBroadcast.class.getName()))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
    }

    private Bundle metadata() {
        // Reads the service's private remoteControlClient field, and that client's internal
        // metadata Bundle, through reflection.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "remoteControlClient"), "mMetadata");
    }

    private Bitmap artwork() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "remoteControlClient"), "mOriginalArtwork");
    }

    @Test
    public void mediaButtonsDriveThePlayerAndTheRemoteControlGetsEachTrack() throws Exception {
        tap(3);
        Host.waitPlaying(service, stream(4));
        assertEquals("Pulse of the City", metadata().getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
        assertEquals("Aerial Mode", metadata().getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
        assertEquals("Progressive House", metadata().getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ALBUM)));
        // The artwork is scaled to a width of 400.
        assertEquals(400, artwork().getWidth());
        // Track 4's artwork came from its URL, not from the default drawable.
        assertNotEquals(R.drawable.default_thumb, shadowOf(artwork()).getCreatedFromResId());

        // Play/pause toggles on PlaybackState.isPlaying, so two presses pause and then resume.
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitState(ShadowMediaPlayer.State.PAUSED);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitState(ShadowMediaPlayer.State.STARTED);

        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        Host.waitPlaying(service, stream(5));
        assertEquals("Electric Tides", metadata().getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
        // Track 5 has no artwork.
        assertEquals(R.drawable.default_thumb, shadowOf(artwork()).getCreatedFromResId());

        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        Host.waitPlaying(service, stream(4));
        // Previous from row 4 goes back to row 3, which is track 4.
        assertEquals(3, PlaybackState.position);
    }

    @Test
    public void anEmptyPlaylistStopsTheServiceWithoutANotification() {
        // Started with no row tapped, the service has nothing to play. startCommand passes flags 0
        // and start id 1.
        controller = Robolectric.buildService(SongService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
    }
}
