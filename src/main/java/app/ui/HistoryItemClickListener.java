/*
 * Click handler for one notification history row. On click it fires the pending intent that
 * NLService holds for the item's id, and otherwise launches the item's package through the
 * adapter's activity.
 */
package app.ui;

import android.app.PendingIntent;
import android.view.View;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NLService;
import unnamed.NotificationHistoryAdapter;
import unnamed.NotificationItem;

public final class HistoryItemClickListener implements View.OnClickListener {
	
	/**
	 * Only its activity is used, as the context for launching the app.
	 */
	public final NotificationHistoryAdapter adapter;
	public final NotificationItem item;
	
	public HistoryItemClickListener( NotificationHistoryAdapter adapter, NotificationItem item ) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	final public void onClick(View v) {
		// The pending intent found by the item key is preferred. Without one, the item's package
		// name is used instead.
		final PendingIntent i = NLService.getIntentById(item.id);
		if ( i != null ) {
			NotificationUtils.sendPendingIntent(i);
		} else {
			NotificationUtils.launchApp( adapter.activity, item.packageName );
		}
	}

}
