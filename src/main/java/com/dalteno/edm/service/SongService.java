/*
 * Streams the playlist track at the shared PlaybackState index as a foreground service, rebuilding
 * a MediaPlayer for each track on a dedicated looper thread so that the blocking prepare() stays
 * off the main thread. Play, pause, next, previous, delete and seek requests arrive as broadcasts
 * through BroadcastHelper; results go back out as updateUI, loading, duration and stop broadcasts.
 * A Timer ticks every 100 ms and a main-thread handler turns each tick into a progress broadcast.
 * Each state change rebuilds the ongoing notification, a RemoteControlClient mirrors metadata and
 * play state when enabled, and audio focus changes pause, resume or duck playback.
 */
package com.dalteno.edm.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalteno.edm.activity.PlayerActivity;
import com.dalteno.edm.receiver.NotificationBroadcast;
import com.dalteno.edmmusic.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import unnamed.BroadcastHelper;
import unnamed.ImageLoader;
import unnamed.NetworkUtils;
import unnamed.NotificationHelper;
import unnamed.PlaybackState;
import unnamed.PlayerServiceHelper;
import unnamed.Track;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener {

    private final String logTag = "SongService";
    /**
     * Fixed id passed to every startForeground call, so each rebuilt notification replaces the
     * previous one instead of adding another.
     */
    int notificationId = 1111;
    /**
     * Volatile because the player thread replaces it while the main-thread receivers, the progress
     * handler and onDestroy read it; it is set to null only in onDestroy.
     */
    volatile MediaPlayer mediaPlayer;
    AudioManager audioManager;
    /**
     * Set by a user pause and cleared by resumePlayback, by onPrepared and by a transient focus
     * loss; a focus gain restarts playback only while it is false.
     */
    boolean pausedByUser;
    /**
     * Stays null until the player thread first runs, which is how playTrack decides whether that
     * thread still has to be started.
     */
    Handler playerHandler;
    Thread playerThread;
    /**
     * Holds the last artwork sent to the remote control client, either the loaded 400x400 image or
     * the default thumbnail.
     */
    Bitmap albumArt;
    private Context context;

    // Use big notification or not
    private static boolean useBigNotification = false;
    // Use remote control or not
    private static boolean useRemoteControl = false;

    // For control play, pause state.
    private RemoteControlClient remoteControlClient;
    /**
     * Points media button intents at the NotificationBroadcast receiver once registerMediaButton
     * has run.
     */
    private ComponentName mediaButtonReceiver;

    /**
     * Static and replaced for every track, because a cancelled Timer cannot schedule new tasks;
     * onDestroy cancels whichever one is current.
     */
    private static Timer timer;

    /**
     * Returns null, so the service cannot be bound and is driven only by start intents and
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // This first player is only a placeholder: the first playback task releases it and builds
        // the one that actually streams.
        mediaPlayer = new MediaPlayer();
        context = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once for the service's lifetime and abandoned in onDestroy;
        // updateRemoteMetadata requests it again for each track.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Both switches are read only here, so a changed setting takes effect only when the
        // service is created again.
        useBigNotification = NetworkUtils.isBigNotificationEnabled();
        useRemoteControl = NetworkUtils.isRemoteControlEnabled();
        timer = new Timer();

        // Registered once per service instance and unregistered in onDestroy.
        registerSeekReceiver();
        registerControlReceiver();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Every start command, including a sticky restart, plays the track
            // PlaybackState.position points to; the intent itself is never read.
            Log.d(logTag, "Index: " + PlaybackState.position);
            Log.d(logTag, "Size: " + PlaybackState.playlist.size());
            // A position outside the playlist throws here, and the service stops before anything
            // plays.
            Track track = PlaybackState.playlist.get(PlaybackState.position);
            if (useRemoteControl) {
                // Called on every start, but registerMediaButton builds its client only once and
                // afterwards just reapplies the transport flags.
                registerMediaButton();
            }
            // playTrack only queues work on the player thread, so showNotification runs at once
            // with isPlaying still holding its old value; onPrepared rebuilds the notification
            // when the stream is ready.
            playTrack(track);
            showNotification();
        } catch (IndexOutOfBoundsException e) {
            Log.e("AAA", "onStartCommand throwIndexOutOfBoundsException\n" + e.toString());
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // runs the same playlist lookup.
        return START_STICKY;
    }

    private void registerSeekReceiver() {
        // The single seekbar action carries a percentage of the track in its position extra.
        IntentFilter seekFilter = new IntentFilter("com.dalteno.edm.seekbar");
        BroadcastHelper.getInstance(context).registerReceiver(seekReceiver, seekFilter);
    }

    private void registerControlReceiver() {
        // One receiver handles all five actions, and they match the pending intents built in
        // setNotificationButtons.
        IntentFilter controlFilter = new IntentFilter("com.dalteno.edm.play");
        controlFilter.addAction("com.dalteno.edm.pause");
        controlFilter.addAction("com.dalteno.edm.next");
        controlFilter.addAction("com.dalteno.edm.previous");
        controlFilter.addAction("com.dalteno.edm.delete");
        BroadcastHelper.getInstance(this).registerReceiver(controlReceiver, controlFilter);
    }

    private BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A zero duration means no track is ready to seek, so the request is dropped.
                if (mediaPlayer != null && mediaPlayer.getDuration() != 0) {
                    int value = intent.getIntExtra("position", 0);
                    // Multiplying before dividing keeps integer precision: with a 240000 ms track,
                    // position 25 seeks to 25 * 240000 / 100 = 60000 ms. A missing extra defaults
                    // to 0, the start of the track.
                    mediaPlayer.seekTo(value * mediaPlayer.getDuration() / 100);
                }
            } catch (IllegalStateException e) {
                // The player thread is switching tracks, and the new player is not prepared yet.
                Log.e(logTag, "IllegalStateException: seekReceiver" + e.toString());
            }
        }
    };

    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "Pressed: " + intent.getAction());

            try {
                if (intent.getAction().equals("com.dalteno.edm.play")) {
                    resumePlayback();
                } else if (intent.getAction().equals("com.dalteno.edm.pause")) {
                    pausePlayback();
                } else if (intent.getAction().equals("com.dalteno.edm.next")) {
                    // Next and previous both replay the track at the current
                    // PlaybackState.position; this receiver does not move the index, so it must
                    // already have been changed for a different track to play.
                    playCurrentTrack();
                } else if (intent.getAction().equals("com.dalteno.edm.previous")) {
                    playCurrentTrack();
                } else if (intent.getAction().equalsIgnoreCase("com.dalteno.edm.delete")) {
                    // Only the delete action is matched ignoring case.
                    stopAndDismiss();
                }
            } catch (IllegalStateException e) {
                // resumePlayback sets isPlaying before calling start(); if an unprepared player
                // throws, the flag stays set while the notification and UI refresh are skipped.
                Log.e(logTag, "IllegalStateException: " + e.toString());
            }
        }
    };

    private void stopAndDismiss() {
        PlaybackState.isPlaying = false;
        // stopSelf only requests the stop and onDestroy runs later, so the two broadcasts below
        // still go out from this live instance.
        stopSelf();
        broadcastUpdateUI();
        sendStopBroadcast();
    }

    private void sendStopBroadcast() {
        // Listeners have to filter on the literal action "Stop player".
        Intent intent = new Intent("Stop player");
        BroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    private void playCurrentTrack() {
        try {
            playTrack(PlaybackState.playlist.get(PlaybackState.position));
        } catch (NullPointerException e) {
            Log.e(logTag, "notifyNextPrevious Null Pointer: \n" + e.toString());
        } catch (IndexOutOfBoundsException e) {
            Log.e(logTag, "notifyNextPrevious IndexOutOfBoundsException: \n" + e.toString());
        }
    }

    private void pausePlayback() {
        PlaybackState.isPlaying = false;
        // Marking the pause as the user's keeps a later focus gain from restarting playback.
        pausedByUser = true;

        if (useRemoteControl && remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }

        // pause() is called only while playing, because the player throws IllegalStateException
        // from states such as Idle or Prepared.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Rebuilding the notification swaps the pause button for play.
        showNotification();
        broadcastUpdateUI();
    }

    private void resumePlayback() {
        PlaybackState.isPlaying = true;
        pausedByUser = false;

        if (useRemoteControl && remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }

        if (mediaPlayer != null) {
            // start() on a player that is already started has no effect, so a repeated play action
            // only refreshes the notification and UI.
            mediaPlayer.start();
        }
        showNotification();
        broadcastUpdateUI();
    }

    /**
     * Built on the main thread when the service object is constructed, so handleMessage runs
     * there; ProgressTask only posts empty messages to it from the Timer thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (mediaPlayer != null && mediaPlayer.getDuration() != 0) {
                    // Integer percentage with the multiplication first: 45000 ms into a 180000 ms
                    // track gives 45000 * 100 / 180000 = 25.
                    int progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
                    sendProgressBroadcast(progress, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                }
            } catch (IllegalStateException e) {
                Log.e(logTag, "IllegalStateException: handlerDuration" + e.toString());
            } catch (ArithmeticException e) {
                Log.e(logTag, "ArithmeticException: handlerDuration" + e.toString());
            }
        };
    };

    /**
     * Scheduled on the current timer every 100 ms; it only posts to progressHandler, so the player
     * is read and broadcasts go out on the main thread.
     */
    class ProgressTask extends TimerTask {

        @Override
        public void run() {
            progressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * progress is the percentage, duration and position are in ms. They go out as "progress",
     * "duration" and "current".
     */
    private void sendProgressBroadcast(int progress, int duration, int position) {
        Intent durationIntent = new Intent("com.dalteno.edm.duration");
        durationIntent.putExtra("duration", duration);
        durationIntent.putExtra("progress", progress);
        durationIntent.putExtra("current", position);
        BroadcastHelper.getInstance(context).sendBroadcast(durationIntent);
    }

    private void sendLoadingBroadcast(boolean complete) {
        // This class only ever sends true, from onPrepared and onSeekComplete.
        Intent intent = new Intent("com.dalteno.edm.loading");
        intent.putExtra("isComplete", complete);
        BroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastUpdateUI() {
        // Sends PlaybackState.isPlaying under the key isPlay, so listeners can set their play and
        // pause controls from that one flag.
        Intent intent = new Intent("com.dalteno.edm.updateUI");
        intent.putExtra("isPlay", PlaybackState.isPlaying);
        BroadcastHelper.getInstance(context).sendBroadcast(intent);
    }

    /**
     * showNotification() is used to build Notification view and handing
     * Notification actions. This also sets the actions for the
     * (previous, play, pause, next, delete) buttons.
     */
    @SuppressLint("NewApi")
    private void showNotification() {
        // A bad position throws here: from onStartCommand that stops the service, from onPrepared
        // the exception is only logged.
        Track track = PlaybackState.playlist.get(PlaybackState.position);
        String songName = track.getTitle();
        String albumName = track.getUser().getUsername();

        // create intent to open the player activity when the user clicks on the notification.
        Intent notificationIntent = new Intent(this, PlayerActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing PlayerActivity to the front instead of
        // stacking a new copy on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

        // The big view is always inflated and wired, but it is attached only when big
        // notifications are enabled.
        RemoteViews bigView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);

        // Notification Builder is used to build Notification.
        Notification notification = new NotificationHelper.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_music)
                .setContentTitle(songName)
                .setContentIntent(pendingIntent)
                .build();

        // Set all the button event in Notification.
        setNotificationButtons(remoteView);
        // Each RemoteViews carries its own click intents, so both views need wiring.
        setNotificationButtons(bigView);

        //Set normal notification view
        notification.contentView = remoteView;

        //Set big notification view
        if (useBigNotification) {
            notification.bigContentView = bigView;
        }

        try {
            // get() blocks until the 200x200 artwork is loaded, holding up whichever thread
            // rebuilds the notification; on any failure the image views are left as they are and
            // the notification is still posted.
            Bitmap artwork = ImageLoader.with(SongService.this).load(track.getArtworkUrl()).asBitmap().size(200, 200).get();
            notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, artwork);
            if (useBigNotification) {
                notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, artwork);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Toggle play/pause buttons
        if (!PlaybackState.isPlaying) {
            // Exactly one of the two buttons is shown, chosen from PlaybackState.isPlaying rather
            // than from the player's own state.
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (useBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (useBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        // The second text line shows the track user's username, the same value the remote control
        // sends as the artist.
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        if (useBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
        }

        // An ongoing notification cannot be swiped away; startForeground posts it, or replaces it
        // under the fixed id, and keeps the service in the foreground.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        startForeground(notificationId, notification);
    }


    /**
     * All five intents share request code 0 yet stay distinct PendingIntents because their actions
     * differ, and FLAG_UPDATE_CURRENT reuses each one on every rebuild.
     */
    public void setNotificationButtons(RemoteViews view) {
        //Previous button
        Intent previousIntent = new Intent("com.dalteno.edm.previous");
        //Stop button
        Intent stopIntent = new Intent("com.dalteno.edm.delete");
        //Pause button
        Intent pauseIntent = new Intent("com.dalteno.edm.pause");
        //Next button
        Intent nextIntent = new Intent("com.dalteno.edm.next");
        //Play button
        Intent playIntent = new Intent("com.dalteno.edm.play");


        PendingIntent pPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPendingIntent);

        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, stopPendingIntent);

        PendingIntent pausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pausePendingIntent);

        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);

        PendingIntent playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            // stop and release free the native player, and the null lets callbacks that check the
            // field skip it afterwards.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The progress timer and the player thread end with the service, and queued playback
        // tasks are dropped.
        timer.cancel();
        if (playerHandler != null) {
            playerHandler.getLooper().quit();
        }
        BroadcastHelper.getInstance(context).unregisterReceiver(seekReceiver);
        BroadcastHelper.getInstance(context).unregisterReceiver(controlReceiver);
        super.onDestroy();
        // Abandoning focus ends onAudioFocusChange callbacks to this service.
        audioManager.abandonAudioFocus(this);
    }

    /**
     * Init and start MediaPlayer instance for playing music.
     *
     * @param track the created track
     */
    private void playTrack(final Track track) {
        try {
            // The first call starts a thread and posts the task from inside it, because
            // playerHandler can only be created on that thread; later calls post to the same
            // handler, so track switches run one at a time in call order.
            if (playerHandler == null) {
                playerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Looper.prepare must come before the Handler, which binds to this
                        // thread's looper.
                        Looper.prepare();
                        playerHandler = new Handler();
                        playerHandler.post(createPlaybackTask(track));
                        // loop() blocks and keeps the thread alive for later tasks until onDestroy
                        // quits the looper.
                        Looper.loop();
                    }
                });
                playerThread.start();
            } else {
                playerHandler.post(createPlaybackTask(track));
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(logTag, "Error IndexOutOfBoundsException: " + e.toString());
            stopSelf();
        }
    }

    /**
     * Each task runs on the player thread, where prepare() can block on the network without
     * stalling the main thread.
     */
    private Runnable createPlaybackTask(final Track track) {
        return new Runnable() {
            @Override
            public void run() {
                // Releasing the old player and cancelling its timer first stops the previous
                // track's progress polling before the field points to the new player.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    timer.cancel();
                }
                mediaPlayer = new MediaPlayer();
                // autoPlay stays false while the track loads; onPrepared and onSeekComplete set it
                // back to true.
                PlaybackState.autoPlay = false;
                timer = new Timer();
                // Chosen before the try so the IOException handler logs and removes the same id
                // that was used.
                final String clientId = PlaybackState.randomClientId();

                try {
                    if (useRemoteControl) {
                        updateRemoteMetadata(track);
                        if (remoteControlClient != null) {
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        }
                    }
                    // reset() returns the fresh player to Idle before the listeners and data
                    // source are set.
                    mediaPlayer.reset();
                    mediaPlayer.setOnCompletionListener(completionListener);
                    mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                    mediaPlayer.setOnPreparedListener(preparedListener);
                    mediaPlayer.setOnErrorListener(errorListener);

                    /**
                     * Update the current client ID
                     */

                    int lastIndex = track.getStreamUrl().indexOf("?client_id=");
                    // Requires the stream URL to contain ?client_id=, because everything from that
                    // marker on is replaced: a/stream?client_id=OLD becomes a/stream?client_id=
                    // followed by the new id.
                    String uriString = track.getStreamUrl().substring(0, lastIndex) + "?client_id=" + clientId;
                    mediaPlayer.setDataSource(uriString);
                    // prepare() is synchronous and blocks this thread until the stream can play;
                    // network failures surface as IOException.
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    /**
                     * Start timer for track progress
                     */
                    timer.scheduleAtFixedRate(new ProgressTask(), 0, 100);
                } catch (IllegalStateException e) {
                    // A player used in the wrong state is only logged here, with no retry.
                    Log.e(logTag, "playAudioFromUrl IllegalStateException: " + e.toString());
                } catch (IOException e) {
                    Log.e(logTag, "playAudioFromUrl: " + e.toString());
                    Log.e(logTag, "Client id 401: " + clientId);
                    // An IOException while opening the stream, with the network up, drops the id
                    // just used from the pool and queues the same track again, so the retry runs
                    // with another random id on the player thread. Offline, the id is kept.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        PlaybackState.clientIds.remove(clientId);
                        playCurrentTrack();
                    }
                    e.printStackTrace();
                }
            }
        };
    }

    @SuppressLint("NewApi")
    private void registerMediaButton() {
        // Rebuilt on every call, but the client and its registrations are created only once per
        // service.
        mediaButtonReceiver = new ComponentName(getApplicationContext(), NotificationBroadcast.class.getName());
        try {
            if (remoteControlClient == null) {
                // Hardware media button presses go to NotificationBroadcast through the pending
                // intent built below.
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiver);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // Advertises play, pause, the play/pause toggle, next, previous and stop; any
            // exception in this method is swallowed and remote control stays off.
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("NewApi")
    private void updateRemoteMetadata(final Track track) {
        // Without a client from registerMediaButton, nothing is sent and focus is not requested
        // again.
        if (remoteControlClient != null) {
            // Passing true starts from empty metadata, so fields from the previous track are not
            // carried over.
            RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
            // The album field carries the genre and the artist field carries the username.
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, track.getGenre());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, track.getUser().getUsername());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, track.getTitle());
            try {
                // Blocks the player thread until the 400x400 artwork arrives; an interruption or a
                // failed load falls back to the bundled default thumbnail.
                albumArt = ImageLoader.with(context).load(track.getArtworkUrl()).asBitmap().size(400, 400).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.default_thumb);
            } catch (ExecutionException e) {
                e.printStackTrace();
                albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.default_thumb);
            }

            metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
            metadataEditor.apply();
            // Focus is requested again for every track played while remote control is on.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Regaining focus restarts playback and restores full volume unless the
                    // player was paused since it last started, by the user or a lasting focus loss.
                    if (!pausedByUser) {
                        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                            PlayerServiceHelper.resume(context) ;
                        }
                        // Full volume undoes the 0.1 duck applied in the
                        // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK case.
                        mediaPlayer.setVolume(1.0f, 1.0f);
                    }
                    Log.d("AAA", "AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A lasting loss pauses through PlayerServiceHelper instead of calling
                    // pausePlayback directly.
                    PlayerServiceHelper.pause(context) ;
                    Log.d("AAA", "AUDIOFOCUS_LOSS");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Paused here, not by the user, so that regaining focus resumes.
                    pausePlayback();
                    pausedByUser = false;
                    Log.d("AAA", "AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // Ducks to a tenth of the volume only while both the player and PlaybackState
                    // report playing; the next focus gain restores it unless the user paused.
                    if (mediaPlayer.isPlaying()) {
                        if (PlaybackState.isPlaying) {
                            mediaPlayer.setVolume(0.1f, 0.1f);
                        }
                    }
                    Log.d("AAA", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

                    break;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("IllegalStateException", " onAudioFocusChange  " + e.toString());
        }
    }

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Both flags drop before the toast and UI broadcast, so listeners see playback as
            // stopped.
            PlaybackState.isPlaying = false;
            PlaybackState.autoPlay = false;
            String errorMessage;
            // The timeout check uses extra and runs first, so what = SERVER_DIED with extra =
            // TIMED_OUT still shows the timeout text.
            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                errorMessage = "Time out error";
            } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                errorMessage = "Server die";
            } else {
                errorMessage = "Unknow error";
            }

            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

            try {
                broadcastUpdateUI();
            } catch (Exception e) {
                Log.e("AAA", "onErrorListener : " + e.toString());
                e.printStackTrace();
            }
            // Returning false reports the error as unhandled, which makes MediaPlayer call the
            // OnCompletionListener, so completionListener then asks for the next track.
            return false;

        }
    };


    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                Log.d("AAA", "onPrepared");
                // The shared state is set before the notification rebuild and UI broadcast, so
                // both show the pause button.
                PlaybackState.isPlaying = true;
                PlaybackState.autoPlay = true;
                pausedByUser = false;
                showNotification();
                broadcastUpdateUI();
                sendLoadingBroadcast(true);
                // start() on a player that is already started has no effect, so starting here and
                // in the playback task does not conflict.
                mp.start();
            } catch (Exception e) {
                Log.e("AAA","onPrepared: " + e.toString());
            }
        }
    };

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {

            try {
                // Re-enables autoPlay and reports loading complete once the player reaches the new
                // position; any exception is ignored.
                PlaybackState.autoPlay = true;
                sendLoadingBroadcast(true);

            } catch (Exception e) {
            }
        }
    };


    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Runs at the natural end of a track and after an unhandled error; choosing and
            // starting the next track is left to PlayerServiceHelper.
            PlayerServiceHelper.playNext(getApplicationContext());
        }
    };
}
