package app.ui;

import android.widget.TextView;

/**
 * The view holder class for a media queue item.
 */
public final class ItemViewHolder {
    /**
     * Filled once per inflated row; a field stays null when the layout lacks that id.
     */
    public TextView title;
    public TextView description;
}
