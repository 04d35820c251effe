/*
 * One BroadcastReceiver class serves five hosts, chosen by kind. Kind 0 refreshes a MainActivity.
 * Kind 1 handles notification reloads, car-mode Bluetooth connects and cancel commands for an
 * NLService. Kind 2 updates a Notifications list window, kind 3 drives the floating overlay of a
 * NotificationsService, and any other kind serves a ReplyText window. Each case casts host to its
 * own type, so the kind given to the constructor must match the host. The hosts talk to one
 * another through string actions sent by NotificationUtils.sendBroadcastAction.
 */
package app.ui;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.view.View;

import app.settings.AppSettings;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.MainActivity;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.Notifications;
import com.meltara.notificationbutton.NotificationsService;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.ReplyText;

import java.util.ArrayList;

public final class NotificationReceiver extends BroadcastReceiver {
    /**
     * Picks the branch in onReceive: 0 to 3 select fixed host types, and every other value is
     * treated as ReplyText.
     */
    public final int kind;
    public final ContextWrapper host;

    public NotificationReceiver(ContextWrapper host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) host;
                String act = intent.getAction();
                if ("notificationbutton.updatenotifications".equals(act)) {
                    activity.populateButtons(activity.rootView);
                }
                if ("notificationbutton.updatemainactivity".equals(act)) {
                    activity.updateVisibility();
                }
                break;
            }

            case 1: {
                NLService service = (NLService) host;
                String action = intent.getAction();
                // A null action stops here because action.equals is called below, so the command
                // extra of such an intent is never read.
                if (action == null) {
                    break;
                }
                if ("com.meltara.notificationbutton.readnotifications".equals(action)) {
                    service.refreshNotifications();
                }
                // Connect events are handled only while car mode is off, so a second listed device
                // connecting sends no extra broadcasts.
                if (!NLService.carModeActive && action.equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                    BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    // Car mode turns on only when carModeSet holds the connecting device's
                    // address; an empty or missing set, or a missing device extra, leaves it off.
                    if (NLService.carModeSet != null && NLService.carModeSet.size() != 0 && device != null) {
                        boolean known = false;
                        // Any exception from getAddress or the set lookup is swallowed, which
                        // leaves known false, so nothing is broadcast.
                        try {
                            if (NLService.carModeSet.contains(device.getAddress())) {
                                if (!NLService.carModeActive) {
                                    NLService.carModeActive = true;
                                }
                                known = true;
                            }
                        } catch (Exception e) {
                        }
                        if (known) {
                            // prefschanged goes out before updatebuttons; kind 2 hosts recreate on
                            // prefschanged, and kind 3 reloads the overlay's buttons on
                            // updatebuttons.
                            NotificationUtils.sendBroadcastAction(service.context, "notificationbutton.prefschanged");
                            NotificationUtils.sendBroadcastAction(service.context, "notificationbutton.updatebuttons");
                        }
                    }
                }
                // When a listed device disconnects, car mode turns off and the same pair of
                // broadcasts is sent; an unlisted device leaves car mode on.
                if (NLService.carModeActive && action.equals("android.bluetooth.device.action.ACL_DISCONNECTED") && NLService.carModeSet != null) {
                    BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (device != null && NLService.carModeSet.contains(device.getAddress())) {
                        NLService.carModeActive = false;
                        NotificationUtils.sendBroadcastAction(service.context, "notificationbutton.prefschanged");
                        NotificationUtils.sendBroadcastAction(service.context, "notificationbutton.updatebuttons");
                    }
                }
                // Commands travel in the command extra separately from the action, so any intent
                // with a non-null action that reaches this case can carry a cancel.
                String command = intent.getStringExtra("command");
                if (command != null) {
                    command.equals("com.meltara.notificationbutton.updatenotifications");
                    if (command.equals("com.meltara.notificationbutton.cancelnotification")) {
                        String key = intent.getStringExtra("KEY");
                        // The record is looked up by key before it is cancelled, so its package
                        // and group key are still at hand for cancelGroupIfEmpty; an exception
                        // from the lookup or either cancel is swallowed.
                        try {
                            NotificationData info = NLService.findByKey(key);
                            service.cancelNotification(key);
                            if (info != null) {
                                service.cancelGroupIfEmpty(info.packageName, info.groupKey, key);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            }

            case 2: {
                Notifications activity = (Notifications) host;
                String act = intent.getAction();
                // This case calls act.equals directly, so it requires every intent to carry an
                // action.
                if (act.equals("notificationbutton.closenotifications")) {
                    activity.dismiss();
                }

                if (act.equals("notificationbutton.next")) {
                    String key = intent.getStringExtra("KEY");
                    NotificationUtils.cancelNotifications(context, key);
                    // After the cancel, the window stays open only if the key still has items or
                    // switchNotification(true) succeeds; because of short-circuiting,
                    // switchNotification runs only when the count is zero.
                    if (activity.settings.countItems(key) == 0 && !activity.switchNotification(true)) {
                        activity.dismiss();
                    }
                }
                if ("notificationbutton.updatenotifications".equals(act)) {
                    NotificationListAdapter adapter = activity.listAdapter;
                    // While the adapter has a refresh pending, only showIcons is set and the list
                    // is left untouched.
                    if (adapter.pendingRefresh) {
                        adapter.showIcons = true;
                        return;
                    }
                    // Before the rebuild, the key of the first visible row and its pixel offset
                    // are saved as an anchor for putting back the scroll position.
                    String firstKey = null;
                    int size = 0;
                    int top = 0;
                    int firstVisiblePosition = activity.listView.getFirstVisiblePosition();
                    // The bounds check keeps get in range; for example, with 3 items and first
                    // visible position 3, no anchor is saved and no restore happens.
                    if (activity.settings.items != null && activity.settings.items.size() > 0 && firstVisiblePosition < activity.settings.items.size()) {
                        NotificationTag entry = activity.settings.items.get(firstVisiblePosition);
                        size = activity.settings.items.size();
                        firstKey = entry.data.key;
                    }
                    View childAt = activity.listView.getChildAt(0);
                    if (childAt != null) {
                        top = childAt.getTop();
                    }
                    // The list is rebuilt first; if it ends up null or empty, the window is
                    // dismissed and none of the later steps run.
                    activity.settings.updateItems(true);
                    activity.listAdapter.notifyDataSetInvalidated();
                    ArrayList items = activity.settings.items;
                    if (items == null || items.size() == 0) {
                        activity.dismiss();
                        return;
                    }
                    activity.backgroundLayout.setDotColors(activity.settings.getItemColors());
                    activity.listAdapter.notifyDataSetChanged();
                    // The position is restored only when the item count changed. For example, if
                    // the first key was at index 4 and 2 rows were inserted above it, it is found
                    // at index 6 and put back at the same top offset.
                    if (firstKey != null && size != activity.settings.items.size()) {
                        int indexOf = activity.settings.findItemIndex(firstKey);
                        if (indexOf != -1) {
                            activity.listView.setSelectionFromTop(indexOf, top);
                        }
                    }
                    activity.loadNotifications();
                    activity.bindWidgets(activity.contentLayout);
                }
                if ("notificationbutton.prefschanged".equals(act)) {
                    activity.recreate();
                    break;
                }
                break;
            }

            case 3: {
                NotificationsService service = (NotificationsService) host;
                String action = intent.getAction();
                if (action == null) {
                    break;
                }
                if (NotificationsService.overlayView != null) {
                    NotificationsService.overlayView.getSystemUiVisibility();
                }
                // Battery level is stored in batteryLevel and plug state in batteryPlugged, with -1 when
                // an extra is missing. The buttons are redrawn only when enableBatteryState is on
                // and either value differs from the last saved pair. The pair is saved only after
                // that redraw.
                if (Intent.ACTION_BATTERY_CHANGED.equals(action) && NotificationsService.overlayView != null) {
                    NotificationsService.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    NotificationsService.batteryPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 3200);
                    intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -100);
                    if (AppSettings.enableBatteryState && (NotificationsService.savedBatteryLevel != NotificationsService.batteryLevel || NotificationsService.savedBatteryPlugged != NotificationsService.batteryPlugged)) {
                        service.updateButtons(context);
                        NotificationsService.savedBatteryLevel = NotificationsService.batteryLevel;
                        NotificationsService.savedBatteryPlugged = NotificationsService.batteryPlugged;
                    }
                }
                // Minimizing happens only when notifications are enabled or no manager is
                // available. The flag is committed synchronously, the notification is posted, a bar
                // that exists gets state 1 and zooms out, the return skips the refresh below. When
                // notifications are disabled, this action falls through to that refresh without
                // minimizing.
                if ("notificationbutton.minimize".equals(action)) {
                    NotificationManager notificationManager = (NotificationManager) service.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager == null || notificationManager.areNotificationsEnabled()) {
                        NotificationsService.restoreEnabled = true;
                        SharedPreferences.Editor edit = service.instance.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit();
                        edit.putBoolean("isminimized", NotificationsService.restoreEnabled);
                        edit.commit();
                        service.postNotification(service.instance);
                        if (NotificationsService.overlayView != null) {
                            NotificationsService.overlayView.state = 1;
                            NotificationsService.overlayView.visible = false;
                            NotificationsService.overlayView.startHideAnimation();
                        }
                        return;
                    }
                }
                if ("notificationbutton.restoredots".equals(action)) {
                    // restoredots undoes minimize: it clears isminimized and commits it, cancels
                    // the posted notification and sets any overlay to state 2. It then falls
                    // through to the shared refresh below.
                    NotificationsService.restoreEnabled = false;
                    SharedPreferences.Editor edit2 = service.instance.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit();
                    edit2.putBoolean("isminimized", NotificationsService.restoreEnabled);
                    edit2.commit();
                    NotificationsService.cancelNotification(service.instance);
                    if (NotificationsService.overlayView != null) NotificationsService.overlayView.state = 2;
                }

                // These three actions share one refresh, which runs only while an overlay exists
                // and no reply window is showing.
                if (action.equals("notificationbutton.updatenotifications") || action.equals("notificationbutton.restoredots") || action.equals("notificationbutton.minimize")) {
                    if (NotificationsService.overlayView != null && !ReplyText.showing) {
                        // If no notification list is loaded yet, a read is requested from
                        // NLService (kind 1 handles readnotifications) and the overlay is shown
                        // before the buttons are counted.
                        if (NLService.notifications == null) {
                            NotificationUtils.sendBroadcastAction(service.instance, "com.meltara.notificationbutton.readnotifications");
                            service.showOverlay(true);
                        }
                        service.updateButtons(context);
                        NotificationsService.updateOverlayLayout();
                        // The status notification follows the count: it is posted while
                        // visibleTotal is positive and cancelled at zero, but only when
                        // showNotification or minimized mode is on.
                        if (AppSettings.showNotification || NotificationsService.restoreEnabled) {
                            if (service.visibleTotal > 0) {
                                service.postNotification(service.instance);
                            } else {
                                NotificationsService.cancelNotification(service.instance);
                            }
                        }
                        // The overlay is a candidate to show when there is something to show or
                        // forceShow is set, and it is not minimized unless forceShow overrides
                        // that. It is actually shown only if buttons are not hidden and either the
                        // count rose above totalSum, forceShow is set, or the overlay is not
                        // attached.
                        if ((service.visibleTotal > 0 || NotificationsService.forceShow) && NotificationsService.overlayView != null && !ReplyText.showing && (!NotificationsService.restoreEnabled || NotificationsService.forceShow)) {
                            if (!AppSettings.hideOverlayButtons && (service.visibleTotal > service.totalSum || NotificationsService.forceShow || !NotificationsService.overlayAttached)) {
                                service.showOverlay(true);
                                NotificationsService.overlayView.show(false);
                            }
                        } else {
                            // Otherwise, the overlay runs its hide animation only if it is in
                            // state 2 or fully opaque (opacity 255) and still visible; its state
                            // is set to 1 in every case.
                            OverlayView overlay = NotificationsService.overlayView;
                            if (overlay.state == 2 || overlay.opacity == 255) {
                                if (overlay.visible) {
                                    overlay.visible = false;
                                    overlay.startHideAnimation();
                                }
                            }
                            NotificationsService.overlayView.state = 1;
                        }
                        NotificationsService.overlayView.invalidate();
                    }
                }
                if (action.equals("notificationbutton.hidebuttonsview")) {
                    NotificationsService.removeOverlay();
                }
                // showbuttonsview adds an overlay only when none exists, so repeated sends add at
                // most one.
                if (action.equals("notificationbutton.showbuttonsview") && NotificationsService.overlayView == null) {
                    service.addOverlay();
                }
                // updatebuttons copies the current screen size and button list into the overlay,
                // then sends updatenotifications, so the shared refresh above runs when that
                // broadcast arrives.
                if ("notificationbutton.updatebuttons".equals(action) && NotificationsService.overlayView != null) {
                    NotificationsService.overlayView.screenWidth = NotificationsService.screenSize.x;
                    NotificationsService.overlayView.screenHeight = NotificationsService.screenSize.y;
                    OverlayView.setButtons(AppSettings.buttons);
                    NotificationUtils.sendBroadcastAction(service.instance, "notificationbutton.updatenotifications");
                }

                if (action.equals("notificationbutton.updateoverlaywindow")) {
                    NotificationsService.updateOverlayLayout();
                }
                if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals("notificationbutton.restartbuttons")) {
                    // On screen-on or restart, the status notification is cancelled when neither
                    // showNotification nor minimized mode calls for it.
                    if (!AppSettings.showNotification && !NotificationsService.restoreEnabled) {
                        NotificationsService.cancelNotification(service.instance);
                    }
                    if (NotificationsService.overlayView != null) {
                        // After resetState, the overlay is checked again. When it is null, or
                        // restartbuttons was sent, refresh runs. A state-2 overlay is re-shown
                        // only if the service has not started.
                        OverlayView.resetState();
                    }
                    if (NotificationsService.overlayView == null || action.equals("notificationbutton.restartbuttons")) {
                        service.refresh();
                    }
                    if (NotificationsService.overlayView != null) {
                        OverlayView overlay = NotificationsService.overlayView;
                        if (overlay.state == 2 && !service.started) {
                            service.showOverlay(false);
                        }
                    }
                }
                action.equals(Intent.ACTION_SCREEN_OFF);
                break;
            }

            default: {
                ReplyText activity = (ReplyText) this.host;
                String act = intent.getAction();
                // A null action is ignored before any action is compared.
                if (act == null) {
                    break;
                }
                if ("notificationbutton.update_reply_text".equals(act)) {
                    String text = intent.getStringExtra("TEXT");
                    NotificationUtils.setTextOrGone(activity.rootView, R.id.text2, text);
                }
                if ("notificationbutton.close_reply_window".equals(act)) {
                    activity.finish();
                }
                break;
            }
        }
    }
}
