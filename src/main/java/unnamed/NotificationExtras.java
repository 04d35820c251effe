package unnamed;

import android.app.Notification;
import android.os.Bundle;

/**
 * Sets the extras bundle on a notification builder.
 */
public abstract class NotificationExtras {

    /**
     * Returns whatever setExtras returns, so the result can be chained like the builder.
     */
    public static Notification.Builder setExtras(Notification.Builder builder, Bundle bundle) {
        return builder.setExtras(bundle);
    }
}
