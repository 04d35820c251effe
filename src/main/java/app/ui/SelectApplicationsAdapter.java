/*
 * Lists AppEntry items with an icon, label, text and checkbox, optionally narrowed by a filter.
 * When filter is non-empty, filteredIndices holds Integer positions into apps, and both getCount
 * and getItem go through it; otherwise apps is used directly. getView reuses rows through an
 * AppListViewHolder and starts an IconLoadTask on each bind.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.SelectApplications;

import java.util.ArrayList;

// Adapter for app selection list.
public final class SelectApplicationsAdapter extends BaseAdapter {

    public LayoutInflater inflater;

    public ArrayList<AppEntry> apps; // app list model

    public int layoutId;
    public boolean enabled;
    public SelectApplications activity;
    /**
     * Integer indexes into apps, meaningful only while filter is non-empty, so they must be kept
     * in step with apps and filter.
     */
    public ArrayList filteredIndices;
    public String filter;

    @Override
    public int getCount() {
        // For example, a non-empty filter with two matching indices shows 2 rows whatever the size
        // of apps.
        return (NotificationUtils.isEmpty(this.filter) ? this.apps : this.filteredIndices).size();
    }

    @Override
    public Object getItem(int position) {
        final ArrayList list = apps;
        // When filter is empty, use items directly,
        // otherwise use indices from filteredIndices to access correct item.
        if (!NotificationUtils.isEmpty(this.filter))
            return list.get(((Integer)filteredIndices.get(position)));

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View recycledView, ViewGroup parent) {
        AppListViewHolder holder;
        if (recycledView == null) {
            recycledView = this.inflater.inflate(layoutId, null);
            holder = new AppListViewHolder();
            holder.iconView = recycledView.findViewById(R.id.itemImage);
            holder.nameView = recycledView.findViewById(R.id.itemName);
            holder.packageView = recycledView.findViewById(R.id.packageName);
            holder.checkBox = recycledView.findViewById(R.id.isselected);
            recycledView.setTag(holder);
        } else {
            holder = (AppListViewHolder) recycledView.getTag();
        }
        AppEntry item = (AppEntry) getItem(position);
        // Hiding the icon when the recycled row showed another app keeps the old icon off screen
        // until IconLoadTask makes it visible again.
        if (!item.text.equals(holder.iconView.getTag())) {
            holder.iconView.setVisibility(View.INVISIBLE);
        }
        holder.iconView.setTag(item.text);
        // AsyncTask finishes later, that is why we use tag
        // to show correct icon in ImageView.
        if (holder.iconView != null) {
            new IconLoadTask(this, holder.iconView).execute(new AppEntry[]{item});
        }

        // The checkbox mirrors the entry's pinned flag.
        boolean selected = item.pinned;
        holder.checkBox.setChecked(selected);
        final String label = item.label;
        NotificationUtils.setTextOrGone(holder.nameView, -1, label);
        NotificationUtils.setTextOrGone(holder.packageView, -1, item.text);
        return recycledView;
    }

    @Override
    public boolean isEnabled(int position) {
        // One flag enables or disables every row together.
        return this.enabled;
    }
}
