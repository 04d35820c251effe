/*
 * Receives the app's broadcasts and turns them into actions: after boot it starts the notification
 * service, an item-action broadcast fires one action of the notification at a given position, and
 * an item-click broadcast either drives a media session or launches, closes or opens what the
 * clicked item points to. Notifications are looked up in the shared NLService.notifications list
 * by position and key. updateItemState keeps a closed item in that list as a pinned entry when
 * NLService.keepPinned is set, and removes it on a later close.
 */
package com.meltara.notificationbutton;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import app.ui.NotificationData;
import app.settings.AppSettings;
import unnamed.NotificationUtils;

public class NotificationsReceiver extends BroadcastReceiver
{
    /**
     * Acts only when keepPinned is on and the key is found. A pinned item is removed while the
     * list exists, and when time is positive its close is recorded with
     * updateNotificationLongData, 1 for dismiss and 0 otherwise. An unpinned item needs a positive
     * time and dismiss to become pinned; its key then gets the current milliseconds appended, so
     * it no longer equals the key in earlier intents. Either change broadcasts
     * notificationbutton.updatenotifications.
     */
    public static void updateItemState(final Context context, final long time, String key, final boolean dismiss)
    {
        final NotificationData n = NLService.findByKey(key);
        if(n != null)
        {
            if(NLService.keepPinned)
            {
                if(time > 0 || n.pinned)
                {
                    if(n.pinned && NLService.notifications != null)
                    {
                        if(time > 0)
                        {
                            NotificationUtils.updateNotificationLongData(dismiss ? 1 : 0, time, context, n.originalKey);
                        }
                        NLService.notifications.remove(n);
                        NotificationUtils.sendBroadcastAction(context, "notificationbutton.updatenotifications");
                    }
                    else if(dismiss)
                    {
                        n.pinned = true;
                        n.key += System.currentTimeMillis();
                        NotificationUtils.sendBroadcastAction(context, "notificationbutton.updatenotifications");
                    }
                }
            }
        }
    }

