/*
 * Routes broadcast intents to one of several owner components, chosen by the kind given to the
 * constructor: 0 rebuilds the main activity's buttons, 1 drives the notification listener service,
 * 2 the notifications window, 3 the overlay service, and any other value the reply-text window.
 * Each branch casts target to its owner type and tests the intent's action against several strings
 * in turn, so one intent may trigger more than one step. The branches read and write static state
 * held in NLService and NotificationsService. Some handlers send further actions, such as
 * updatenotifications after updatebuttons.
 */
package unnamed;

import app.settings.AppSettings;
import app.ui.OverlayView;
import app.ui.NotificationData;
import app.ui.NotificationTag;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;

import com.meltara.notificationbutton.MainActivity;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.Notifications;
import com.meltara.notificationbutton.NotificationsService;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.ReplyText;

import java.util.ArrayList;
import java.util.Set;

/**
 * Broadcast receiver shared by the app's activities and services; the kind
 * selects which owner handles the received intent.
 */
public final class NotificationReceiver extends BroadcastReceiver {
    /**
     * Picks the switch branch in onReceive and must agree with the runtime type of target, because
     * each branch casts target without a check.
     */
    public final byte kind;
    /**
     * The component that created this receiver; every handling call goes to it.
     */
    public final ContextWrapper target;

