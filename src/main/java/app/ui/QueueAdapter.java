/*
 * Binds media session queue items into list rows, reusing each row's ItemViewHolder and marking
 * the row at selected in bold with highlightColor. There is no constructor, so items, inflater,
 * layoutRes and both colours must be assigned before the list asks for rows. Every row shares one
 * clickListener, which can tell rows apart by the view id set to the position.
 */
package app.ui;

import android.graphics.Typeface;
import android.media.MediaDescription;
import android.media.session.MediaSession;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.colorpicker.ViewClickListener;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.R;

import java.util.List;

/**
 * Adapter to populate the list items for the media queue.
 */
public final class QueueAdapter extends BaseAdapter {

    // item click listener
    public View.OnClickListener clickListener;

    // the media queue items
    public List items;
    public int layoutRes;
    /**
     * Position of the highlighted row; a value matching no position highlights nothing.
     */
    public int selected;
    public LayoutInflater inflater;
    /** Text colour of the rows, and of the selected (playing) row's title. */
    public int textColor;
    public int highlightColor;

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they change when the queue is reordered.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        final ItemViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            holder = new ItemViewHolder();
            holder.title = convertView.findViewById(R.id.itemTitle);
            holder.description = convertView.findViewById(R.id.itemDescription);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder)convertView.getTag();
        }
        // Set on every bind because a recycled view may have held another position.
        convertView.setId(position);
        convertView.setOnClickListener(clickListener);

        final MediaDescription description = ((MediaSession.QueueItem)items.get(position)).getDescription();
        if(description != null) {
            final TextView titleView = holder.title;
            // A null typeface resets a reused title from bold back to the default.
            final Typeface typeface = selected == position ? Typeface.DEFAULT_BOLD : null;
            if(titleView != null) {
                titleView.setTypeface(typeface);
                titleView.setTextColor(selected == position ? highlightColor : textColor);
            }
            if(holder.description != null) {
                holder.description.setTextColor(textColor);
            }
            CharSequence title = description.getTitle();
            // Title and subtitle are turned into plain strings, or null when absent, and passed on
            // with GONE as the visibility argument.
            NotificationUtils.setTextOrVisibility(holder.title, -1, title == null ? null : title.toString(), View.GONE);
            CharSequence subtitle = description.getSubtitle();
            NotificationUtils.setTextOrVisibility(holder.description, -1, subtitle == null ? null : subtitle.toString(), View.GONE);
        }
        return convertView;
    }
}
