/*
 * Shows each entry of items, cast to String, as the itemword text of an item_smartselect row,
 * reusing recycled rows. items must be set and hold only Strings before the list asks for views.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.R;

import java.util.ArrayList;

// Used to display words in an ArrayList.
public final class WordListAdapter extends BaseAdapter {
	public ArrayList items;
	public LayoutInflater inflater;

	@Override
	public int getCount() {
		return this.items.size();
	}

	/**
	 * No item or id lookup is provided.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View recycledView, ViewGroup parent) {
		if (recycledView == null)
			recycledView = inflater.inflate(R.layout.item_smartselect, null);
		NotificationUtils.setTextOrGone(recycledView, R.id.itemword, (String) items.get(position));
		return recycledView;
	}
}
