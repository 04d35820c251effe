/*
 * Loads an app icon off the UI thread and puts it into an ImageView only if that view still shows
 * the same item. The constructor chosen fixes mode: 0 for SelectApplicationsAdapter rows, which
 * returns a Drawable, and 1 for HistoryCursorAdapter rows, which returns a scaled Bitmap with a
 * fallback icon. The view's tag is copied at construction and compared again in onPostExecute, so
 * a recycled row never receives another row's icon.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.SelectApplications;

import java.lang.ref.WeakReference;

public final class IconLoadTask extends AsyncTask<Object, Void, Object> {
	/**
	 * Weak so that a pending task does not keep a discarded row's view alive.
	 */
	public final WeakReference<ImageView> viewRef;

	public final String tag;
	public final BaseAdapter adapter;
	public final int mode;

	public IconLoadTask(SelectApplicationsAdapter adapter, ImageView imageView) {
		super();
		this.mode = 0;
		this.adapter = adapter;
		this.viewRef = new WeakReference<>(imageView);
		// The view must already carry a tag; callers set it right before constructing the task.
		this.tag = imageView.getTag().toString();
	}

	public IconLoadTask(HistoryCursorAdapter adapter, ImageView imageView) {
		super();
		this.mode = 1;
		this.adapter = adapter;
		this.viewRef = new WeakReference<>(imageView);
		this.tag = imageView.getTag().toString();
	}

	@Override
	public final Object doInBackground(Object[] params) {
		switch (this.mode) {
			case 0: {
				// Mode 0 expects a AppEntry array and mode 1 a String array; any other array
				// throws ClassCastException.
				AppEntry itemModel = ((AppEntry[]) params)[0];
				SelectApplications activity = ((SelectApplicationsAdapter) this.adapter).activity;
				return NotificationUtils.getAppIcon(activity, itemModel.text);
			}
			case 1: {
				String packageName = ((String[]) params)[0];
				HistoryCursorAdapter hostAdapter = (HistoryCursorAdapter) this.adapter;

				NotificationsHistory ctx = hostAdapter.history;

				Drawable appIcon = NotificationUtils.getAppIcon(ctx, packageName);
				if (appIcon == null) {
					// When the package has no icon, the app's own icon is fetched once and cached
					// on the adapter for later rows.
					if (hostAdapter.defaultIcon == null)
						hostAdapter.defaultIcon = NotificationUtils.getAppIcon(ctx, "com.meltara.notificationbutton");
					appIcon = hostAdapter.defaultIcon;
				}
				if (appIcon == null) return null;
				Bitmap iconBitmap = NotificationUtils.drawableToBitmap(appIcon);
				// For example, textSize 14 and iconSize 2 give round(16.8 × 2) = 34 px.
				int sizePx = Math.round((1.2f * HistoryCursorAdapter.textSize) * hostAdapter.iconSize);
				return NotificationUtils.scaleBitmap(iconBitmap, sizePx, true);
			}
			default:
				return null;
		}
	}

	@Override
	public final void onPostExecute(Object object) {
		switch (this.mode) {
			case 0: {
				Drawable resolvedIcon = (Drawable) object;
				if (this.viewRef != null) {
					ImageView imageView = this.viewRef.get();
					if (imageView != null) {
						// Visibility is restored here because SelectApplicationsAdapter hides the
						// icon when the row switches to another app; in either mode a null result
						// shows the launcher foreground instead.
						if (imageView.getTag().toString().equals(this.tag)) {
							if (resolvedIcon != null)
								imageView.setImageDrawable(resolvedIcon);
							else
								imageView.setImageResource(R.drawable.ic_launcher_foreground);
							imageView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			}
			case 1: {
				Bitmap result = (Bitmap) object;
				if (this.viewRef == null) return;
				ImageView imageView = this.viewRef.get();
				if (imageView == null) return;
				if (imageView.getTag().toString().equals(this.tag)) {
					if (result == null)
						imageView.setImageResource(R.drawable.ic_launcher_foreground);
					else
						imageView.setImageBitmap(result);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
