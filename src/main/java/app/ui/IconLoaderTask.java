package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import unnamed.NotificationHistoryAdapter;
import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.R;

import java.lang.ref.WeakReference;

/**
 * A background asynchronous task to load an icon without blocking the UI thread.
 */
public final class IconLoaderTask extends AsyncTask {

    /** The adapter holding the context and the default icon. */
    public final NotificationHistoryAdapter adapter;

    /** The reference to the widget to show the result to. */
    public final WeakReference viewRef;

    /** The widget tag text. */
    public final String tag;

    /** The group header item. */
    public HistoryGroup item;

    /**
     * Instantiates a new icon loader task.
     *
     * @param view the image view to show the icon in
     */
    public IconLoaderTask(NotificationHistoryAdapter adapter, ImageView view) {
        super();
        this.adapter = adapter;
        this.viewRef = new WeakReference(view);
        // The tag is copied now because the view may be recycled for another group before loading
        // ends; onPostExecute compares against this copy. The view must already carry a non-null
        // tag.
        this.tag = view.getTag().toString();
    }

    @Override
    public final Object doInBackground(Object[] params) {
        final NotificationHistoryAdapter adapter = this.adapter;
        final NotificationsHistory context = adapter.activity;

        // create a processed icon for a list header item
        item = ((HistoryGroup[])params)[0];
        // Only the first parameter is used; a group that already holds a bitmap is returned
        // without further work.
        final Bitmap icon = item.icon;
        if(icon != null) {
            return icon;
        }
        Drawable drawable = NotificationUtils.getAppIcon(context, item.packageName);
        if(drawable == null) {
            // The fallback icon is loaded once and kept on the adapter for all later groups.
            if(adapter.defaultIcon == null) {
                adapter.defaultIcon = NotificationUtils.getAppIcon(context, "com.meltara.notificationbutton");
            }

            drawable = adapter.defaultIcon;
        }

        if(drawable != null) {
            // Target size, e.g. textSize 14 × 1.2 × imageSize 2 = 33.6, rounded to 34.
            final float scale = NotificationHistoryAdapter.textScale * 1.2f * adapter.density;
            final Bitmap iconBitmap = NotificationUtils.scaleBitmap(NotificationUtils.drawableToBitmap(drawable), Math.round(scale), true);
            // Cached on the group so the next getGroupView sets it directly instead of starting
            // another task.
            item.icon = iconBitmap;
            return iconBitmap;
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object bitmap) {
        final WeakReference weakView = viewRef;
        if(weakView != null) {

            // get the view and check that is is showing the same icon
            final ImageView view = (ImageView)weakView.get();
            // The result is dropped if the view was collected or now shows a different package.
            if(view != null && view.getTag().toString().equals(tag)) {

                // set the icon bitmap
                if(bitmap == null) {
                    // A null result still replaces the recycled row's old icon with the launcher
                    // foreground drawable.
                    view.setImageResource(R.drawable.ic_launcher_foreground);
                } else {
                    view.setImageBitmap((Bitmap)bitmap);
                }
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
