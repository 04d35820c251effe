package app.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Entries grouped under one key, with an expiry derived from the count limit.
 */
public final class HistoryGroup {
    public final String key;
    public final long periodCount;
    public final long expiry;
    public long time;
    public String title;
    public Bitmap icon;
    public final ArrayList children = new ArrayList();
    public boolean isRead;
    public boolean isPinned;
    public int priority;

    public HistoryGroup(String packageName, long timestamp, long countLimit) {
        this.key = packageName;
        this.time = timestamp;
        // Each unit of countLimit adds 14 days: 1 adds 1,209,600,000 ms to timestamp.
        this.expiry = timestamp + countLimit * 3600L * 24L * 14L * 1000L;
        this.periodCount = countLimit;
    }
}
