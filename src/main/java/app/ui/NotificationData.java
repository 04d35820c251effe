package app.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.Spanned;
import android.widget.RemoteViews;

/**
 * Plain field holder for one notification's values; nothing is validated here, so fields left
 * unset stay null, false or zero.
 */
public final class NotificationData {
    public PendingIntent contentIntent;
    public Notification.Action[] actions;
    public Notification.Action[] extraActions;
    public boolean showsWhen;
    public boolean usesChronometer;
    public boolean isCountdown;
    public boolean isSilent;
    public boolean isOngoing;
    public int priority;
    public String category;
    public String group;
    public boolean isGroupSummary;
    public String sortKey;
    public int visibility;
    public int color;
    public boolean isProgress;
    public boolean isIndeterminate;
    public int accentColor;
    public boolean isReply;
    public int flags;
    public String channelId;
    public int defaults;
    public String sound;
    public boolean isVibrating;
    public boolean isLights;
    public String ticker;
    public int badgeIcon;
    public String subText;
    public boolean isTimestampShown;
    public String text;
    public String title;
    public String bigText;
    public String infoText;
    public Bitmap largeIcon;
    public Bitmap bigPicture;
    public long postTime;
    public Bitmap smallIcon;
    public boolean isClearable;
    public Spanned styledText;
    public long timeoutMillis;
    public Parcelable[] parcelables;
    public String shortcutId;
    public boolean isFullScreen;
    public boolean isExpanded;
    public long lastUpdated;
    public RemoteViews contentView;
    public RemoteViews bigContentView;
    public boolean isLocalOnly;
    public long firstSeen;
    /**
     * The Notification object itself is kept alongside the separate fields.
     */
    public Notification notification;
    public Object extraObject;
}
