package app.ui;

/**
 * Pairs a notification id with its data and a cancelled flag.
 */
public final class NotificationTag {
    public boolean cancelled;
    public NotificationData data;
    public int id;
    /** Index of data in NLService.notifications when the list was built. */
    public int position;
    /** The package is listed to show no custom RemoteViews. */
    public boolean noRemoteViews;
    public boolean collapsed;
    public int type;
}
