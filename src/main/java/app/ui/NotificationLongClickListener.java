/*
 * On a long press, builds one text from a notification item's title, text, sub text, info text and
 * big text, then opens smart selection on it through NotificationUtils.
 */
package app.ui;

import android.view.View;

import unnamed.NotificationUtils;
import unnamed.NotificationHistoryAdapter;
import unnamed.NotificationItem;

public final class NotificationLongClickListener implements View.OnLongClickListener {
	
	public final NotificationHistoryAdapter adapter;
	public final NotificationItem item;
	
	public NotificationLongClickListener( NotificationHistoryAdapter adapter, NotificationItem item ) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	final public boolean onLongClick(View v) {
		// the big text replaces the text when it extends it, otherwise it is appended at the end
		final String text = NotificationUtils.joinWithNewline( 
			NotificationUtils.joinWithNewline( 
	        	NotificationUtils.joinWithNewline( 
	        		item.title, item.bigText == null || item.text == null || !item.bigText.startsWith( item.text ) ? item.text : item.bigText 
	        	), item.subText 
	        ), item.infoText 
       	);
		// Example: text "Hi" with bigText "Hi there" puts "Hi there" in place of "Hi" and adds
		// nothing here; bigText "Other" keeps "Hi" and adds "Other" after the info text.
		final String text2 = ( item.bigText != null && ( item.text == null || !item.bigText.startsWith( item.text ) ) ) ? NotificationUtils.joinWithNewline( text, item.bigText ) : text;
		NotificationUtils.startSmartSelect( adapter.activity, null, text2 );
		// Returning true consumes the long press, so Android does not also fire a click on
		// release.
		return true;
	}

}
