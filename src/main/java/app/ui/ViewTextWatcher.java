/*
 * Serves three screens, chosen by type: 0 filters the notification history by typed text, 1
 * switches the reply screen's send button between microphone and send icons, and any other value
 * filters an app list. Only afterTextChanged does work, and act is cast to the screen class that
 * matches type, so a mismatched pair throws ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.ReplyText;
import com.meltara.notificationbutton.SelectApplications;

import java.util.ArrayList;

public final class ViewTextWatcher implements TextWatcher {

	public final int type;
	public final Activity act;
	
	public ViewTextWatcher(Activity act, int type) {
		this.type = type;
		this.act = act;
	} 
	
	@Override
	public final void afterTextChanged(Editable s) {
		switch ( this.type ) {
			case 0: {
					final NotificationsHistory history = (NotificationsHistory)act;
					if ( s != null ) {
						// Fewer than two characters clear the filter; for example "a" becomes
						// null.
						String name = s.length()<2 ? null : s.toString();
						// Skips the reload when nothing changed: the same text, or a cleared
						// filter while extraText is already empty.
						if ( ( name != null && name.equals(history.extraText) ) || ( name == null && NotificationUtils.isEmpty(history.extraText)  ) ) return;
				        history.filterText = name;
				        history.extraText = name;
					    // The grouped list is rebuilt when showExpanded is false, otherwise the
					    // flat list gets a new cursor.
					    if ( !history.showExpanded ) {
					    	history.loadGroupedNotifications();
					    	history.expandAdapter.groups = history.groupedNotifications;
					    	history.expandAdapter.updateVisibleGroups();
					    	history.expandAdapter.notifyDataSetChanged();
					        history.updateEmptyState();
					    } else {
					        history.listAdapter.changeCursor( history.queryNotifications() );
					        history.updateEmptyState();
					    }
					}
					break;
				}
			case 1: {
				ReplyText reply = (ReplyText)act;
				// Empty input shows the microphone icon, any text shows the send icon.
				NotificationUtils.setImageButtonIcon( reply.rootView, R.id.sendbutton, reply.input.getText().toString().length() == 0 ? R.drawable.mic_green : R.drawable.send_blue, 0 );
				break;
			}
			default: {
				SelectApplicationsAdapter adapter = ((SelectApplications)act).appsAdapter;
				String search = s.toString();
				ArrayList<Integer> indices = adapter.filteredIndices;
				if ( !adapter.enabled ) return;
				adapter.filter = search;
				adapter.notifyDataSetInvalidated();
				// Indices are rebuilt from scratch, so an empty search leaves the list empty.
				indices.clear();
				if ( !NotificationUtils.isEmpty(search) ) {
					search = search.toLowerCase();
					int pos = 0;
					for ( AppEntry entry : adapter.apps ) {
						// The label and the text are both matched case-insensitively.
						if ( entry.label.toLowerCase().contains( search ) || entry.text.toLowerCase().contains( search ) ) {
							// Stores positions in adapter.apps, not the entries themselves.
							indices.add( pos );
						}
						// pos counts every entry, matched or not, so stored indices line up with
						// adapter.apps; apps Mail, Maps, Clock with search "ma" give 0 and 1.
						pos++;
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
	
}
