/*
 * Supplies the rows of an expandable notification history list: one group per HistoryGroup in
 * groups, and one child per entry in that group's children. updateVisibleGroups has to run after
 * groups change and before the list asks for rows. getGroupCount returns the cached groupCount,
 * and every group position is translated through visibleGroups. Child rows read their icon and
 * picture blobs from the notifications table through loadBitmap on the calling thread. Group icons
 * come from the group's cached bitmap or are produced by an IconLoaderTask in the background.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import androidx.activity.result.b;

import com.google.android.gms.internal.play_billing.d0_2;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.R;

public final class HistoryExpandableAdapter extends BaseExpandableListAdapter {

	// notification item text size
	public static int textSize = 14;

	/**
	 * Keyed by int; updateVisibleGroups looks up keys 0 to size minus 1, so groups are expected to
	 * be keyed contiguously from 0.
	 */
	public SparseArray groups;
	public NotificationsHistory history;
	public LayoutInflater inflater;
	public HistoryFilter filter;
	public boolean dark;
	/**
	 * Maps a list group position to a key in groups; only the first groupCount slots are
	 * meaningful, and later slots may hold keys from an earlier pass.
	 */
	public int[] visibleGroups;
	public int groupCount;

	/** The button settings for bitmap filter. */
	public ButtonSettings imageFilter;

	/** The database access. */
	public HistoryDatabase dbHelper;

	/** The icon size factor. */
	public int imageSize;

	/** The default icon. */
	public Drawable defaultIcon;

	/**
	 * Load a bitmap from the database.
	 *
	 * @param id       The database id
	 * @param field    The database field to select
	 * @param doFilter True if should apply image filtering, false if not
	 * @return The bitmap, or null
	 */
	public final Bitmap loadBitmap(long id, String field, boolean doFilter) {
		// Opens a readable database and closes both cursor and database before returning, so each
		// call pays the open cost; a child row calls this twice per bind.
		final HistoryDatabase dbHelper = this.dbHelper;
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		final Cursor cur = db.query("notifications", new String[]{field}, "_id=" + id, null, null, null, null);
		Bitmap bitmap = null;
		// Any row count other than exactly one, including none, leaves bitmap null.
		if(cur.getCount() == 1) {
			cur.moveToFirst();
			final int iconIndex = cur.getColumnIndex(field);
			// A field that is not a column of the result gives index -1 and so a null blob rather
			// than an exception.
			byte[] data = iconIndex < 0 ? null : cur.getBlob(iconIndex);
			if(data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			if(doFilter) {
				bitmap = imageFilter.applyImageFilter(bitmap, 10, false, false, 192);
			}
		}
		cur.close();
		db.close();
		return bitmap;
	}

	/**
	 * Quicksorts the group indices by their latest time, newest first.
	 */
	public final void sortGroups(int[] v, int p, int r) {
		// Lomuto partition with v[r] as pivot: entries strictly newer than the pivot move left,
		// then the pivot is swapped into slot i+1. For latest times 5, 9, 7 the pivot 7 pulls 9
		// into slot 0, giving 9, 5, 7, and the final swap gives 9, 7, 5. Equal times stay right of
		// the pivot, so order among ties is not kept.
		if(p < r) {
			final SparseArray groups = this.groups;
			int x = v[r];
			long rt = ((HistoryGroup) groups.get(x)).latestTime;
			int i = p - 1;
			for(int j = p; j < r; j++) {
				int jt = v[j];
				long jd = ((HistoryGroup) groups.get(jt)).latestTime;
				if(jd > rt) {
					i += 1;
					int a = v[i];
					v[i] = v[j];
					v[j] = a;
				}
			}
			int a = v[i + 1];
			v[i + 1] = v[r];
			v[r] = a;
			// The pivot now sits in its final slot i+1, so both recursive calls leave it out.
			sortGroups(v, p, i);
			sortGroups(v, i + 2, r);
		}
	}

	public final void updateVisibleGroups() {
		// Resetting the count first means an empty groups leaves zero visible groups and the old
		// array untouched.
		this.groupCount = 0;
		final SparseArray groups = this.groups;
		int size = groups.size();
		if(size != 0) {
			final int[] visibleGroups = this.visibleGroups;
			// The array is sized to all groups, so it is reallocated only when the number of
			// groups changes, not when visibility changes.
			if(visibleGroups == null || visibleGroups.length != size) {
				// initialize or re-initialize the array
				this.visibleGroups = new int[size];
			}
			int groupIndex = 0;
			for(int j = 0; j < size; j++) {
				// check if group should be shown
				HistoryGroup group = (HistoryGroup) groups.get(j);
				// Empty and hidden groups are left out, so the number of group positions can be
				// lower than groups.size().
				if(group.children.size() > 0 && !group.hidden) {
					this.visibleGroups[groupIndex++] = j;
				}
			}
			this.groupCount = groupIndex;
			// With zero or one visible group there is nothing to order.
			if(groupIndex > 1) {
				sortGroups(this.visibleGroups, 0, groupIndex - 1);
			}
		}
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		// groupPosition is a visible position, so it goes through visibleGroups before the lookup;
		// childPosition indexes children directly.
		return ((HistoryGroup) groups.get(visibleGroups[groupPosition])).children.get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, in line with hasStableIds returning false.
		return 0;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		HistoryEntry item = (HistoryEntry) getChild(groupPosition, childPosition);
		// Inflation, background and padding happen only for new views because they do not depend
		// on the item; with a density of 3 the padding is 24 pixels sideways and 12 vertically.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_history, null);
			convertView.findViewById(R.id.widget_item)
				.setBackgroundResource(dark ? R.drawable.background_item_dark : R.drawable.background_item_light);
			int padding = 8 * NLService.density;
			int vPadding = 4 * NLService.density;
			convertView.setPadding(padding, vPadding, padding, vPadding);
		}

		NotificationsHistory context = history;
		String title = item.title;
		String textValue = item.text;

		d0_2.s0(convertView, R.id.widget_text, textValue, title);

		d0_2.s0(convertView, R.id.widget_subtext, item.subText, textValue);
		d0_2.s0(convertView, R.id.widget_infotext, item.infoText, item.subText);

		String bigText = item.bigText;
		boolean subtextHidden = !d0_2.s0(convertView, R.id.widget_bigtext, bigText, textValue);
		if(!subtextHidden && textValue != null && bigText.startsWith(textValue)) {
			d0_2.t0(convertView, R.id.widget_text, null, View.GONE);
		}

		long id = item.id;
		// The icon is used as stored, while the picture goes through imageFilter.
		Bitmap iconBitmap = loadBitmap(id, "icon", false);
		d0_2.g0(convertView, R.id.icon, iconBitmap, false);
		Bitmap picture = loadBitmap(id, "blobdata1", true);
		d0_2.g0(convertView, R.id.picture, picture, true);

		d0_2.j0(convertView, R.id.widget_item_title, title);

		d0_2.q0(convertView, new int[]{R.id.widget_text, R.id.widget_infotext}, 1.0f * textSize);
		d0_2.q0(convertView, new int[]{R.id.widget_bigtext, R.id.widget_subtext}, 1.0f * textSize);
		// With the default textSize of 14, the title is given 16.8 and the other text groups 14.
		d0_2.q0(convertView, new int[]{R.id.widget_item_title}, textSize * 1.2f);
		d0_2.q0(convertView, new int[]{R.id.widget_item_time, R.id.widget_ispendingintent}, 1.0f * textSize);

		d0_2.j0(convertView, R.id.widget_item_time, d0_2.K(3, item.time, context, null));
		d0_2.n0(convertView, new int[]{R.id.widget_item_title}, d0_2.X(item.accent, dark));

		boolean dark = this.dark;
		d0_2.n0(convertView, new int[]{R.id.widget_infotext, R.id.widget_bigtext, R.id.widget_subtext, R.id.widget_text},
			dark ? -4144960 : -10461088);

		d0_2.j0(convertView, R.id.widget_ispendingintent, d0_2.d(NLService.hasActiveItem(id) ? "»" : "", item.pendingFlag == 1 ? "📌" : "", " · "));
		d0_2.n0(convertView, new int[]{R.id.widget_ispendingintent}, dark ? -5958153 : -7796270);

		// Listeners are created on every bind, not only on inflate, because they capture the
		// current item and a recycled view would otherwise act on the previous one.
		convertView.setOnClickListener(new ChildClickListener(this, item));
		convertView.setOnTouchListener(new TouchListener(convertView, new b(this, item, groupPosition, 2)));
		convertView.setOnLongClickListener(new ChildLongClickListener(this, item));

		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {

		return ((HistoryGroup) groups.get(visibleGroups[groupPosition])).children.size();
	}

	@Override
	public final Object getGroup(int groupPosition) {

		return groups.get(visibleGroups[groupPosition]);
	}

	@Override
	public final int getGroupCount() {

		return groupCount;
	}

	@Override
	public final long getGroupId(int groupPosition) {
        // The id comes from the group object's hashCode, not from its position.
        return ((HistoryGroup)this.getGroup(groupPosition)).hashCode();
    }

	@Override
	public final View getGroupView(final int groupPosition, final boolean expanded, View convertView, ViewGroup parent) {

		final NotificationsHistory context = history;
		GroupViewHolder holder;
		// The holder is made only when inflating; reused views carry it as their tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_group, null);

			// set the group item view holder with the expander arrow and the icon
			holder = new GroupViewHolder();
			final ImageView iconView = convertView.findViewById(R.id.icon);
			holder.icon = iconView;
			d0_2.t0(convertView, expanded ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float, null, View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder)convertView.getTag();
		}

		final HistoryGroup group = (HistoryGroup)getGroup(groupPosition);
		if(group != null) {

			final String packageName = group.packageName;
			if(holder != null) {

				// set the package name tag for icon
				holder.icon.setTag(packageName);

				// hide the divider line for the last group and for an expanded group
				d0_2.t0(convertView, R.id.line, null, groupPosition != groupCount - 1 && !expanded ? View.VISIBLE : View.GONE);

				// set the texts
				d0_2.j0(convertView, R.id.date, d0_2.K(3, group.time, context, null));
				d0_2.j0(convertView, R.id.itemscount, String.format(d0_2.J(context, R.string.itemscount), group.children.size()));
				final String appName = group.appName;
				d0_2.j0(convertView, R.id.appname, appName != null && appName.length() > 0 ? group.appName : "-");
				d0_2.j0(convertView, R.id.packagename, packageName);

				// set the text sizes and the colors
				d0_2.n0(convertView, new int[]{R.id.appname}, group.accentColor);
				d0_2.n0(convertView, new int[]{R.id.packagename, R.id.itemscount}, dark ? -3092272 : -10461088);
				d0_2.n0(convertView, new int[]{R.id.widget_item_time}, dark ? -6305295 : -13856016);
				d0_2.p0(convertView, R.id.itemscount, 0.8f * textSize);
				d0_2.p0(convertView, R.id.appname, 1.05f * textSize);
				d0_2.p0(convertView, R.id.packagename, textSize);
				d0_2.q0(convertView, new int[]{R.id.date}, 1.0f * textSize);

				// The group's expanded state at bind time decides the click: an expanded group
				// collapses and a collapsed one expands; parent is the list itself.
				convertView.setOnClickListener(new ExpandCollapseClickListener(expanded, parent, groupPosition));

				// the touch listener is set only for groups without flags
				if(group.flags == 0L) {
					convertView.setOnTouchListener(new TouchListener(convertView, new b(this, group, groupPosition, 3)));
				} else {
					// Clearing matters because a recycled view may still hold the touch listener
					// of a group without flags.
					convertView.setOnTouchListener(null);
				}

				// get the applications icon or load it in background
				final ImageView iconView = holder.icon;
				if(iconView != null) {
					final Bitmap bitmap = group.icon;
					// The group's cached bitmap, which IconLoaderTask also stores once it has
					// loaded one, avoids a second background load.
					if(bitmap != null) {
						iconView.setImageBitmap(bitmap);
					} else {
						// IconLoaderTask records the view's tag when created and sets the image
						// only if the tag still matches when it finishes, so the package name tag
						// set above must come first; a row recycled for another package keeps its
						// own icon.
						final IconLoaderTask task = new IconLoaderTask(this, iconView);
						task.execute(new HistoryGroup[]{group});
					}
				}
			}
		}
		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		// Ids are not stable, so the list cannot use them to match rows across data changes.
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable through the list; taps reach the listeners each child view
		// sets on itself.
		return false;
	}
}
