/*
 * Expands or collapses one group of an expandable list when clicked. collapse, fixed at
 * construction, picks the direction; expanding is animated. list is cast to ExpandableListView on
 * every click, so it must be one.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

public final class ExpandCollapseClickListener implements View.OnClickListener {

    public final boolean collapse;
    public final ViewGroup list;
    public final int groupPosition;

    public ExpandCollapseClickListener(boolean collapse, ViewGroup list, int groupPosition) {
        super();
        this.collapse = collapse;
        this.list = list;
        this.groupPosition = groupPosition;
    }

    @Override
    public final void onClick(View v) {
        if (collapse) {
            ((ExpandableListView)list).collapseGroup(groupPosition);
        } else {
            ((ExpandableListView)list).expandGroup(groupPosition, true);
        }
    }
}
