/*
 * Handles long presses for five kinds of screen, picked by the mode byte given at construction,
 * with target cast to the screen class that mode expects. Mode 0 broadcasts the Intent stored in
 * the pressed view's tag. Mode 1 deletes notification history rows. Mode 2 opens a context menu
 * for the overlay button under the touch point. Mode 3 clears the reply input, and any other mode
 * removes the last character of the smart-select output. The return value tells Android whether
 * the long press was consumed.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.meltara.notificationbutton.ContextMenu;
import com.meltara.notificationbutton.Notifications;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.NotificationsService;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.ReplyText;
import com.meltara.notificationbutton.SmartSelect;

import app.ui.ButtonItem;
import app.ui.HistoryGroup;
import app.ui.OverlayView;
import app.settings.AppSettings;

public final class ActionLongClickListener implements View.OnLongClickListener {

	public final byte mode;
	/**
	 * Must be a Notifications for mode 0, NotificationsHistory for 1, OverlayView for 2, ReplyText
	 * for 3 and SmartSelect for any other mode, or the cast in onLongClick throws
	 * ClassCastException.
	 */
	public final KeyEvent.Callback target;

	public ActionLongClickListener(KeyEvent.Callback target, byte mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public boolean onLongClick(View v) {
		boolean bHandled = false;
		switch (this.mode) {
		case 0:
			Notifications activity = (Notifications) this.target;
			v.getId();
			// A view without an Intent tag still consumes the long press, so no other handler gets
			// it.
			if (v.getTag() == null || !(v.getTag() instanceof Intent)) {
				return true;
			}
			Context activityContext = activity.activity;
			Intent actionIntent = (Intent)v.getTag();
			boolean showHistory = actionIntent.getBooleanExtra("HISTORY", false);
			if (showHistory) {
				// History and settings intents are cloned so that removing BUTTONID leaves the
				// intent stored in the tag unchanged for later presses.
				Intent copiedIntent = (Intent) actionIntent.clone();
				copiedIntent.removeExtra("BUTTONID");
				activityContext.sendBroadcast(copiedIntent);
				bHandled = true;
			} else {
				boolean showSettings = actionIntent.getBooleanExtra("SETTINGS", false);
				if (showSettings) {
					Intent copiedIntent = (Intent) actionIntent.clone();
					copiedIntent.removeExtra("BUTTONID");
					activityContext.sendBroadcast(copiedIntent);
					bHandled = true;
				} else {
					// Unlike the branches above, this one writes the filtered key back into the
					// tagged intent itself, so the change stays on the view's tag.
					String notificationKey = actionIntent.getStringExtra("KEY");
					actionIntent.putExtra("KEY", NotificationButtonWidget.filterBulletList(notificationKey));
					activityContext.sendBroadcast(actionIntent);
					activity.listView.setSelection(0);
					bHandled = true;
					boolean closeOnSelect = actionIntent.getBooleanExtra("CLOSE", false);
					// Dismisses only when CLOSE is set, countItems(null) returns 0 and
					// switchNotification(true) returns false.
					if (closeOnSelect && activity.settings.countItems(null) == 0 && !activity.switchNotification(true)) {
						activity.dismiss();
			        }
				}
			}
			break;
		case 1:
			NotificationsHistory historyActivity = (NotificationsHistory) this.target;
			// Only the delete-all button deletes anything, but every long press in this mode is
			// consumed.
			if (v.getId() == R.id.widget_deleteall) {
				final long now = System.currentTimeMillis();
				if (historyActivity.showExpanded) {
					String whereClause = historyActivity.buildWhereClause(now);
					String filters = historyActivity.buildFilterClause();
					// The time clause for now is joined to the filter clause with " AND ". When
					// both are empty, the DELETE has no WHERE and clears the whole notifications
					// table. The cursor is then replaced with a fresh query.
					String clearFilter = NotificationUtils.concatWithSeparatorSafe(whereClause, filters, " AND ");
					String sql = NotificationUtils.isEmpty(clearFilter) ? "DELETE FROM notifications" : "DELETE FROM notifications WHERE " + clearFilter;
					
					historyActivity.database.execSQL(sql);
                    historyActivity.listAdapter.changeCursor(historyActivity.queryNotifications());
					historyActivity.updateEmptyState();
				} else {
					int visibleGroupCount = historyActivity.expandAdapter.visibleGroupCount;
					SQLiteDatabase historyDB = historyActivity.databaseHelper.getWritableDatabase();
					for (int i = 0; i < visibleGroupCount; i++) {
						HistoryGroup group = (HistoryGroup)historyActivity.expandAdapter.getGroup(i);
						if (group != null) {
							// showExpanded is false in this branch, so the cutoff lies
							// historyHours hours back. With 24 hours it is now minus 86,400,000
							// ms. The package name goes inside double quotes.
							String groupFilter = "package=\"" + group.packageName + "\" AND date>" + (now - (historyActivity.showExpanded ? 1 : NotificationsHistory.historyHours) * 3600000);
							groupFilter = NotificationUtils.concatWithSeparatorSafe(groupFilter, historyActivity.buildFilterClause(), " AND ");
							historyDB.execSQL("DELETE FROM notifications WHERE " + groupFilter);
							// The deleted flag makes updateVisibleGroups drop the group, and it
							// must run before notifyDataSetChanged so the list reads the new
							// count.
							group.deleted = true;
						}
					}
					historyActivity.expandAdapter.updateVisibleGroups();
					historyActivity.expandAdapter.notifyDataSetChanged();
					historyActivity.updateEmptyState();
					historyDB.close();
				}
			}
			bHandled = true;
			break;
		case 2:
			// Acts only when the overlay is not shown always. Otherwise the event
			// is not consumed.
			if (!NotificationsService.forceShow) {
				OverlayView overlayView = (OverlayView) this.target;
				overlayView.clickPending = false;
				Context viewContext = overlayView.context;
				// Uses touchX in orientation 1 (a horizontal row) and touchY otherwise.
				ButtonItem buttonData = OverlayView.findButtonAt(Math.round(AppSettings.mainButtonOrientation == 1 ? overlayView.touchX : overlayView.touchY));
				// If no button lies at that coordinate, no menu opens, but the press is still
				// consumed.
				if (buttonData != null) {
					Intent menuIntent = new Intent(viewContext, ContextMenu.class);
					// Starting an activity from a Context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					menuIntent.putExtra("BUTTON", buttonData.buttonId);
					viewContext.startActivity(menuIntent);
				}
				bHandled = true;
			}
			break;
		case 3:
			// Only the send button clears the input; presses on other views in this mode are
			// consumed without effect.
			if (v.getId() == R.id.sendbutton) {
				ReplyText replyActivity = (ReplyText) this.target;
				replyActivity.input.setText("");
			}
			bHandled = true;
			break;
		default:
			if (v.getId() == R.id.backspacebutton) {
				SmartSelect smartSelectActivity = (SmartSelect) this.target;
				EditText outputField = smartSelectActivity.findViewById(R.id.outputtext);
				if (outputField == null) {
					// A missing or empty output field returns false, so the long press is not
					// consumed.
					return bHandled;
				}
				int fieldLength = outputField.length();
				if (fieldLength == 0) {
					return bHandled;
				}
				Editable fieldText = outputField.getText();
				// For length n this replaces the range n-1 to n with nothing, so "abc" (n = 3)
				// becomes "ab".
				fieldText.replace(Math.min(fieldLength, fieldLength - 1), Math.max(fieldLength, fieldLength - 1), "", 0, 0);
			}
			bHandled = true;
		}
		return bHandled;
	}
}
