/*
 * Handles long presses for several screens; the class comment gives the mode mapping.
 * Notifications broadcasts the Intent tagged on the view. NotificationsHistory deletes stored
 * notifications that match the current filter. OverlayView opens a ContextMenu activity for the
 * button under the last touch. ReplyText clears its input, and SmartSelect removes the last
 * character.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.settings.AppSettings;

import unnamed.NotificationButtonWidget;
import unnamed.NotificationUtils;
import com.meltara.notificationbutton.ContextMenu;
import com.meltara.notificationbutton.Notifications;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.ReplyText;
import com.meltara.notificationbutton.SmartSelect;

/**
 * Mode picks the target: 0 is Notifications, 1 NotificationsHistory, 2 OverlayView, 3 ReplyText
 * and any other value SmartSelect. The long click is always consumed.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final KeyEvent.Callback target;
    public final int mode;

    public LongClickListener(KeyEvent.Callback activity, int mode) {
        this.mode = mode;
        target = activity;
    }

    @Override
    public boolean onLongClick(final View v) {
        switch(mode) {
            case 0 : {
                Notifications target = (Notifications) this.target;
                final int id = v.getId();
                // Only views tagged with an Intent do anything here; the tag carries the broadcast
                // to send.
                if (v.getTag() != null && (v.getTag() instanceof Intent)) {
                    Intent i = (Intent) v.getTag();

                    if (i.getBooleanExtra("HISTORY", false)) {
                        // HISTORY and SETTINGS intents are sent as clones without BUTTONID, so the
                        // tagged Intent keeps that extra for later presses.
                        Intent intent2 = (Intent) i.clone();
                        intent2.removeExtra("BUTTONID");
                        target.activity.sendBroadcast(intent2);
                    } else if (i.getBooleanExtra("SETTINGS", false)) {
                        Intent intent2 = (Intent) i.clone();
                        intent2.removeExtra("BUTTONID");
                        target.activity.sendBroadcast(intent2);
                    } else {
                        final String key = i.getStringExtra("KEY");
                        // Other intents get their KEY passed through filterBulletList and are
                        // broadcast themselves, so the tagged Intent keeps the filtered key
                        // afterwards.
                        String newkey = NotificationButtonWidget.filterBulletList(key);
                        i.putExtra("KEY", newkey);
                        target.activity.sendBroadcast(i);
                        // With CLOSE set, the screen is dismissed only when the settings count no
                        // items and switchNotification(true) returns false.
                        if (i.getBooleanExtra("CLOSE", false) && target.settings.countItems(null) == 0 && !target.switchNotification(true)) {
                            target.dismiss();
                        }
                    }
                }
            }
            break;
            case 1 : {
                NotificationsHistory target = (NotificationsHistory) this.target;
                final long now = System.currentTimeMillis();
                // Flat list mode runs one DELETE built from the time window and the search filter,
                // then swaps in a fresh cursor.
                if (target.showExpanded) {
                    if (v.getId() == R.id.widget_deleteall) {
                    final String searchClause = target.buildFilterClause();
                    String whereClause = target.buildWhereClause(now);
                    // The two clauses are joined with AND. If the joined clause is empty, no WHERE
                    // is added and the statement clears the whole table.
                    String whereClause2 = NotificationUtils.concatWithSeparatorSafe(whereClause, searchClause, " AND ");

                    String deleteAll = "DELETE FROM notifications";
                    if (!NotificationUtils.isEmpty(whereClause2)) {
                        deleteAll += " WHERE " + whereClause2;
                    }
                    target.database.execSQL(deleteAll);
                    target.listAdapter.changeCursor(target.queryNotifications());
                    target.updateEmptyState();
                    }
                } else {
                    if (v.getId() == R.id.widget_deleteall) {
                        // Grouped mode keeps rows older than the history window. Example: with
                        // historyHours 24 the cutoff is now minus 86,400,000 ms, and only newer
                        // rows of each visible group's package are deleted.
                        long timestamp = now - NotificationsHistory.historyHours * 3600000;
                        final SQLiteDatabase database = target.databaseHelper.getWritableDatabase();
                        for (int i = 0; i < target.expandAdapter.visibleGroupCount; i++) {
                            HistoryGroup group = (HistoryGroup) target.expandAdapter.getGroup(i);
                            if (group != null) {
                                String clause = "package";
                                clause += "=?";
                                clause += " AND date>" + timestamp;
                                clause = NotificationUtils.concatWithSeparatorSafe(clause, target.buildFilterClause(), " AND ");
                                // The package name is bound as a parameter, while the timestamp
                                // and the filter clause are spliced into the SQL text.
                                database.execSQL("DELETE FROM notifications WHERE " + clause, new Object[]{group.packageName});
                                // Marks the group so the following updateVisibleGroups call sees
                                // it as deleted.
                                group.deleted = true;
                            }
                        }
                        target.expandAdapter.updateVisibleGroups();
                        target.expandAdapter.notifyDataSetChanged();
                        target.updateEmptyState();
                        // The writable database opened for this loop is closed after all groups
                        // are handled.
                        database.close();
                    }
                }
            }
            break;
            case 2 : {
                OverlayView target = (OverlayView) this.target;
                // A long press cancels the pending click. The button is found by touchX under
                // orientation 1 (a horizontal row), otherwise by touchY.
                target.clickPending = false;
                final Context context = target.context;
                // Rounds the touch coordinate along the button row. Example: touchY 143.6 looks up
                // position 144.
                ButtonItem button = OverlayView.findButtonAt(Math.round(AppSettings.mainButtonOrientation == 1 ? target.touchX : target.touchY));
                if (button != null) {
                    Intent i = new Intent(context, ContextMenu.class);
                    // NEW_TASK lets the activity start even when this Context is not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("BUTTON", button.buttonId);
                    context.startActivity(i);
                }
            }
            break;
            case 3 : {
                final ReplyText target = (ReplyText) this.target;
                final int id = v.getId();

                // A long press on send clears the whole reply input.
                if (id == R.id.sendbutton) {
                    target.input.setText("");
                }
            }
            break;
            default : {
                SmartSelect target = (SmartSelect) this.target;
                final int id = v.getId();

                if (id == R.id.backspacebutton) {
                    final EditText outputText = target.findViewById(R.id.outputtext);
                    if (outputText != null) {
                        final int maxPos = outputText.length();
                        if (maxPos != 0) {
                            // Removes the last character. Example: with length 5, replace(4, 5,
                            // "") keeps the first four characters, and empty text is left alone.
                            int startPos = maxPos - 1;
                            outputText.getText().replace(Math.min(maxPos, startPos), Math.max(maxPos, startPos), "", 0, 0);
                        }
                    }
                }
            }
        }
        return true;
    }
}
