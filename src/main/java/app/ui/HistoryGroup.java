package app.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Entries grouped under one key, with an expiry derived from the pinned flag (longdata1).
 */
public final class HistoryGroup {
    public final String packageName;
    public final long pinned;
    public final long expiry;
    public long time;
    public String appName;
    public Bitmap icon;
    public final ArrayList items = new ArrayList();
    public boolean expanded;
    public boolean deleted;
    public int appColor;

    public HistoryGroup(String packageName, long timestamp, long pinned) {
        this.packageName = packageName;
        this.time = timestamp;
        // A pinned group (1) expires 14 days later: 1 adds 1,209,600,000 ms to timestamp.
        this.expiry = timestamp + pinned * 3600L * 24L * 14L * 1000L;
        this.pinned = pinned;
    }
}
