/*
 * Routes clicks for several screens through one listener: the constructor fixes an owner object
 * and a mode byte, and onClick switches on that mode, casts the owner to the matching screen type
 * and reads or changes that owner's fields. Modes 0 through 8 map to an item adapter, a context
 * menu, the main screen, a media queue, a seek bar layout, the history screen, the reply screen,
 * an application picker and a Bluetooth device picker. Any other mode value treats the owner as a
 * SmartSelect. An owner of the wrong type for its mode throws ClassCastException when its cast is
 * reached.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.notificationbutton.ContextMenu;
import com.meltara.notificationbutton.MainActivity;
import com.meltara.notificationbutton.Media;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.NotificationsService;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.ReplyText;
import com.meltara.notificationbutton.SelectApplications;
import com.meltara.notificationbutton.SelectBluetoothDevices;
import com.meltara.notificationbutton.SmartSelect;

import java.util.ArrayList;
import app.settings.AppSettings;
import app.ui.DialogClickListener;
import app.colorpicker.SeekBarLayout;
import app.ui.BluetoothDeviceEntry;
import app.ui.AppEntry;
import app.ui.SelectableItemAdapter;

/**
 * Click listener shared by several screens; {@link #mode} selects which owner
 * handles the click.
 */
public final class ClickRouter implements View.OnClickListener {

    /**
     * Picks the branch in onClick; it is fixed at construction, so one instance serves one screen
     * type for its whole life.
     */
    public final byte mode;

    /** Owner of the clicked view; its type depends on {@link #mode}. */
    public final Object outer;

    /**
     * Nothing is checked here; a mismatched owner only shows up when onClick casts it.
     */
    public ClickRouter(Object outer, byte mode) {
        this.mode = mode;
        this.outer = outer;
    }

