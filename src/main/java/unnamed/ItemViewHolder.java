/*
 * A plain mutable holder: every field is public and is filled by the adapter after a row is
 * inflated, so a later bind reads the cached views instead of searching the view tree again.
 * Nothing here checks that a field was set, and any field not filled stays null.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.notificationbutton.ItemRelativeLayout;
import com.meltara.notificationbutton.MyProgressBar;
import com.meltara.notificationbutton.SquareImageView;

import app.ui.RoundedBackgroundDrawable;

/**
 * The views of one item_notification row, looked up once by NotificationItemAdapter and kept in
 * the row's tag for its later binds.
 */
public final class ItemViewHolder {
    public View itemView;
    public ItemRelativeLayout widget;
    /**
     * The row's background drawable, kept next to its views so each bind reaches it directly.
     */
    public RoundedBackgroundDrawable background;
    public TextView text;
    public TextView infoText;
    public TextView subText;
    public TextView bigText;
    public TextView titleView;
    public TextView timeView;
    public TextView appName;
    public TextView mediaLeft;
    public TextView mediaRight;
    public TextView mediaNext;
    public SquareImageView picture;
    public SquareImageView image;
    public SquareImageView appIconSmall;
    public SquareImageView smallIconLeft;
    public SquareImageView smallIconRight;
    public View titleSection;
    public View closeSpace;
    public MyProgressBar progressBar;
    public LinearLayout contentView;
    public View line2;
    public ViewGroup oneRow;
    /**
     * Action button slots and the dividers before them, inflated on first use and reused.
     */
    public ViewGroup[] buttonViews;
    /**
     * Indexed like buttonViews: entry i is the divider placed before button slot i.
     */
    public ViewGroup[] dividerViews;
}
