/*
 * Sends each message to the component this handler was built for. Each constructor fixes kind, and
 * handleMessage casts target to the matching type. NLService gets throttled task runs,
 * SelectApplications reacts to the stages of loading the app list, and OverlayView redraws on
 * request. NotificationsHistory applies deletes and longdata1 toggles to the notifications table,
 * then rebuilds its adapters.
 */
package app.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import unnamed.NotificationUtils;
import unnamed.NotificationItem;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.SelectApplications;

import java.lang.ref.WeakReference;

/**
 * One handler for four targets, chosen by kind: 0 is NLService, 1 NotificationsHistory, 2
 * OverlayView and 3 SelectApplications. The target must have the type that matches kind, or the
 * cast in handleMessage fails.
 */
public final class MessageHandler extends Handler {
    public final Object target;
    public final int kind;

    public MessageHandler(NLService target, NLService sl) {
        this.target = target;
        kind = 0;
        new WeakReference<NLService>(sl);
    }

    public MessageHandler(NotificationsHistory target, NotificationsHistory sl) {
        this.target = target;
        kind = 1;
        new WeakReference<NotificationsHistory>(sl);
    }

    public MessageHandler(SelectApplications target, SelectApplications sl) {
        this.target = target;
        kind = 3;
        new WeakReference<SelectApplications>(sl);
    }

    public MessageHandler(OverlayView target) {
        this.target = target;
        kind = 2;
    }

