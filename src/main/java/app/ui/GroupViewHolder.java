/*
 * Mutable holder keeping one list row's ImageView reference; it has no logic.
 */
package app.ui;

import android.widget.ImageView;

public final class GroupViewHolder {
    public ImageView iconView;
}
