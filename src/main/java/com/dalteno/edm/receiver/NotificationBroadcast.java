/*
 * Turns notification button intents and hardware media keys into service commands. A media key is
 * first mapped onto the same action strings the notification sends. One shared chain of checks
 * then calls the matching PlayerServiceHelper method, and actions it does not match do nothing.
 */
package com.dalteno.edm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import unnamed.PlaybackState;
import unnamed.PlayerServiceHelper;

/**
 * Gets the notification's button broadcasts and the media buttons (each key taken as the button's
 * action), and hands each on to the service through PlayerServiceHelper.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A key press arrives as a down event and then an up event. Acting only on the down
            // event makes one press one command.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            // Keys not listed keep ACTION_MEDIA_BUTTON as the action. No branch below matches
            // that, so those keys are ignored.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    action = "com.dalteno.edm.play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = "com.dalteno.edm.pause";
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The headset hook and play/pause keys toggle, choosing from
                    // PlaybackState.isPlaying at the moment of the press.
                    action = PlaybackState.isPlaying ? "com.dalteno.edm.pause" : "com.dalteno.edm.play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = "com.dalteno.edm.next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = "com.dalteno.edm.previous";
                    break;
            }
        }
        if ("com.dalteno.edm.play".equals(action)) {
            PlayerServiceHelper.play(context);
        } else if ("com.dalteno.edm.pause".equals(action)) {
            PlayerServiceHelper.pause(context);
        } else if ("com.dalteno.edm.next".equals(action)) {
            PlayerServiceHelper.playNext(context);
        } else if ("com.dalteno.edm.previous".equals(action)) {
            PlayerServiceHelper.playPrevious(context);
        } else if ("com.dalteno.edm.delete".equals(action)) {
            PlayerServiceHelper.delete(context);
        }
    }
}
