/*
 * A thin wrapper over LocalBroadcastManager, so every sender and receiver goes through one
 * per-process manager. It keeps no state of its own.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts that stay inside the app, between the service, its helpers and the screens.
 */
public class BroadcastHelper {
    private final LocalBroadcastManager manager;

    private BroadcastHelper(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    /**
     * Each call makes a new wrapper, but LocalBroadcastManager.getInstance returns the
     * process-wide manager. A receiver registered through one wrapper therefore hears sends made
     * through another.
     */
    public static BroadcastHelper getInstance(Context context) {
        return new BroadcastHelper(LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public void sendBroadcast(Intent intent) {
        manager.sendBroadcast(intent);
    }
}
