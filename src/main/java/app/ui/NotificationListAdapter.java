/*
 * Feeds the notification list of the Notifications screen from the store's items, handing each
 * row's building to a NotificationItemAdapter created over the same activity, store and list view.
 * The list is empty whenever NLService reports notifications inactive or the store has no item
 * list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.Notifications;
import com.meltara.notificationbutton.NotificationsListView;

import java.util.ArrayList;

import unnamed.NotificationButtonWidget;
import unnamed.NotificationItemAdapter;

public final class NotificationListAdapter extends BaseAdapter {

    public final NotificationButtonWidget store;
    public final Notifications activity;
    public final ContextMenuListener clickHandler;
    public String selectedKey;
    public boolean showIcons;
    public boolean pendingRefresh;

    public final float density;
    public final NotificationItemAdapter binder;

    public NotificationListAdapter(Notifications notifications, NotificationButtonWidget data, NotificationsListView listView) {
        clickHandler = new ContextMenuListener(0, this);
        store = data;
        activity = notifications;
        LayoutInflater inflater = (LayoutInflater) notifications.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        density = 1.0f;
        binder = new NotificationItemAdapter(notifications, data, listView, this);
    }

    @Override
    public final int getCount() {
        ArrayList entries = store.items;
        if (entries != null && NLService.notificationsActive)
            return entries.size();

        return 0;
    }

    /**
     * Positions carry no item or stable id: getItem returns null and getItemId returns 0.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View recycledView, ViewGroup parent) {
        // The binder takes the recycled view first and the position second.
        return binder.getView(recycledView, position);
    }

}
