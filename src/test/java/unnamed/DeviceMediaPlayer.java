/*
 * A MediaPlayer shadow registered through @Implements. It keeps all of ShadowMediaPlayer's
 * behaviour and changes only getDuration.
 */
package unnamed;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Part of the host: Robolectric's player, except that getDuration() in the idle state throws
 * IllegalStateException as the device's player does.
 */
@Implements(MediaPlayer.class)
public class DeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected int getDuration() {
        // Checked before delegating, so any code that asks an idle player for its length fails the
        // test.
        if (getState() == State.IDLE) {
            throw new IllegalStateException("getDuration() in the idle state");
        }
        return super.getDuration();
    }
}
