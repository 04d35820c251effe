/*
 * Opens a notification when its row is clicked. It sends the pending intent NLService holds under
 * id. When none is found, it launches the app for key from owner's history instead.
 */
package app.ui;

import android.app.PendingIntent;
import android.view.View;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NLService;

/**
 * Click listener that sends the pending intent of a notification.
 */
public final class NotificationClickListener implements View.OnClickListener {
	public final HistoryCursorAdapter owner;
	public final int id;
	public final String key;

	public NotificationClickListener(HistoryCursorAdapter owner, int id, String key, String text) {
		super();
		this.owner = owner;
		this.id = id;
		this.key = key;
	}

	@Override
	public final void onClick(View v) {
		final PendingIntent intent = NLService.getIntentById(id);
		if(intent != null) {
			NotificationUtils.sendPendingIntent(intent);
		} else {
			NotificationUtils.launchApp(owner.history, key);
		}
	}
}
