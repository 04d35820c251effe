/*
 * A mutable record filled field by field from a history row. The id is an int and the pin state a
 * long, which TouchAction copies when a row is swiped.
 */
package unnamed;

/**
 * One row of the history table as the grouped history list shows it.
 */
public final class NotificationItem {
    /** The row's _id. */
    public int id;
    public String packageName;
    public String title;
    public String text;
    public String subText;
    public String infoText;
    public String bigText;
    /** Posting time in ms, the date column. */
    public long date;
    /** The app colour, the color column. */
    public int color;
    /** The longdata1 column: 1 when the row is pinned. */
    public long longData;
}
