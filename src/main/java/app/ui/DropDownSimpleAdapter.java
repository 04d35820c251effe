/*
 * Wraps SimpleAdapter to show a list of maps, bound to a layout through matching key and view-id
 * arrays, in a drop-down. Each drop-down row is built anew, and every position reports itself
 * selectable.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public final class DropDownSimpleAdapter extends SimpleAdapter {
    // Always inflates a fresh drop-down view instead of reusing one
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, null, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public DropDownSimpleAdapter(Context context, List<Map<String, ?>> items,
                                 int layout, String[] fromKeys, int[] toViews) {
        super(context, items, layout, fromKeys, toViews);
    }
}
