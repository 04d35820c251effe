package app.ui;

import android.app.PendingIntent;
import android.view.View;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NLService;

public final class NotificationClickListener3 implements View.OnClickListener {
	
	public final HistoryExpandableAdapter adapter;
	public final AppEntry item;
	
	public NotificationClickListener3( HistoryExpandableAdapter adapter, AppEntry item ) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	final public void onClick(View paramView) {
		// The pending intent found by the item key is preferred. Without one, the item's package
		// name is used instead.
		final PendingIntent i = NLService.findPendingIntent(item.key);
		if ( i != null ) {
			NotificationUtils.sendPendingIntent(i);
		} else {
			NotificationUtils.launchApp( adapter.history, item.packageName );
		}
	}

}