    @Override
    public final void onClick(final View v) {
        switch (mode) {
            case 0: {
                // Mode 0 treats the adapter's items as BluetoothDeviceEntry objects.
                SelectableItemAdapter adapter = (SelectableItemAdapter) outer;
                int id = v.getId();
                // Clicking the row background forwards to its isselected child, so the whole row
                // acts as the checkbox; performClick re-enters onClick with the child, whose id
                // runs the toggle branch below.
                if (v.getId() == R.id.itemback) {
                    v.findViewById(R.id.isselected).performClick();
                }
                if (id == R.id.isselected) {
                    // The checkbox tag must hold the Integer adapter position, e.g. tag 3 flips
                    // the selected flag of item 3; a missing tag throws NullPointerException on
                    // unboxing.
                    int position = (Integer) v.getTag();
                    ((BluetoothDeviceEntry) adapter.items.get(position)).selected ^= true;
                    // Redraws the rows so the checkbox reflects the flipped flag.
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 1: {
                final ContextMenu menu = (ContextMenu) outer;
                final int id = v.getId();
                // The action code stays -1 for any id outside 0..4, e.g. id 7, and -1 matches no
                // case below, so only the menu closes.
                int menuCode = -1;
                if (id >= 0 && id < 5) {
                    // View ids 0 to 4 index menuActions, so the action depends on the table entry
                    // rather than on the view's position.
                    menuCode = ContextMenu.menuActions[id];
                }
                if (id != -1) switch (menuCode) {
                    case 0:
                        // Action 0 broadcasts the minimize action string.
                        NotificationUtils.sendBroadcastAction(menu.context, "notificationbutton.minimize");
                        break;
                    case 1:
                        // Actions 1 and 2 pass the menu's selectedButton, so history and
                        // preferences open for that button; action 3 opens the main screen.
                        NotificationUtils.openHistoryActivity(menu.context, menu.selectedButton);
                        break;
                    case 3:
                        NotificationUtils.openMainActivity(menu.context, false);
                        break;
                    case 2:
                        NotificationUtils.openPreferencesActivity(menu.context, menu.selectedButton);
                        break;
                    case 4:
                        if (NotificationsService.overlayView != null) {
                            break;
                        }
                        break;
                }
                // The menu closes after every click, whether or not an action ran.
                menu.finish();
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) outer;
                int id = v.getId();
                // Reset writes left 128, top 20, orientation 1 and attachment 0 into the static
                // AppSettings. It saves them with 1 when not in landscape and 2 in landscape, then
                // broadcasts a restart so the buttons are rebuilt.
                if (id == R.id.resetposition) {
                    AppSettings.leftOffset = 128;
                    AppSettings.topOffset = 20;
                    AppSettings.mainButtonOrientation = 1;
                    AppSettings.mainButtonAttachment = 0;
                    AppSettings.savePreferences(activity.context, !NotificationsService.isLandscape() ? 1 : 2);
                    NotificationUtils.sendRestartButtonsBroadcast(activity.context);
                } else if (id == R.id.left) {
                    // Each arrow click moves the static offset by one unit and notifies the
                    // overlay so the change shows at once.
                    AppSettings.leftOffset--;
                    MainActivity.notifyOverlay(activity.context);
                } else if (id == R.id.right) {
                    AppSettings.leftOffset++;
                    MainActivity.notifyOverlay(activity.context);
                } else if (id == R.id.up) {
                    AppSettings.topOffset--;
                    MainActivity.notifyOverlay(activity.context);
                } else if (id == R.id.down) {
                    AppSettings.topOffset++;
                    MainActivity.notifyOverlay(activity.context);
                } else if (id == R.id.disablebatteryoptimization) {
                    Context context = activity.context;
                    // Asks the system to exempt this package from battery optimization; NEW_TASK,
                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep that settings screen out of the
                    // back stack and recents.
                    Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null))
                            .addCategory("android.intent.category.DEFAULT").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // The settings screen is not available.
                    }
                    // Set whether or not the settings screen started; the overlay and app settings
                    // branches set the same flag.
                    activity.recreatePending = true;
                } else if (id == R.id.clean) {
                    // Clean and delete act only after the confirm dialog; DialogClickListener gets
                    // this router, the clicked view and action code 0 for clean or 1 for delete.
                    activity.showConfirmDialog(activity.context, R.string.cleanbutton, new DialogClickListener(this, v, (byte) 0));
                } else if (id == R.id.settings) {
                    // The settings view's tag must hold the Integer button index.
                    NotificationUtils.openPreferencesActivity(activity.context, (Integer) v.getTag());
                } else if (id == R.id.delete) {
                    activity.showConfirmDialog(activity.context, R.string.deletebutton, new DialogClickListener(this, v, (byte) 1));
                } else if (id == R.id.setoverlay) {
                    NotificationUtils.requestOverlayPermission(activity);
                    activity.recreatePending = true;
                } else if (id == R.id.setnotificationsaccess) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    try {
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // The settings screen is not available.
                    }
                } else if (id == R.id.notificationshistory) {
                    // -1 is passed as the button index here and for app settings, unlike the
                    // per-button calls that pass a real index.
                    NotificationUtils.openHistoryActivity(activity.context, -1);
                } else if (id == R.id.understand) {
                    activity.finish();
                } else if (id == R.id.appsettings) {
                    activity.recreatePending = true;
                    NotificationUtils.openPreferencesActivity(activity.context, -1);
                } else if (id == R.id.buyfull) {
                    if (1 == 0) {
                        activity.startBilling(activity.context);
                    }
                    // Refreshes the main screen's visibility state after the click.
                    activity.updateVisibility();
                } else if (id == R.id.addnewbutton) {
                    // Calls removeButton with -1, -1, then broadcasts the updatebuttons action.
                    activity.removeButton(-1, -1);
                    NotificationUtils.sendBroadcastAction(activity.context, "notificationbutton.updatebuttons");
                } else if (id == R.id.copynewbutton) {
                    // Opens the context menu registered for this view instead of acting directly.
                    v.showContextMenu();
                } else {
                    // Button rows use ids offset by 1000.
                    id -= 1000;
                    // Every id not matched above lands here as a button row, e.g. id 1003 opens
                    // preferences for button 3.
                    NotificationUtils.openPreferencesActivity(activity.context, id);
                }
                break;
            }
            case 3: {
                Media media = (Media) outer;
                int id = v.getId();
                // The view id is used as a queue position, so ids outside the adapter's range are
                // skipped, e.g. with 5 items id 5 does nothing.
                if (id >= 0 && id < media.adapter.items.size()) {
                    MediaSession.QueueItem item = (MediaSession.QueueItem) media.adapter.items.get(id);
                    if (item != null) {
                        // Playback jumps by the item's queue id, not by its list position.
                        media.transportControls.skipToQueueItem(item.getQueueId());
                    }
                }
                // The media screen closes on every click, even when nothing was skipped.
                media.finish();
                break;
            }
            case 4: {
                SeekBarLayout dialog = (SeekBarLayout) outer;
                int id = v.getId();
                // Id 10001 steps progress down and 10002 steps it up, each by one and clamped to
                // 0..max, e.g. with max 100 at progress 100 the up click does nothing.
                if (id != 10001) {
                    if (id == 10002 && dialog.seekBar.getProgress() < dialog.seekBar.getMax()) {
                        dialog.seekBar.incrementProgressBy(1);
                    }
                } else if (dialog.seekBar.getProgress() > 0) {
                    dialog.seekBar.incrementProgressBy(-1);
                }
                break;
            }
            case 5:
                if (v.getId() == R.id.widget_deleteall) {
                    // The delete-all view only shows a toast built from the longclicktodelete
                    // string; the owner's activity field supplies the context.
                    NotificationsHistory history = ((NotificationsHistory) outer).activity;
                    Toast.makeText(history, NotificationUtils.getStringSafe(history, R.string.longclicktodelete),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 6: {
                ReplyText reply = (ReplyText) outer;
                int id = v.getId();
                // Ids of 1000 and above carry a String tag that is appended to the input; a
                // non-String tag throws ClassCastException.
                if (id >= 1000) {
                    reply.appendText((String) v.getTag());
                }
                if (id == R.id.sendbutton) {
                    // With empty input the send button starts speech recognition with the
                    // free-form model and the send string as prompt; with text present sendReply
                    // runs instead.
                    if (reply.input.getText().toString().length() == 0) {
                        if (1 == 0) {
                            Toast.makeText(reply, R.string.voiceinput, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
                            intent.putExtra("android.speech.extra.PROMPT",
                                    NotificationUtils.getStringSafe(reply.activity, R.string.send));
                            try {
                                // The recognizer's result comes back to the reply activity's
                                // onActivityResult under request code 1.
                                reply.startActivityForResult(intent, 1);
                            } catch (ActivityNotFoundException e) {
                                // No speech recognizer installed.
                            }
                        }
                    } else {
                        reply.sendReply();
                    }
                } else if (id == R.id.header || id == R.id.appimage) {
                    // Header or app icon fires the notification's content intent and closes the
                    // screen; with no content intent nothing happens and the screen stays open.
                    PendingIntent contentIntent = reply.contentIntent;
                    if (contentIntent != null) {
                        NotificationUtils.sendPendingIntent(contentIntent);
                        reply.finish();
                    }
                }
                break;
            }
            case 7:
                if (v.getId() == R.id.addApps) {
                    SelectApplications selector = (SelectApplications) outer;
                    Intent intent = new Intent();
                    // packages stays null when the entry list is null or empty, so the PACKAGES
                    // extra is then null rather than an empty string.
                    String packages = null;
                    ArrayList<?> apps = selector.entries;
                    if (apps != null && apps.size() != 0) {
                        int size = apps.size();
                        // Joins the text of pinned entries with semicolons, e.g. pinned a,
                        // unpinned b, pinned c gives "a;c"; when none are pinned the result is "".
                        packages = "";
                        for (int index = 0; index < size; index++) {
                            AppEntry app = (AppEntry) apps.get(index);
                            if (app.pinned) {
                                if (packages.length() > 0) {
                                    packages = packages.concat(";");
                                }
                                packages = packages.concat(app.text);
                            }
                        }
                    }
                    intent.putExtra("PACKAGES", packages);
                    // The picker returns RESULT_OK on this button even when no package is pinned.
                    selector.setResult(Activity.RESULT_OK, intent);
                    selector.finish();
                }
                break;
            case 8:
                if (v.getId() == R.id.okbutton) {
                    SelectBluetoothDevices devices = (SelectBluetoothDevices) outer;
                    Intent intent = new Intent();
                    // Collects the address of each selected entry in list order; with nothing
                    // selected an empty list is still returned with RESULT_OK.
                    ArrayList<Object> values = new ArrayList<>();
                    ArrayList<?> items = devices.adapter.items;
                    int size = items.size();
                    for (int index = 0; index < size; index++) {
                        BluetoothDeviceEntry item = (BluetoothDeviceEntry) items.get(index);
                        if (item.selected) {
                            values.add(item.address);
                        }
                    }
                    // ArrayList is Serializable, so this uses the Serializable putExtra overload.
                    intent.putExtra("VALUES", values);
                    devices.setResult(Activity.RESULT_OK, intent);
                    devices.finish();
                }
                break;
            default: {
                SmartSelect select = (SmartSelect) outer;
                int id = v.getId();
                // Tapping the outer layout dismisses the screen.
                if (id == R.id.mainLayout) {
                    select.finish();
                } else if (id == R.id.sharebutton) {
                    String output = ((EditText) select.findViewById(R.id.outputtext)).getText().toString();
                    // Sharing runs only when the output has non-whitespace text; the chooser title
                    // comes from the share string.
                    if (output.trim().length() > 0) {
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", output);
                        try {
                            select.startActivity(Intent.createChooser(intent,
                                    NotificationUtils.getStringSafe(select.activity, R.string.share)));
                        } catch (ActivityNotFoundException e) {
                            // Nothing can handle the share intent.
                        }
                    }
                } else if (id == R.id.backspacebutton) {
                    // Backspace clears the whole text, not one character, and writes the empty
                    // text back to the output field.
                    select.text = "";
                    ((TextView) select.findViewById(R.id.outputtext)).setText(select.text);
                } else if (id == R.id.copybutton) {
                    // Copy first stores the field's current text in select.text, so edits made in
                    // the field are what gets copied.
                    select.text = ((EditText) select.findViewById(R.id.outputtext)).getText().toString();
                    if (select.text.trim().length() > 0) {
                        ((ClipboardManager) select.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("SmartNotify", select.text));
                        SmartSelect owner = select.activity;
                        // The copied text is formatted into the textcopied string for the toast.
                        Toast.makeText(owner, String.format(NotificationUtils.getStringSafe(owner, R.string.textcopied),
                                select.text), Toast.LENGTH_LONG).show();
                    }
                    // The screen closes after copy even when the text was blank and nothing was
                    // copied.
                    select.finish();
                }
                break;
            }
        }
    }
}
