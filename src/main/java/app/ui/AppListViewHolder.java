/*
 * Holds the views of one app-selection row so getView finds them once.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class AppListViewHolder {
	public ImageView iconView;
	public TextView nameView;
	public TextView packageView;
	public CheckBox checkBox;
}
