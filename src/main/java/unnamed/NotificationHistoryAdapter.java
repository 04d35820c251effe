/*
 * Adapter for an expandable list of notification history groups, each carrying a package name.
 * Group data comes from groups, and each child's images come from the notifications table.
 * updateVisibleGroups fills visibleGroups, and every position-based group lookup reads through it,
 * so it must run whenever groups change. getGroupView and getChildView bind text, colors and sizes
 * scaled from textScale, load icons, and attach click, touch and long-click listeners.
 */
package unnamed;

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

import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.R;

import app.ui.ExpandCollapseClickListener;
import app.ui.GroupViewHolder;
import app.ui.HistoryGroup;
import app.ui.IconLoaderTask;
import app.ui.MessageHandler;
import app.ui.HistoryItemClickListener;
import app.ui.NotificationLongClickListener;
import app.ui.NotificationsDbHelper;
import app.ui.TouchListener;

/**
 * Expandable list adapter over groups that shows only the groups listed in visibleGroups. Group
 * positions from the list are indexes into visibleGroups, not into groups.
 */
public final class NotificationHistoryAdapter extends BaseExpandableListAdapter {
	/**
	 * loadBlobBitmap opens and closes its own database from this helper on every call.
	 */
	public NotificationsDbHelper historyDatabase;
    public NotificationsHistory activity;
    public LayoutInflater inflater;
	
    public Drawable defaultIcon;
    /**
     * Passed to getColorFromList with index 0 for the dark theme and 1 for the light theme, to
     * color the app name.
     */
    public String appColors;
    public int sortMode;

    public boolean darkTheme;
    public MessageHandler handler;
    public NotificationButtonWidget imageProcessor;
    /** Pixels per dp, the icon size factor of IconLoaderTask. */
    public int density;

    /**
     * updateVisibleGroups reads keys 0 through size()-1, so HistoryGroup entries must sit at
     * exactly those keys. A gap gives null, and reading its items throws.
     */
    public SparseArray groups;

    /**
     * Base text size: child titles use 1.2 times it, group app names 1.05 and item counts 0.8, so
     * 14 gives titles of 16.8.
     */
    public static int textScale = 14;
    
