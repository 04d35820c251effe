/*
 * Click handler for the notifications window, with behaviour chosen by a mode fixed at
 * construction. In mode 0 the clicked view's id picks the action: the side widgets switch between
 * notifications, and the media-next widget opens the Media activity when its NotificationData tag
 * carries a media session token. Afterwards, an Intent tag on the clicked view is broadcast. Any
 * other mode only dismisses the window on every click.
 */
package app.ui;

import android.app.Notification;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.view.View;

import com.meltara.notificationbutton.Media;
import com.meltara.notificationbutton.Notifications;
import com.meltara.notificationbutton.R;

/**
 * Mode 0 handles the window's buttons, and any other mode only dismisses.
 */
public final class NotificationsWindowClickListener implements View.OnClickListener {
    public final Notifications notifications;
    /**
     * Read on each click; only 0 enables the id dispatch below.
     */
    public final int mode;

    public NotificationsWindowClickListener(Notifications activity, int mode) {
        this.mode = mode;
        notifications = activity;
    }

    @Override
    public void onClick(final View v) {
        switch(mode) {
            case 0 : {
                // Local copy of the field, used for every call in the branch.
                final Notifications notifications = this.notifications;
                final int id = v.getId();
                switch (id) {
                    case R.id.widget_right:
                    case R.id.widget_left:
                        // True means the right button was clicked.
                        notifications.switchNotification(id == R.id.widget_right);
                        break;
                    case R.id.parent_layout:
                        // There is no break here, so a parent-layout click that dismisses also
                        // runs the media check below on the same view's tag.
                        notifications.dismiss();
                    case R.id.widget_item_medianext:
                        // The tag must be NotificationData; other tags skip the media step and may
                        // still be broadcast after the switch.
                        if (v.getTag() != null && (v.getTag() instanceof NotificationData)) {
                            NotificationData data = (NotificationData) v.getTag();
                            if (data != null) {
                                Context context = notifications.activity;
                                // Media opens only when the notification has a media session
                                // token. A missing Media activity is ignored.
                                final MediaSession.Token token = data.notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
                                if (token != null) {
                                    final Intent intent = new Intent(context, Media.class);
                                    intent.putExtra(Notification.EXTRA_MEDIA_SESSION, token);
                                    // NEW_TASK lets the start go through the context held in the
                                    // activity field.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        context.startActivity(intent);
                                    } catch (final ActivityNotFoundException e) {
                                    }
                                }
                            }
                        }
                        break;
                }

                // After the switch, any Intent tag is broadcast, whatever id was clicked.
                if (v.getTag() != null && (v.getTag() instanceof Intent)) {
                    final Intent i = (Intent) v.getTag();
                    // The broadcast is sent through the Notifications object's activity as
                    // context.
                    notifications.activity.sendBroadcast(i);
                }
            }
            break;
            // Covers every mode other than 0, whatever view was clicked.
            default :  notifications.dismiss();
        }
    }
}
