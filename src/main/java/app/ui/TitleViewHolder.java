/*
 * Bare holder with one public TextView field and no behaviour of its own.
 */
package app.ui;

import android.widget.TextView;

/**
 * Caches the title of a plain-string row of SelectableItemAdapter.
 */
public final class TitleViewHolder {
	public TextView title;
}