    /**
     * Reads one column of the row with this _id and decodes it. It returns null when the query
     * does not give exactly one row, the column is absent or the blob is null. With rounded set,
     * createRoundBitmap receives the result with the arguments shown.
     */
    public Bitmap loadBlobBitmap(long id, String field, boolean rounded) {
    	SQLiteDatabase database = historyDatabase.getReadableDatabase();
		Cursor cursor = database.query("notifications", new String[] {field}, "_id=" + id, null, null, null, null);
		Bitmap bitmap = null;
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			final int columnIndex = cursor.getColumnIndex(field);
			byte[] data = columnIndex >= 0 ? cursor.getBlob(columnIndex) : null;
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
			if (rounded) {
				bitmap = imageProcessor.createRoundBitmap(bitmap, 12, false, false, 192);
			}
		}
		cursor.close();
		// getChildView calls this twice per bind, so each bind opens and closes the database twice
		// on the calling thread.
		database.close();
		return bitmap;
    }
    
    // Quicksort of group indices, newest group first.
    public void sortGroupsByTime(int[] array, int startIndex, int endIndex) {
        if (startIndex < endIndex) {
            // Lomuto partition with the last entry as pivot. Entries with a later expiry move
            // left of it, and ties stay right, so their order is not kept. With expiries 5, 9, 7
            // the pivot is 7 and the result is 9, 7, 5. Both bounds are inclusive.
            int pivotIndex = array[endIndex];
            long pivotTime = ((HistoryGroup)groups.get(pivotIndex)).expiry;
            int i = startIndex - 1;
            for (int j = startIndex; j < endIndex; j++) {
                int currentIndex = array[j];
                if (((HistoryGroup)groups.get(currentIndex)).expiry > pivotTime) {
                    i++;
                    int swap = array[i];
                    array[i] = array[j];
                    array[j] = swap;
                }
            }
            int swap = array[i + 1];
            array[i + 1] = array[endIndex];
            array[endIndex] = swap;
            // The pivot now sits at i+1. The left part, start to i, holds later expiries, and the
            // right part, i+2 to end, holds the rest.
            sortGroupsByTime(array, startIndex, i);
            sortGroupsByTime(array, i + 2, endIndex);
        }
    }

    public int visibleGroupCount;
	public int[] visibleGroups;
	
	/**
	 * Rebuilds and sorts the visible groups: those with items that are not dismissed. Run it after
	 * changing groups or deleted flags and before notifyDataSetChanged, since the count and
	 * every position lookup read these fields.
	 */
	public void updateVisibleGroups() {
		// The count is reset first, so an empty groups leaves no visible groups and keeps the old
		// array.
		visibleGroupCount = 0;
		final int groupCount = groups.size();
		if (groupCount == 0) {
			return;
		}
		// Reallocated only when the size of groups changes. Slots past visibleGroupCount hold stale
		// indexes that are never read.
		if (visibleGroups == null || visibleGroups.length != groupCount) {
			visibleGroups = new int[groupCount];
		}
		for (int i = 0; i < groupCount; i++) {
			final HistoryGroup group = (HistoryGroup)groups.get(i);
			if (group.items.size() > 0 && !group.deleted) {
				visibleGroups[visibleGroupCount++] = i;
			}
		}
		// Fewer than two visible groups are already in order.
		if (visibleGroupCount > 1) {
			sortGroupsByTime(visibleGroups, 0, visibleGroupCount - 1);
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ((HistoryGroup)groups.get(visibleGroups[groupPosition])).items.get(childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child has id 0. Because hasStableIds returns false, the list does not rely on
		// these ids.
		return 0L;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final NotificationItem item = (NotificationItem)getChild(groupPosition, childPosition);
		View view = convertView;
		// Background and padding are set only on newly inflated views; recycled ones keep theirs.
		// With NLService.scale 3 the padding is 24 px at the sides and 12 px at top and bottom.
		if (view == null) {
			view = inflater.inflate(R.layout.item_history, null);
			View widgetItem = view.findViewById(R.id.widget_item);
			widgetItem.setBackgroundResource(
					darkTheme ? 
							R.drawable.background_item_dark :
									R.drawable.background_item_light);
			final int padLR = 8 * NLService.scale;
			final int padTB = 4 * NLService.scale;
			view.setPadding(padLR, padTB, padLR, padTB);
		}
		String itemTitle = item.title;
		String itemText = item.text;
		String itemSubText = item.subText;
		NotificationUtils.setTextIfChanged(view, R.id.widget_text, itemText, itemTitle);
		NotificationUtils.setTextIfChanged(view, R.id.widget_subtext, itemSubText, itemText);
		NotificationUtils.setTextIfChanged(view, R.id.widget_infotext, item.infoText, itemSubText);
		String itemBigText = item.bigText;
		if (NotificationUtils.setTextIfChanged(view, R.id.widget_bigtext, itemBigText, itemText) &&
				itemText != null && itemBigText.startsWith(itemText)) {
			// hide the plain text when the big text already begins with it
			NotificationUtils.setVisibilityById(view, R.id.widget_text, null, View.GONE);
		}
		// Two synchronous database reads per bind: the plain icon, then blobdata1 rounded.
		NotificationUtils.setImageBitmapOn(view, R.id.icon, loadBlobBitmap(item.id, "icon", false), false);
		NotificationUtils.setImageBitmapOn(view, R.id.picture, loadBlobBitmap(item.id, "blobdata1", true), true);
		NotificationUtils.setTextOrGone(view, R.id.widget_item_title, itemTitle);
		NotificationUtils.setTextSizes(view, new int[] {R.id.widget_text, R.id.widget_infotext}, textScale * 1f);
		NotificationUtils.setTextSizes(view, new int[] {R.id.widget_bigtext, R.id.widget_subtext}, textScale * 1f);
		NotificationUtils.setTextSizes(view, new int[] {R.id.widget_item_title}, textScale * 1.2f);
		NotificationUtils.setTextSizes(view, new int[] {R.id.widget_item_time, R.id.widget_ispendingintent}, textScale * 1.0f);
		NotificationUtils.setTextOrGone(view, R.id.widget_item_time, NotificationUtils.formatTimestamp(3, item.date, activity, null));
		NotificationUtils.setTextColors(view, new int[] {R.id.widget_item_title}, NotificationUtils.adjustColorBrightness(item.color, darkTheme));
		NotificationUtils.setTextColors(view, new int[] {R.id.widget_infotext, R.id.widget_bigtext, R.id.widget_subtext, R.id.widget_text}, darkTheme ? 0xffc0c0c0 : 0xff606060);
		boolean hasIntent = NLService.hasIntentEntry(item.id);
		// Shows an arrow when NLService holds an intent for the item and a pin marker when
		// longData is 1, joined with " · ".
		String actionText = NotificationUtils.concatWithSeparatorSafe(hasIntent ? "»" : "", item.longData == 1L ? "\uD83D\uDCCC" : "", " · ");
		NotificationUtils.setTextOrGone(view, R.id.widget_ispendingintent, actionText);
		NotificationUtils.setTextColors(view, new int[] {R.id.widget_ispendingintent}, darkTheme ? 0xffa515f7 : 0xff8909d2);
		NotificationUtils.setTextColors(view, new int[] {R.id.widget_item_appname}, NotificationUtils.getColorFromList(darkTheme ? 0 : 1, appColors));
		view.setOnClickListener(new HistoryItemClickListener(this, item));
		// Children pass mode 1 to TouchAction and groups pass mode 2.
		view.setOnTouchListener(new TouchListener(view, new TouchAction(this, item, groupPosition, (byte) 1)));
		view.setOnLongClickListener(new NotificationLongClickListener(this, item));
		return view;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return ((HistoryGroup)groups.get(visibleGroups[groupPosition])).items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(visibleGroups[groupPosition]);
	}
	
	@Override
	public int getGroupCount() {
		return visibleGroupCount;
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		HistoryGroup group = (HistoryGroup) getGroup(groupPosition);
		// The group object's hashCode is not stable across rebuilds, which agrees with
		// hasStableIds returning false.
		return group.hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		GroupViewHolder holder = null;
		View view = convertView;
		
		// A holder is created only for newly inflated views, so a recycled view must already carry
		// a GroupViewHolder tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_group, null);
			holder = new GroupViewHolder();
			holder.iconView = view.findViewById(R.id.icon);
			NotificationUtils.setVisibilityById(view, isExpanded ? android.R.drawable.arrow_up_float: android.R.drawable.arrow_down_float, null, View.GONE);
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		
		HistoryGroup group = (HistoryGroup)getGroup(groupPosition);
		if (group == null) {
			return view;
		}
		final String packageName = group.packageName;
		if (holder == null) {
			return view;
		}
		// The icon view is retagged with the package name on every bind, including on recycled
		// views.
		holder.iconView.setTag(packageName);
		
		// The divider is hidden under the last visible group and under any expanded group: with
		// three visible groups it is hidden at position 2.
		NotificationUtils.setVisibilityById(view, R.id.line, null, groupPosition == visibleGroupCount - 1 || isExpanded ? View.GONE : View.VISIBLE);
		NotificationUtils.setTextOrGone(view, R.id.date, NotificationUtils.formatTimestamp(3, group.time, activity, null));
		NotificationUtils.setTextOrGone(view, R.id.itemscount, String.format(NotificationUtils.getStringSafe(activity, R.string.itemscount), group.items.size()));
		String appName = group.appName;
		NotificationUtils.setTextOrGone(view, R.id.appname, appName != null && appName.length() > 0 ? group.appName : "-");
		NotificationUtils.setTextOrGone(view, R.id.packagename, packageName);
		NotificationUtils.setTextColors(view, new int[] {R.id.appname}, group.appColor);
		NotificationUtils.setTextColors(view, new int[] {R.id.packagename, R.id.itemscount}, darkTheme ? 0xffd0d0d0 : 0xff606060);
		NotificationUtils.setTextColors(view, new int[] {R.id.widget_item_time}, darkTheme ? 0xff9fc9f1 : 0xff2c92f0);
		NotificationUtils.setTextSizeById(view, R.id.itemscount, textScale * 0.80f);
		NotificationUtils.setTextSizeById(view, R.id.appname, textScale * 1.05f);
		NotificationUtils.setTextSizeById(view, R.id.packagename, textScale);
		NotificationUtils.setTextSizes(view, new int[] {R.id.date}, textScale * 1f);
		view.setOnClickListener(new ExpandCollapseClickListener(isExpanded, parent, groupPosition));
		// Pinned groups get no touch listener, and setting null removes one left on a recycled
		// view.
		if (group.pinned == 0L) {
			view.setOnTouchListener(new TouchListener(view, new TouchAction(this, group, groupPosition, (byte) 2)));
		} else {
			view.setOnTouchListener(null);
		}
		ImageView iconView = holder.iconView;
		if (iconView == null) {
			return view;
		}
		Bitmap icon = group.icon;
		// A cached bitmap is shown at once; otherwise IconLoaderTask loads the group's icon in the
		// background.
		if (icon != null) {
			iconView.setImageBitmap(icon);
			return view;
		}
		IconLoaderTask iconLoadTask = new IconLoaderTask(this, iconView);
		iconLoadTask.execute(new HistoryGroup[] {group});
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; taps reach them through the listeners set in getChildView.
		return false;
	}

}
