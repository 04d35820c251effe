package app.ui;

/**
 * Pairs a notification id with its data and a cancelled flag.
 */
public final class NotificationTag {
    public boolean cancelled;
    public NotificationData data;
    public int id;
}