    @Override
    public final void onReceive(final Context context, Intent intent)
    {
        final String action = intent.getAction();
        if(action != null)
        {
            // After boot the service is started again through AppSettings.
            if(action.equals(Intent.ACTION_BOOT_COMPLETED))
            {
                AppSettings.startNotificationService(context);
            }
            else if(action.startsWith("notificationbutton.notificationitemaction"))
            {
                // Position and key must both match the current list, so an intent built before the
                // list changed does nothing instead of firing an action of another notification.
                int position = intent.getIntExtra("POSITION", -1);
                final int actionNum = intent.getIntExtra("ACTION", -1);
                if(position >= 0 && NLService.notifications != null && position < NLService.notifications.size())
                {
                    final NotificationData n = NLService.notifications.get(position);
                    String key = intent.getStringExtra("KEY");
                    if(n != null && n.key != null && n.key.equals(key))
                    {
                        // ACTION picks the action through NotificationUtils.getNotificationAction;
                        // a missing action is ignored.
                        final Notification.Action a = NotificationUtils.getNotificationAction(n, actionNum);
                        if(a != null)
                        {
                            NotificationUtils.sendPendingIntent(a.actionIntent);
                        }
                    }
                }
            }
            else if(action.startsWith("notificationbutton.itemclick"))
            {
                final int actionNum = intent.getIntExtra("ACTION", -1);
                final int position = intent.getIntExtra("POSITION", -1);
                long time = intent.getLongExtra("DATE", -1);
                String key = intent.getStringExtra("KEY");
                // A media session token in the extras selects media handling, and the other click
                // flags are then ignored.
                MediaSession.Token token;
                if((token = (MediaSession.Token) intent.getExtras().get("android.mediaSession")) != null)
                {
                    // MEDIAITEMS opens the session itself instead of sending a transport command.
                    if(intent.getBooleanExtra("MEDIAITEMS", false))
                    {
                        NotificationUtils.openMediaSession(context, intent.getParcelableExtra("android.mediaSession"));
                    }
                    else
                    {
                        final MediaController controller = new MediaController(context, token);
                        final PlaybackState playbackState = controller.getPlaybackState();
                        // Commands need a playback state: COMMAND 0 toggles pause and play from
                        // the current state, 1 skips to next, 2 to previous, 3 sends the custom
                        // action carried in CUSTOMACTION; any other value does nothing.
                        if(playbackState != null)
                        {
                            final MediaController.TransportControls controls = controller.getTransportControls();
                            if(controls != null)
                            {
                                final int playAction = intent.getIntExtra("COMMAND", -1);
                                if(playAction == 0)
                                {
                                    if(playbackState.getState() == PlaybackState.STATE_PLAYING)
                                    {
                                        controls.pause();
                                    }
                                    else
                                    {
                                        controls.play();
                                    }
                                }
                                else if(playAction == 1)
                                {
                                    controls.skipToNext();
                                }
                                else if(playAction == 2)
                                {
                                    controls.skipToPrevious();
                                }
                                else if(playAction == 3)
                                {
                                    PlaybackState.CustomAction customAction = (PlaybackState.CustomAction) intent.getExtras().get("CUSTOMACTION");
                                    if(customAction != null)
                                    {
                                        controls.sendCustomAction(customAction.getAction(), customAction.getExtras());
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // The app named by APPNAME is launched before the flags below are checked, so
                    // it combines with any of them.
                    final String appPackage = intent.getStringExtra("APPNAME");
                    if(!NotificationUtils.isEmpty(appPackage))
                    {
                        NotificationUtils.launchApp(context, appPackage);
                    }
                    // Only the first flag present is handled, in the order CLOSE, NOTIFICATIONS,
                    // HISTORY, SETTINGS, SETCARMODE; with none of them the item's own intent is
                    // sent.
                    if(intent.getBooleanExtra("CLOSE", false))
                    {
                        // A positive DATE marks the click as coming from a notification, which
                        // decides whether updateItemState may pin it; the close is then also
                        // recorded with value 1.
                        boolean fromNotification = time > 0;
                        updateItemState(context, time, key, fromNotification);
                        NotificationUtils.cancelNotifications(context, key);
                        if(time > 0)
                        {
                            NotificationUtils.updateNotificationLongData(1, time, context, key);
                        }
                    }
                    else if(intent.getBooleanExtra("NOTIFICATIONS", false))
                    {
                        NotificationUtils.openNotificationsActivity(context, false, intent.getIntExtra("BUTTONID", -1));
                    }
                    else if(intent.getBooleanExtra("HISTORY", false))
                    {
                        NotificationUtils.openHistoryActivity(context, intent.getIntExtra("BUTTONID", -1));
                    }
                    else if(intent.getBooleanExtra("SETTINGS", false))
                    {
                        NotificationUtils.openPreferencesActivity(context, intent.getIntExtra("BUTTONID", -1));
                    }
                    else if(intent.getBooleanExtra("SETCARMODE", false))
                    {
                        // XOR with true flips car mode; the two broadcasts let listeners reread
                        // settings and redraw buttons.
                        NLService.carModeActive ^= true;
                        NotificationUtils.sendBroadcastAction(context, "notificationbutton.prefschanged");
                        NotificationUtils.sendBroadcastAction(context, "notificationbutton.updatebuttons");
                    }
                    else
                    {
                        if(intent.hasExtra("PENDINGINTENT"))
                        {
                            // An attached PendingIntent is sent on its own and ends handling.
                            PendingIntent pendingIntent = intent.getParcelableExtra("PENDINGINTENT");
                            if(pendingIntent != null)
                            {
                                NotificationUtils.sendPendingIntent(pendingIntent);
                                return;
                            }
                        }
                        // Position only has to lie within the list; the item itself is found by
                        // key, so it may sit elsewhere.
                        if(position >= 0 && NLService.notifications != null && NLService.notifications.size() > position)
                        {
                            final NotificationData n = NLService.findByKey(key);
                            if(n != null)
                            {
                                // ACTION -1, the default when absent, sends the content intent,
                                // cancels the notification if it auto-cancels and asks the
                                // notification screen to close; negative values other than -1 do
                                // nothing.
                                if(actionNum == -1)
                                {
                                    if(n.contentIntent != null)
                                    {
                                        try
                                        {
                                            NotificationUtils.sendPendingIntent(n.contentIntent);
                                            if(n.autoCancel)
                                            {
                                                NotificationUtils.cancelNotifications(context, key);
                                            }
                                            NotificationUtils.sendBroadcastAction(context, "notificationbutton.closenotifications");
                                        }
                                        catch(Exception e)
                                        {
                                            // A failed send is only printed, and the cancel and
                                            // close steps after it are skipped.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if(actionNum >= 0)
                                {
                                    // Non-negative numbers pick a notification action, sent only
                                    // when it carries an intent.
                                    final Notification.Action a = NotificationUtils.getNotificationAction(n, actionNum);
                                    if(a != null && a.actionIntent != null)
                                    {
                                        NotificationUtils.sendPendingIntent(a.actionIntent);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