    @Override
    public void handleMessage(final Message msg) {
            switch (kind) {
                case 0: {
                    NLService target = (NLService) this.target;
                    // Only what 1 and 2 are handled for NLService; other codes are ignored.
                    switch (msg.what) {
                        case 2:
                        case 1:
                            final long now = System.currentTimeMillis();
                            // Run at most once per 500 ms, otherwise retry later
                            if (target.lastRunTimes[msg.what] < now - 500 - 1) {
                                target.runTask(msg.what);
                            } else {
                                sendEmptyMessageDelayed(msg.what, 500);
                            }
                            break;
                    }
                }
                break;
                case 3: {
                    SelectApplications target = (SelectApplications) this.target;
                    super.handleMessage(msg);
                    switch (msg.what) {
                    // what 1 means the app data changed, so the adapter is notified and the rows
                    // are redrawn.
                    case 1: {
                        target.appsAdapter.notifyDataSetChanged();
                        target.listView.invalidateViews();
                    }
                    break;
                    case 2: {
                        // what 2 ends loading: it hides the progress view, enables the adapter,
                        // shows the search box and attaches a text watcher to it.
                        NotificationUtils.setVisibilityById(target.mainView, R.id.reading, null, View.GONE);
                        target.appsAdapter.enabled = true;
                        final EditText search = target.mainView.findViewById(R.id.search);
                        NotificationUtils.setVisibilityById(target.mainView, R.id.search, null, View.VISIBLE);
                        search.addTextChangedListener(new ViewTextWatcher(target, 2));
                    }
                    break;
                    case 3: {
                        // what 3 starts a reload: it invalidates the adapter, shows the progress
                        // view and runs AppLoaderThread on its own thread.
                        target.appsAdapter.notifyDataSetInvalidated();
                        NotificationUtils.setVisibilityById(target.mainView, R.id.reading, null, View.VISIBLE);

                        (new AppLoaderThread(target)).start();
                    }
                    break;
                }
                }
                break;
                case 2: {

                    OverlayView target = (OverlayView) this.target;
                    if (msg.what == 1) {
                        // what 1 refreshes the overlay unless refreshBlocked is set;
                        // postInvalidate schedules the redraw from any thread.
                        if (!target.refreshBlocked){
                            target.refresh(target.refreshState, true, false);
                            target.postInvalidate();
                        }
                    }
                }
                break;
                case 1: {
                    NotificationsHistory target = (NotificationsHistory) this.target;
                    switch (msg.what) {
                        case 6:
                        case 2:
                        case 1: {
                            // arg2 carries the item's current longdata1 flag. A value of 0 is
                            // written back as 1 and anything else as 0, so what 6 flips it.
                            final long flag = msg.arg2;
                            NotificationItem entry = null;
                            // The adapter is invalidated before the rows change and notified again
                            // at the end of this branch.
                            target.expandAdapter.notifyDataSetInvalidated();
                            if (msg.what == 1 || msg.what == 6) {
                                entry = (NotificationItem) msg.obj;
                                if (entry != null) {
                                    final SQLiteDatabase database = target.databaseHelper.getWritableDatabase();
                                    // what 1 deletes one row by _id and drops its stored intent;
                                    // what 6 flips that row's longdata1 flag.
                                    if (msg.what != 6) {
                                        database.execSQL("DELETE FROM notifications WHERE _id=" + entry.id);
                                        NLService.removeIntentEntry(entry.id);
                                    } else {
                                        database.execSQL("UPDATE notifications SET longdata1=" + (flag == 0 ? 1  : 0L) + " WHERE _id=" + entry.id);
                                    }
                                    database.close();
                                }
                            }

                            if (msg.what == 2) {
                                HistoryGroup group = (HistoryGroup) msg.obj;
                                if (group != null) {
                                    final SQLiteDatabase database = target.databaseHelper.getWritableDatabase();
                                    final String filter = NotificationUtils.concatWithSeparatorSafe("package=?", target.buildFilterClause(), " AND ");
                                    // what 2 deletes a whole group: every row of its package that
                                    // matches the filter and the group's pinned state, using
                                    // longdata1=1 when pinned is 1 and longdata1=0 otherwise.
                                    String flagClause = "longdata1=".concat(group.pinned == 1L ? "1" : "0");
                                    database.execSQL("DELETE FROM notifications WHERE " + NotificationUtils.concatWithSeparatorSafe(filter, flagClause, " AND "), new Object[]{group.packageName});
                                    database.close();
                                    group.deleted = true;
                                }
                            }

                            // Copies each visible group's expanded state from the list into the
                            // group, so later steps can read it after the groups change.
                            for (int i = 0; i < target.expandAdapter.visibleGroupCount; i++) {
                                HistoryGroup group = (HistoryGroup) target.expandAdapter.getGroup(i);
                                group.expanded = target.expandableList.isGroupExpanded(i);
                            }

                            if (msg.what == 1) {
                                // arg1 is the position of the group that held the deleted entry.
                                final int groupposition = msg.arg1;
                                HistoryGroup group = (HistoryGroup) target.expandAdapter.getGroup(groupposition);
                                group.items.remove(entry);
                                // After a single delete the group's time becomes its first
                                // remaining item's date. An emptied or deleted group keeps its old
                                // time.
                                if (group.items.size() > 0 && !group.deleted) {
                                    final NotificationItem topentry = (NotificationItem) group.items.get(0);
                                    if (topentry != null) {
                                        group.time = topentry.date;
                                    }
                                }
                            }
                            target.expandAdapter.updateVisibleGroups();

                            target.updateEmptyState();

                            // In grouped mode a toggle changes which pinned group an item falls
                            // into, so the groups are reloaded from the database.
                            if (!target.showExpanded && msg.what == 6) {
                                // The clone keeps the old groups and their expanded flags while
                                // loadGroupedNotifications replaces groupedNotifications.
                                final android.util.SparseArray old = target.groupedNotifications.clone();
                                target.loadGroupedNotifications();
                                // A rebuilt group stays open when the old group of its package and
                                // longdata1 value was.
                                for (int i = 0; i < old.size(); i++) {
                                    for (int j = 0; j < target.groupedNotifications.size(); j++) {
                                        HistoryGroup o = (HistoryGroup) old.valueAt(i), g = (HistoryGroup) target.groupedNotifications.valueAt(j);
                                        if (o.expanded && o.packageName.equals(g.packageName) && o.pinned == g.pinned) g.expanded = true;
                                    }
                                }
                                target.expandAdapter.groups = target.groupedNotifications;
                                target.expandAdapter.updateVisibleGroups();
                                target.expandAdapter.notifyDataSetChanged();
                            }
                            target.expandAdapter.notifyDataSetChanged();
                            target.expandGroups(false);
                            break;
                        }
                        case 3: {
                            // what 3 shows the empty-history view.
                            NotificationUtils.setVisibilityById(target.rootView, R.id.no_history, null, View.VISIBLE);
                            break;
                        }
                        case 5:
                        case 4: {
                            final int rowId = msg.arg1;
                            final long flag = msg.arg2;
                            // rowId -1 means there is no row, so the message is ignored.
                            if (rowId == -1) {
                                break;
                            }
                            target.listAdapter.notifyDataSetInvalidated();
                            // The first visible position is saved and restored after the cursor
                            // swap, so the list does not jump to the top.
                            final int position = target.listView.getFirstVisiblePosition();
                            // what 4 deletes the row and its stored intent; what 5 flips longdata1
                            // the same way what 6 does.
                            if (msg.what == 4) {
                                target.database.execSQL("DELETE FROM notifications WHERE _id=" + rowId);
                                NLService.removeIntentEntry(rowId);
                            } else {
                                target.database.execSQL("UPDATE notifications SET longdata1=" + (flag == 0 ? 1  : 0L) + " WHERE _id=" + rowId);
                            }
                            target.listAdapter.changeCursor(target.queryNotifications());
                            target.listAdapter.notifyDataSetChanged();
                            target.listView.setSelection(position);
                            target.updateEmptyState();
                            break;
                        }
                    }
                }
                    break;
            }
        }
}