    public NotificationReceiver(ContextWrapper owner, byte kind) {
        this.kind = kind;
        this.target = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        ContextWrapper owner = this.target;
        // Only one branch runs per intent. Values other than 0 to 3 fall to the default branch,
        // which treats target as the reply-text window.
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) owner;
                String act = intent.getAction();
                // Both checks run for each intent, but one action string can match at most one of
                // them.
                if ("notificationbutton.updatenotifications".equals(act) == true) {
                    activity.populateButtons(activity.rootView);
                }
                if ("notificationbutton.updatemainactivity".equals(act) == true) {
                    activity.updateVisibility();
                }
                break;
            case 1:
                NLService service = (NLService)owner;
                String action1 = intent.getAction();
                // A null action skips every check in this branch, including the command extra read
                // below.
                if (action1 != null) {
                    if ("com.meltara.notificationbutton.readnotifications".equals(action1) == true) {
                        service.refreshNotifications();
                    }
                    // A connect event counts only while carModeActive is clear. carModeActive records
                    // that a car-mode device is connected.
                    if (NLService.carModeActive == false && action1.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                        // The extra holds the device that connected. A null device, or a null or
                        // empty carModeSet, leaves carModeActive unchanged.
                        BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        Set carModeSet = NLService.carModeSet;
                        if (carModeSet != null && carModeSet.size() != 0 && device != null) {
                            boolean known;
                            // If the set lookup throws, the device counts as unknown, so no
                            // broadcast is sent.
                            try {
                                known = NLService.carModeSet.contains(device.getAddress());
                                if (known && NLService.carModeActive == false) {
                                    NLService.carModeActive = true;
                                }
                            } catch (Exception ex) {
                                known = false;
                            }
                            if (known) {
                                // prefschanged is sent before updatebuttons. In this receiver
                                // prefschanged recreates the notifications window, and
                                // updatebuttons pushes screen size and buttons to the overlay.
                                NotificationUtils.sendBroadcastAction(service.context, "notificationbutton.prefschanged");
                                NotificationUtils.sendBroadcastAction(service.context, "notificationbutton.updatebuttons");
                            }
                        }
                    }
                    // Disconnect mirrors connect: only a device in carModeSet clears carModeActive
                    // and sends the same two broadcasts, so another device disconnecting leaves
                    // car mode on.
                    if ((NLService.carModeActive == true) && action1.equals("android.bluetooth.device.action.ACL_DISCONNECTED") == true && (null != NLService.carModeSet)) {
                        BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        if (device != null && NLService.carModeSet.contains(device.getAddress())) {
                            NLService.carModeActive = false;
                            NotificationUtils.sendBroadcastAction(service.context, "notificationbutton.prefschanged");
                            NotificationUtils.sendBroadcastAction(service.context, "notificationbutton.updatebuttons");
                        }
                    }
                    // The command extra is read for every non-null action, next to the action
                    // checks above. Only the cancel command is acted on; other values are ignored.
                    String command = intent.getStringExtra("command");
                    if (command != null) {
                        switch (command)
                        {
                            case "com.meltara.notificationbutton.cancelnotification":
                                String key = intent.getStringExtra("KEY");
                                try {
                                    // The record is fetched before the cancel, and its package and
                                    // group key are then passed to cancelGroupIfEmpty. Any
                                    // exception from these three calls is dropped.
                                    NotificationData sbn = NLService.findByKey(key);
                                    service.cancelNotification(key);
                                    if (sbn != null) {
                                        service.cancelGroupIfEmpty(sbn.packageName, sbn.groupKey, key);
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            default: break;
                        }
                    }
                }
                break;
            case 2:
                Notifications notifs = (Notifications)owner;
                String windowAction = intent.getAction();
                if (windowAction.equals("notificationbutton.closenotifications")) {
                    notifs.dismiss();
                }
                if (windowAction.equals("notificationbutton.next")) {
                    // KEY is passed to the cancel helper, and countItems is read afterwards with
                    // the same key to see whether the window still holds matching items.
                    String key = intent.getStringExtra("KEY");
                    NotificationUtils.cancelNotifications(context, key);
                    int remaining = notifs.settings.countItems(key);
                    // With no items left the next button is shown. When switchNotification(true)
                    // reports nothing to switch to, the window closes.
                    if (remaining == 0) {
                        if (false == notifs.switchNotification(true)) {
                            notifs.dismiss();
                        }
                    }
                }
                if (("notificationbutton.updatenotifications").equals(windowAction) == true) {
                    // While the adapter is mid-update, the refresh is deferred by setting
                    // showIcons instead of reloading; pendingRefresh marks the update.
                    if (!notifs.listAdapter.pendingRefresh){
                        // The first visible row's key, the list size and the row's pixel offset
                        // are captured before updateItems replaces the items, so the same
                        // notification can be put back in place. Example: row 3 is visible at top
                        // -20 among 10 items; after the update 8 remain and findItemIndex gives 1,
                        // so setSelectionFromTop(1, -20) keeps that row in view.
                        int index = 0;
                        String firstKey = null;
                        int current = notifs.listView.getFirstVisiblePosition();
                        int oldsize = 0;
                        ArrayList items = notifs.settings.items;
                        // current must index into the old list. Otherwise firstKey stays null and
                        // no scroll restore happens.
                        if (items != null && items.size() > 0 && current < notifs.settings.items.size()) {
                            NotificationTag firstItem = (NotificationTag)notifs.settings.items.get(current);
                            oldsize = notifs.settings.items.size();
                            firstKey = firstItem.data.key;
                        }
                        View v = notifs.listView.getChildAt(0);
                        // top is the first child's offset from the list's top edge, or 0 when no
                        // row is laid out.
                        int top = (v == null) ? 0 : (v.getTop());
                        notifs.settings.updateItems(true);
                        // The adapter is invalidated before the emptiness test, so it is told of
                        // the change on both the close path and the redraw path.
                        notifs.listAdapter.notifyDataSetInvalidated();
                        // An empty list closes the window unless it is already closing.
                        if (notifs.settings.items == null || notifs.settings.items.size() == 0) {
                            if (!notifs.dismissed) {
                                notifs.dismiss();
                            }
                        } else {
                            // Dot colours are taken from the new items before the adapter redraws.
                            notifs.backgroundLayout.setDotColors(notifs.settings.getItemColors());
                            notifs.listAdapter.notifyDataSetChanged();
                            // Keep the previously first visible notification in place when the list size changed
                            if (firstKey != null && oldsize != notifs.settings.items.size()) {
                                index = notifs.settings.findItemIndex(firstKey);
                                // findItemIndex returns -1 when the remembered notification is gone,
                                // and the scroll position is then left as it is.
                                if (index != -1) {
                                    notifs.listView.setSelectionFromTop(index, top);
                                }
                            }
                            // loadNotifications and bindWidgets run after the scroll restore on
                            // every non-empty update, even when the size stayed the same.
                            notifs.loadNotifications();
                            notifs.bindWidgets(notifs.contentLayout);
                        }
                    }else
                    {
                        notifs.listAdapter.showIcons = true;
                    }
                }
                if (("notificationbutton.prefschanged").equals(windowAction) == true) {
                    // A preference change rebuilds the whole window through recreate instead of
                    // updating items in place.
                    notifs.recreate();
                }
                break;
            case 3:
                NotificationsService nservice = (NotificationsService)owner;
                String action3 = intent.getAction();
                if (action3 != null) {
                    View view = NotificationsService.overlayView;
                    if (view != null) {
                        view.getSystemUiVisibility();
                    }
                    // Battery extras are stored only while the overlay exists. level goes to
                    // batteryLevel, plugged goes to batteryPlugged and temperature goes to
                    // batteryTemperature. A missing extra gives -1, except temperature, which gives -100.
                    if ("android.intent.action.BATTERY_CHANGED".equals(action3) == true && NotificationsService.overlayView != null) {
                        NotificationsService.batteryLevel = intent.getIntExtra("level", -1);
                        NotificationsService.batteryPlugged = intent.getIntExtra("plugged", -1);
                        intent.getIntExtra("voltage", 3200);
                        NotificationsService.batteryTemperature = intent.getIntExtra("temperature", -1 * 100);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                            if (null != batteryManager) {
                                // computeChargeTimeRemaining returns milliseconds, or a negative
                                // value when no estimate exists. A value that is not positive is
                                // stored unchanged.
                                long chargeTime = batteryManager.computeChargeTimeRemaining();
                                NotificationsService.chargeMinutesLeft = chargeTime;
                                if (chargeTime > 0L) {
                                    // Remaining charge time in minutes; cleared above 99 or when fully charged
                                    NotificationsService.chargeMinutesLeft = chargeTime / 60000L;
                                    // Example: 5,400,000 ms gives 90 minutes; hours is 1,
                                    // hourMinutes 60, and remaining is 30 + 60 = 90. That value is
                                    // kept because it is at most 99 and batteryLevel is not 100.
                                    // 7,200,000 ms gives 120 minutes, so the value is set to 0.
                                    int hours = (int) Math.floor(NotificationsService.chargeMinutesLeft / 60L);
                                    int hourMinutes = hours * 60;
                                    int remaining = Math.round((NotificationsService.chargeMinutesLeft - hourMinutes) % 60L) + hourMinutes;
                                    if (remaining <= 99 && NotificationsService.batteryLevel != 100) {
                                        NotificationsService.chargeMinutesLeft = remaining;
                                    } else {
                                        NotificationsService.chargeMinutesLeft = 0L;
                                    }
                                }
                            }
                        }
                        // Buttons are redrawn only when the level or plug state differ from the
                        // last saved pair, and the pair is saved afterwards. A change in
                        // temperature or charge time alone does not call updateButtons.
                        if (AppSettings.enableBatteryState) {
                            if ((NotificationsService.savedBatteryLevel != NotificationsService.batteryLevel) || NotificationsService.savedBatteryPlugged != NotificationsService.batteryPlugged) {
                                nservice.updateButtons(context);
                                NotificationsService.savedBatteryLevel = NotificationsService.batteryLevel;
                                NotificationsService.savedBatteryPlugged = NotificationsService.batteryPlugged;
                            }
                        }
                    }
                    if ("notificationbutton.minimize".equals(action3) == true) {
                        // With notifications enabled, or with no NotificationManager, minimizing
                        // sets restoreEnabled, stores isminimized, posts the notification, sets
                        // overlay state 1 and returns before the shared update block. With
                        // notifications disabled it falls through to that block.
                        NotificationManager manager = (NotificationManager)nservice.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager == null || manager.areNotificationsEnabled()) {
                            NotificationsService.restoreEnabled = true;
                            // commit writes synchronously, so the stored flag already matches
                            // restoreEnabled when the notification is posted.
                            SharedPreferences.Editor editor = nservice.instance.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("isminimized", NotificationsService.restoreEnabled);
                            editor.commit();
                            nservice.postNotification(nservice.instance);
                            if (NotificationsService.overlayView != null) NotificationsService.overlayView.state = 1;
                            return;
                        }
                    }
                    if ("notificationbutton.restoredots".equals(action3) == true) {
                        // Restoring clears the flag, stores it, removes the posted notification
                        // and sets overlay state 2. Unlike minimize, it always goes on into the
                        // update block below.
                        NotificationsService.restoreEnabled = false;
                        SharedPreferences.Editor editor = nservice.instance.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("isminimized", NotificationsService.restoreEnabled);
                        editor.commit();
                        NotificationsService.cancelNotification(nservice.instance);
                        if (NotificationsService.overlayView != null) NotificationsService.overlayView.state = 2;
                    }
                    if (action3.equals("notificationbutton.updatenotifications")
                            || action3.equals("notificationbutton.restoredots")
                            || action3.equals("notificationbutton.minimize")) {
                        // Nothing is refreshed while no overlay exists or the reply window is
                        // showing.
                        if (NotificationsService.overlayView == null || ReplyText.showing == true) {
                            return;
                        }
                        // When no notification list is loaded yet, a read request is broadcast to
                        // the listener service and the overlay is shown before the buttons are
                        // updated.
                        if (NLService.notifications == null) {
                            NotificationUtils.sendBroadcastAction(nservice.instance, "com.meltara.notificationbutton.readnotifications");
                            nservice.showOverlay(true);
                        }
                        nservice.updateButtons(context);
                        NotificationsService.updateOverlayLayout();
                        // A status notification is kept only when the setting enables it or the
                        // overlay is minimized. It is posted while visibleTotal is positive and
                        // cancelled at zero.
                        if (AppSettings.showNotification || NotificationsService.restoreEnabled) {
                            if (nservice.visibleTotal > 0) {
                                nservice.postNotification(nservice.instance);
                            } else {
                                NotificationsService.cancelNotification(nservice.instance);
                            }
                        }
                        int badgeCount = nservice.visibleTotal;
                        // && binds tighter than ||, so the overlay hides when nothing is visible
                        // without forceShow, when it is minimized without forceShow, or when
                        // overlayView is null or the reply window is showing.
                        if (badgeCount <= 0 && !NotificationsService.forceShow || NotificationsService.overlayView == null || ReplyText.showing
                                || NotificationsService.restoreEnabled && !NotificationsService.forceShow) {
                            OverlayView overlay = NotificationsService.overlayView;
                            // The hide animation starts only for a visible overlay that is in
                            // state 2 or fully opaque. visible is cleared first, so a repeated
                            // event does not start it again. State 1 is set in every case.
                            if ((overlay.state == 2 || overlay.opacity == 255) && overlay.visible) {
                                overlay.visible = false;
                                overlay.startHideAnimation();
                            }
                            NotificationsService.overlayView.state = 1;
                        } else if (AppSettings.hideOverlayButtons == false
                                && (badgeCount > nservice.totalSum || NotificationsService.forceShow == true || NotificationsService.overlayAttached == false)) {
                            nservice.showOverlay(true);
                            NotificationsService.overlayView.show(false);
                        }
                        NotificationsService.overlayView.invalidate();
                    }
                    if (action3.equals("notificationbutton.hidebuttonsview")) {
                        // hidebuttonsview always removes the overlay, while showbuttonsview adds
                        // one only when none exists.
                        NotificationsService.removeOverlay();
                    }
                    if (action3.equals("notificationbutton.showbuttonsview") && NotificationsService.overlayView == null) {
                        nservice.addOverlay();
                    }
                    if ("notificationbutton.updatebuttons".equals(action3) == true) {
                        if (NotificationsService.overlayView != null) {
                            // The overlay takes the current screen size and button set, then
                            // updatenotifications is broadcast to refresh its contents. Without an
                            // overlay this action does nothing.
                            NotificationsService.overlayView.screenWidth = NotificationsService.screenSize.x;
                            NotificationsService.overlayView.screenHeight = NotificationsService.screenSize.y;
                            OverlayView.setButtons(AppSettings.buttons);
                            NotificationUtils.sendBroadcastAction(nservice.instance, "notificationbutton.updatenotifications");
                        }
                    }
                    if (action3.equals("notificationbutton.updateoverlaywindow") == true) {
                        NotificationsService.updateOverlayLayout();
                    }
                    if (action3.equals("android.intent.action.SCREEN_ON")
                            || action3.equals("notificationbutton.restartbuttons")) {
                        // On screen-on or restart, the status notification is cancelled when
                        // neither the setting nor minimize keeps it.
                        if (!AppSettings.showNotification && !NotificationsService.restoreEnabled) {
                            NotificationsService.cancelNotification(nservice.instance);
                        }
                        if (NotificationsService.overlayView != null) {
                            OverlayView.resetState();
                        }
                        // refresh runs when there is no overlay, and on every restart.
                        if (NotificationsService.overlayView == null || action3.equals("notificationbutton.restartbuttons")) {
                            nservice.refresh();
                        }
                        OverlayView overlay = NotificationsService.overlayView;
                        // An overlay left in state 2 is shown again unless the service is marked
                        // started.
                        if (overlay != null && overlay.state == 2 && !nservice.started) {
                            nservice.showOverlay(false);
                        }
                        if (action3.equals("android.intent.action.SCREEN_ON")) {
                            // screenOn is set only after the restart steps have run, and
                            // SCREEN_OFF clears it.
                            NotificationsService.screenOn = true;
                        }
                    }
                    if (action3.equals("android.intent.action.SCREEN_OFF")) {
                        NotificationsService.screenOn = false;
                    }
                }
                break;
            default:
                ReplyText replyText = (ReplyText)owner;
                String replyAction = intent.getAction();
                // A null action is ignored. Otherwise the TEXT extra goes to setTextOrGone for the
                // text2 view, or the window finishes.
                if (replyAction == null) {
                } else {
                    if ("notificationbutton.update_reply_text".equals(replyAction) == true) {
                        String replyValue = intent.getStringExtra("TEXT");
                        NotificationUtils.setTextOrGone(replyText.rootView, R.id.text2, replyValue);
                    }
                    if ("notificationbutton.close_reply_window".equals(replyAction) == true) {
                        replyText.finish();
                    }
                }
            break;
        }
    }
}
