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

/**
 * type picks the behaviour. 0 is the history search, 1 is the reply button icon, and any other
 * value is the application filter. act must be of the class cast in that branch.
 */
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
					final NotificationsHistory x = (NotificationsHistory)act;
					if ( s != null ) {
						// One character counts as no search. For example, "a" becomes null and
						// "ab" stays "ab".
						String name = s.length()<2 ? null : s.toString();
						// An unchanged search returns early, without reloading.
						if ( ( name != null && name.equals(x.extraText) ) || ( name == null && NotificationUtils.isEmpty(x.extraText)  ) ) return;
				        x.filterText = name;
				        x.extraText = name;
					    if ( !x.showExpanded ) {
					    	x.loadGroupedNotifications();
					    	x.expandAdapter.groups = x.groupedNotifications;
					    	x.expandAdapter.updateVisibleGroups();
					    	x.expandAdapter.notifyDataSetChanged();
					        x.updateEmptyState();
					    } else {
					        x.listAdapter.changeCursor( x.queryNotifications() );
					        x.updateEmptyState();
					    }
					}
					break;
				}
			case 1: {
				ReplyText r = (ReplyText)act;
				// Empty text shows the mic icon, any text shows the send icon.
				NotificationUtils.setImageButtonIcon( r.rootView, R.id.sendbutton, r.input.getText().toString().length() == 0 ? R.drawable.mic_green : R.drawable.send_blue, 0 );
				break;
			}
			default: {
				SelectApplicationsAdapter ad = ((SelectApplications)act).appsAdapter;
				String search = s.toString();
				ArrayList<Integer> temp = ad.filteredIndices;
				// While the adapter is disabled, typing leaves the filter as it was.
				if ( !ad.enabled ) return;
				ad.filter = search;
				ad.notifyDataSetInvalidated();
				// An empty search leaves the index list empty.
				temp.clear();
				if ( !NotificationUtils.isEmpty(search) ) {
					search = search.toLowerCase();
					int pos = 0;
					for ( AppEntry entry : ad.apps ) {
						// The label and the text are both matched case-insensitively.
						if ( entry.label.toLowerCase().contains( search ) || entry.text.toLowerCase().contains( search ) ) {
							// Stores positions in ad.apps, not the entries themselves.
							temp.add( pos );
						}
						pos++;
					}
				}
				ad.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
	
}
