/*
 * Turns one NotificationData into a ContentValues row and inserts it into the notifications table.
 * If the insert succeeds and the notification has a content intent, it then records that intent in
 * NLService's static list under the new row id. Bitmaps are stored as PNG bytes through toPng, and
 * a null or recycled bitmap leaves its column null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.meltara.notificationbutton.NLService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import app.ui.NotificationData;

/**
 * Writes one entry to the history table through the service's open database (kind 1, the only
 * kind NLService passes), with the columns the history screens read; the row's content intent goes
 * to NLService.intentEntries. keep sets longdata1, which keeps the row from pruning.
 */
public final class EntryUpdater implements Runnable {
    public final NLService service;
    public final NotificationData data;
    public final boolean keep;

    public EntryUpdater(NLService service, NotificationData data, byte kind, boolean keep) {
        this.service = service;
        this.data = data;
        this.keep = keep;
    }

    @Override
    public final void run() {
        SQLiteDatabase database = service.database;
        ContentValues values = new ContentValues();
        values.put("package", data.packageName);
        values.put("appname", data.appName);
        values.put("title", data.title);
        values.put("text", data.text);
        values.put("subtext", data.subText);
        values.put("infotext", data.infoText);
        values.put("bigtext", data.bigText);
        // The pin/close commands find the row by this key and its date.
        values.put("textdata1", data.originalKey);
        values.put("longdata1", keep ? 1 : 0);
        // A colour of 0 falls back to defaultColor, so the column holds 0 only when both are 0.
        values.put("color", data.color == 0 ? data.defaultColor : data.color);
        values.put("date", data.postTime);
        // The notification's own icon is preferred; the app icon is stored only when none is
        // found.
        Bitmap icon = NotificationUtils.getNotificationIcon(service.context, data);
        values.put("icon", toPng(icon != null ? icon : data.appIcon));
        values.put("blobdata1", toPng(data.picture));
        // insert binds every value as a parameter.
        long id = database.insert("notifications", null, values);
        // A deleted row's id comes back; its old intent must not stay with the new row.
        NLService.removeIntentEntry(id);
        // No entry is kept for a failed insert or for a notification without a content intent.
        if (id != -1 && data.contentIntent != null) {
            // The static list is created on the first intent that needs it.
            if (NLService.intentEntries == null) {
                NLService.intentEntries = new ArrayList();
            }
            NLService.intentEntries.add(new IntentEntry(id, data.contentIntent));
        }
    }

    public static byte[] toPng(Bitmap bitmap) {
        // A null or recycled bitmap gives a null column value instead of a failing compress call.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
