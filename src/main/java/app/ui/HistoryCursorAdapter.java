/*
 * Shows rows of the notifications history table in a list. newView inflates a padded row with a
 * dark or light background. bindView reads the row's columns into text views, sizes and colours
 * them, loads the stored icon and picture BLOBs through loadBitmap, starts an IconLoadTask for the
 * app icon, and attaches listeners. The public fields are filled in from outside after
 * construction, and changeCursor keeps count equal to the current cursor's row count.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import unnamed.NotificationUtils;
import unnamed.NotificationButtonWidget;
import unnamed.TouchAction;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.R;

    public final class HistoryCursorAdapter extends CursorAdapter {

    /**
     * Shared by every instance: bindView sizes text from it and IconLoadTask sizes the app icon
     * from it, so changing it affects both.
     */
    public static int textSize = 14;

    public NotificationsHistory history;
    /**
     * Row count of the current cursor, refreshed by changeCursor; it is 0 when the cursor is null.
     */
    public int count;
    public NotificationButtonWidget notifications;
    public SQLiteDatabase database;
    public LayoutInflater inflater;
    /**
     * Fallback app icon, filled lazily by IconLoadTask the first time a package has no icon, then
     * reused.
     */
    public Drawable defaultIcon;

    public MessageHandler clickHandler;
    public boolean dark;
    public int iconSize;

    // ── Image loading ─────────────────────────────────────────────────────────

    /**
     * Loads a BLOB column as a Bitmap (optionally with rounded corners).
     */
    public final Bitmap loadBitmap(long id, String column, boolean round) {
        if (database == null) return null;

        Bitmap result = null;
        Cursor cursor = database.query(
                "notifications",
                new String[]{column},
                "_id=" + id, null, null, null, null
        );

        // Only a single matching row is used; zero rows (an unknown id) skip decoding and return
        // null.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            int idx  = cursor.getColumnIndex(column);
            byte[] blob = (idx >= 0) ? cursor.getBlob(idx) : null;
            if (blob != null)
                result = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            // Pictures (round) get corner radius 10 and keep the border. Icons are square with
            // radius 0, and the shared borderSize is zeroed just for this call, then restored so
            // other users of notifications see the old value. Both are produced at 192 px.
            int radius = round ? 10 : 0;
            int bitmapSize = 192;
            boolean isSquare = !round;
            int savedBorder = notifications.borderSize;
            if (!round) notifications.borderSize = 0;
            result = notifications.createRoundBitmap(result, radius, false, isSquare, bitmapSize);
            notifications.borderSize = savedBorder;
        }

        cursor.close();
        return result;
    }

    // ── CursorAdapter ─────────────────────────────────────────────────────────

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Read all columns from cursor
        String pkg      = NotificationUtils.getStringColumn(cursor, "package");
        String appName   = NotificationUtils.getStringColumn(cursor, "appname");
        int id         = NotificationUtils.getIntColumn(cursor,  "_id");
        int color      = NotificationUtils.getIntColumn(cursor,  "color");
        long date      = NotificationUtils.getLongColumn(cursor,  "date");
        String title   = NotificationUtils.getStringColumn(cursor, "title");
        String text    = NotificationUtils.getStringColumn(cursor, "text");
        String subText  = NotificationUtils.getStringColumn(cursor, "subtext");
        String infoText  = NotificationUtils.getStringColumn(cursor, "infotext");
        String bigText = NotificationUtils.getStringColumn(cursor, "bigtext");
        long pending   = NotificationUtils.getLongColumn(cursor,  "longdata1");

        // Body text uses this size unscaled and the title 1.2 times it, so 14 gives 14 and 16.8.
        int textSizePx = textSize;

        // Text views — hide text when bigtext starts with it
        NotificationUtils.setTextIfChanged(view, R.id.widget_text,     text,    title);
        NotificationUtils.setTextIfChanged(view, R.id.widget_subtext, subText, text);
        NotificationUtils.setTextIfChanged(view, R.id.widget_infotext, infoText,  subText);
        // For example, text "Meeting at 5" with bigtext "Meeting at 5, room 3" hides widget_text,
        // so the sentence appears once.
        if (NotificationUtils.setTextIfChanged(view, R.id.widget_bigtext, bigText, text)) {
            if (text != null && bigText.startsWith(text))
                NotificationUtils.setVisibilityById(view, R.id.widget_text, null, View.GONE);
        }

        NotificationUtils.setTextOrGone(view, R.id.widget_item_title,   title);
        NotificationUtils.setTextOrGone(view, R.id.widget_item_appname, appName);

        NotificationUtils.setTextSizes(view, new int[]{R.id.widget_text, R.id.widget_infotext}, textSizePx * 1.0f);
        NotificationUtils.setTextSizes(view, new int[]{R.id.widget_bigtext, R.id.widget_subtext}, textSizePx * 1.0f);
        NotificationUtils.setTextSizes(view, new int[]{R.id.widget_item_title}, textSizePx * 1.2f);
        NotificationUtils.setTextSizes(view, new int[]{R.id.widget_item_time, R.id.widget_ispendingintent}, textSizePx * 1.0f);

        NotificationUtils.setTextOrGone(view, R.id.widget_item_time, NotificationUtils.formatTimestamp(3, date, history, null));
        NotificationUtils.setTextColors(view, new int[]{R.id.widget_item_appname}, color);
        NotificationUtils.setTextColors(view, new int[]{R.id.widget_item_title}, dark ? 0xFFB1CEFF : 0xFF3879E5);
        NotificationUtils.setTextColors(view, new int[]{R.id.widget_infotext, R.id.widget_bigtext,
                R.id.widget_subtext, R.id.widget_text}, dark ? 0xFFC0C0C0 : 0xFF606060);
        NotificationUtils.setTextColors(view, new int[]{R.id.widget_item_time}, dark ? 0xFF9FC9F1 : 0xFF2C92F0);

        // The marker line shows » when NLService holds an intent for this id and a pin when
        // longdata1 is 1; with both it reads "» · 📌".
        String hasIntent = NLService.hasIntentEntry(id) ? "»" : "";
        String isPinned  = (pending == 1) ? "📌" : "";
        NotificationUtils.setTextOrGone(view, R.id.widget_ispendingintent, NotificationUtils.concatWithSeparatorSafe(hasIntent, isPinned, " · "));
        NotificationUtils.setTextColors(view, new int[]{R.id.widget_ispendingintent}, dark ? 0xFFA515F7 : 0xFF8909D2);

        // Images
        NotificationUtils.setImageBitmapOn(view, R.id.icon,    loadBitmap(id, "icon",      false), false);
        NotificationUtils.setImageBitmapOn(view, R.id.picture, loadBitmap(id, "blobdata1", true),  true);

        // The package is stored as the view's tag before the task starts, because IconLoadTask
        // copies the tag and only sets the icon if the recycled view still carries it.
        ImageView appIcon = view.findViewById(R.id.widget_item_appicon);
        if (appIcon != null) {
            appIcon.setTag(pkg);
            new IconLoadTask(this, appIcon).execute(new String[]{pkg});
        }

        // Listeners are replaced on every bind so they carry this row's id, package and texts
        // rather than those of the row the view last showed.
        view.setOnClickListener(new NotificationClickListener(this, id, pkg, appName));

        view.setOnTouchListener(new TouchListener(view, new TouchAction(this, id, pending)));
        view.setOnLongClickListener(new CopyLongClickListener(this, title, bigText, text, subText, infoText));
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        count = cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public View newView(Context context, Cursor unused, ViewGroup parent) {
        // Inflated without a parent; padding is in dp units scaled by NLService.scale, so
        // scale 3 gives 24 px sides and 12 px top and bottom.
        View view = inflater.inflate(R.layout.item_history_expanded, null);
        int d = NLService.scale;
        view.setPadding(8 * d, 4 * d, 8 * d, 4 * d);
        view.findViewById(R.id.widget_item).setBackgroundResource(
                dark ? R.drawable.background_item_dark : R.drawable.background_item_light);
        return view;
    }

    /**
     * Fields are not set here; inflater must be assigned before newView runs, and notifications
     * before any row with a matching id is bound.
     */
    public HistoryCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }
}
