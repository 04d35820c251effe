/*
 * Cache of one row's child views, with no logic. Every field is public and stays null until the
 * code that builds the row assigns it. Rebinding a recycled row then goes through these fields
 * instead of searching the view tree again.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltara.notificationbutton.ItemRelativeLayout;
import com.meltara.notificationbutton.MyProgressBar;

/**
 * Holds one notification row's child views, looked up once and reused when the row is recycled.
 */
public final class NotificationViewHolder {
	public View rootView;
	public ImageView iconView;
	public TextView titleView;
	public TextView subtitleView;
	public TextView subTextView;
	public TextView infoTextView;
	public TextView bigTextView;
	public TextView timeView;
	public TextView pendingView;
	public ImageView pictureView;
	public ImageView appIconView;
	public TextView appNameView;
	public View divider;
	/**
	 * The row's drawable is kept so its colours and pressed state can be changed without creating
	 * a new one.
	 */
	public RoundedBackgroundDrawable background;
	public ItemRelativeLayout itemLayout;
	public View spacer;
	/**
	 * Neither array is allocated here, so their length and contents are set by whoever fills the
	 * holder.
	 */
	public ViewGroup[] leftPanels;
	public ViewGroup[] rightPanels;
	public ImageView removeIcon;
	public ImageView expandIcon;
	public LinearLayout actionLayout;
	public LinearLayout extraLayout;
	public TextView countView;
	public View footer;
	public MyProgressBar progressBar;
	/**
	 * Paired with progressBar in the same holder so a row can show a progress bar with a text
	 * beside it.
	 */
	public TextView durationView;
}
