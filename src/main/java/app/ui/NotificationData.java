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
    public boolean showWhen;
    public boolean usesChronometer;
    public boolean media;
    public boolean isSilent;
    public boolean ongoing;
    public boolean priority;
    public String category;
    public String group;
    public boolean groupSummary;
    public String sortKey;
    public int visibility;
    public int color;
    public boolean isProgress;
    public boolean indeterminate;
    public int secondaryColor;
    public boolean isReply;
    public int flags;
    public String channelId;
    public int defaults;
    public String sound;
    public boolean isVibrating;
    public boolean isLights;
    public String ticker;
    /** Progress maximum (or media duration in seconds); positionSeconds is read against it. */
    public int durationSeconds;
    public String subText;
    public boolean isTimestampShown;
    public String text;
    public String title;
    public String bigText;
    public String infoText;
    public Bitmap largeIcon;
    public Bitmap picture;
    public long postTime;
    public Bitmap appIcon;
    public boolean clearable;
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

    // NLService writes these; the lists, buttons and receivers read them.
    /** StatusBarNotification key; a pinned entry gets the pin time appended. */
    public String key;
    /** The key as posted, kept when key changes; history rows carry it in textdata1. */
    public String originalKey;
    public String packageName;
    public String groupKey;
    public String appName;
    /** "Next: ..." line of a media session's queue. */
    public String mediaText;
    /** "|"-joined "BUTTON<id>X" tags of the buttons that keep this entry. */
    public String buttonTags;
    public boolean hasContentIntent;
    public boolean hasMessages;
    public boolean hasActions;
    public boolean autoCancel;
    public boolean useBackgroundColor;
    /** No text, info text, big text or sub text. */
    public boolean emptyContent;
    /** Still among the active notifications at the last refresh. */
    public boolean active;
    public boolean pinned;
    public boolean important;
    public boolean grouped;
    public boolean forceShow;
    public boolean alerted;
    public boolean seen;
    public boolean read;
    public boolean hidden;
    public long when;
    /** The time shown and sorted on: the notification's own time when shown, else the post time. */
    public long time;
    public long seenTime;
    public long alertTime;
    /** PlaybackState state of a media session. */
    public int playbackState;
    /** Transport actions at the start of actions; the session's custom actions follow. */
    public int mediaActionCount;
    /** Progress (or media position in seconds), read against durationSeconds. */
    public int positionSeconds;
    /** Average colour of the app icon, used where color is 0. */
    public int defaultColor;
    /** EXTRA_LARGE_ICON(_BIG): a Bitmap or an Icon. */
    public Object largeIconRaw;
    public Parcelable[] messages;
    /** Cached rendering, dropped by NLService.clearNotificationCaches. */
    public Object cache;
}
