package app.ui;

/**
 * Pairs a notification id with its data and a cancelled flag.
 * U name: ItemEntry (its "notification" and A's NotificationEntry "info" = data).
 */
public final class NotificationTag {
    public boolean cancelled;
    public NotificationData data;
    public int id;
    /** Index of data in NLService.notifications when the list was built (U name: index). */
    public int position;
    /** The package is listed to show no custom RemoteViews. */
    public boolean noRemoteViews;
    public boolean collapsed;
    public int type;
}
