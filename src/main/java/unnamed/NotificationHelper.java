/*
 * Holds a notification builder that is NotificationCompat.Builder with nothing added, kept under
 * the app's own name.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    /**
     * Builds the service's notification on every Android version the app runs on.
     */
    public static class Builder extends NotificationCompat.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
