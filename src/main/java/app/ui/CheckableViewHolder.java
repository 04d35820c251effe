package app.ui;

import android.widget.CheckBox;
import android.widget.TextView;

// Used to display text and a checkbox.
public final class CheckableViewHolder {
	/**
	 * Caches a row's label and checkbox so recycled rows skip lookups.
	 */
	public TextView labelView;
	public CheckBox checkBox;
}
