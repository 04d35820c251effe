/*
 * Reacts to a choice in a package spinner by setting or clearing the history's package filter,
 * then refreshes whichever of the flat list and the grouped expandable list exist. Position 0
 * clears the filter, and any other position reads "packageName" from the HashMap item at that
 * position. Choosing position 0 while no filter is set returns before anything is refreshed. Every
 * refresh ends with updateEmptyState.
 */
package app.ui;

import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.meltara.notificationbutton.NotificationsHistory;
import unnamed.NotificationHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class HistoryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	public final NotificationsHistory history;
	
	public HistoryItemSelectedListener( NotificationsHistory history ) {
		this.history = history;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> av, View view, int pos, long id) {
		SparseArray groups = history.groupedNotifications;
        // Position 0 stands for no filter, so choosing it again while the filter is already null
        // skips the requery.
        if ( pos > 0 )  {
        	@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>)av.getAdapter().getItem(pos);
        	history.packageFilter = (String)map.get("packageName");
        } else if ( history.packageFilter != null ) {
        	history.packageFilter = null;
        	} else return;
        if ( history.listView != null ) {
        	history.listAdapter.changeCursor( history.queryNotifications() );
        	// Scrolls to the top only when history.cursor holds at least one row.
        	if (history.cursor != null&&history.cursor.getCount()>0) history.listView.setSelection(0);
        }
        if ( history.expandableList != null ) {
        	history.expandAdapter.notifyDataSetInvalidated();
        	history.loadGroupedNotifications();
        	
        	NotificationHistoryAdapter ad = history.expandAdapter;
        	ad.groups = groups;
        	ad.updateVisibleGroups();
        	ad.notifyDataSetChanged();
        	
        	// With a package filter set, every group is expanded so the chosen app's notifications
        	// show at once.
        	if ( history.packageFilter != null ) history.expandGroups(true);
        	history.expandAdapter.notifyDataSetChanged();
        	
        	
        	if ( groups != null && groups.size() > 0 ) {
	        	history.expandableList.setSelection(0);
	        }
        	
        }
        history.updateEmptyState();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
}
