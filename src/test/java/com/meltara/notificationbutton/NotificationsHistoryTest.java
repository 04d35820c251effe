/*
 * Checks the NotificationsHistory screen against rows written straight into the history table or
 * produced by a live NLService. insert and rows reach the table through NotificationsDbHelper.
 * open stores the screen preferences and starts the activity; tests then read the adapters, click
 * rows, swipe them with synthetic touches, or use the filter, spinner and delete-all controls.
 * showexpanded true gives a flat ListView, false groups rows per app in an ExpandableListView, and
 * rows run newest first. NLService's static intent and notification lists are cleared in setUp
 * because the screen reads them to decide what a row shows and opens.
 */
package com.meltara.notificationbutton;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.ui.NotificationsDbHelper;
import unnamed.IntentEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsHistoryTest {
    private static final String MAIL = "com.example.mail";
    private static final String CHAT = "com.example.chat";

    private Context context;
    private long now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        now = System.currentTimeMillis();
        // Leftovers in these static lists from another test would change what a row shows or what
        // a tap opens.
        NLService.intentEntries = null;
        NLService.notifications = null;
    }

    /** Inserts one history row as the listener writes it and returns its _id. */
    private int insert(String pkg, String app, String title, String text, String bigText, long date, int pinned) {
        SQLiteDatabase db = new NotificationsDbHelper(context).getWritableDatabase();
        // Writes the columns the listener fills; longdata1 carries the pin flag (1 pinned, 0 not),
        // and color is a fixed value no test checks.
        db.execSQL("INSERT INTO notifications (package, appname, title, text, bigtext, date, longdata1, color)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{pkg, app, title, text, bigText, date, pinned, 0xFF3366CC});
        // last_insert_rowid is per connection, so it is read on the same database before closing
        // to get this row's _id.
        Cursor c = db.rawQuery("SELECT last_insert_rowid()", null);
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        db.close();
        return id;
    }

    private int rows(String where) {
        SQLiteDatabase db = new NotificationsDbHelper(context).getReadableDatabase();
        // where is pasted into the SQL as given, so callers pass whole conditions with quoted
        // literals such as "title='Stale'"; null counts every row.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM notifications" + (where == null ? "" : " WHERE " + where), null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private NotificationsHistory open(boolean flat) {
        context.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit()
                .putBoolean("showexpanded", flat).putInt("historylength", 24).commit();
        NotificationsHistory history = Robolectric.buildActivity(NotificationsHistory.class,
                new Intent(context, NotificationsHistory.class).putExtra("BUTTONID", -1)).setup().get();
        // Idling lets work the activity posted to the main looper finish before the test reads the
        // lists.
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void swipe(View row, float distance) {
        long t = SystemClock.uptimeMillis();
        // Presses at the horizontal centre at y 10, moves in two steps to the full distance and
        // releases there; a negative distance swipes left.
        float x = row.getWidth() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + distance / 2, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x + distance, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + distance, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flatListShowsRowsOfTheWindowPinnedFirst() {
        insert(MAIL, "Mail", "Hello", "World", null, now - 60000, 0);
        insert(CHAT, "Chat", "Pinned", "Old but kept", null, now - 48 * 3600000L, 1);
        insert(CHAT, "Chat", "Stale", "Too old", null, now - 48 * 3600000L, 0);

        NotificationsHistory history = open(true);
        ListView list = history.listView;

        // Three rows exist, but the unpinned one from 48 hours back is outside the window, leaving
        // two.
        assertEquals(2, list.getAdapter().getCount());
        // The pinned row comes first although it is 48 hours older than "Hello", so the pin
        // outranks time.
        View pinned = list.getAdapter().getView(0, null, list);
        assertEquals("Pinned", text(pinned, R.id.widget_item_title));
        assertEquals("Chat", text(pinned, R.id.widget_item_appname));
        // The marker a pinned row shows in the slot that otherwise signals a held intent.
        assertEquals("\uD83D\uDCCC", text(pinned, R.id.widget_ispendingintent));
        View recent = list.getAdapter().getView(1, null, list);
        assertEquals("Hello", text(recent, R.id.widget_item_title));
        assertEquals("World", text(recent, R.id.widget_text));
        assertFalse(text(recent, R.id.widget_item_time).isEmpty());
        // the unpinned row older than historylength is pruned from the table
        assertEquals(0, rows("title='Stale'"));
    }

    @Test
    public void groupedListGroupsPerAppWithCountAndExpands() {
        insert(MAIL, "Mail", "One", "a", null, now - 300000, 0);
        insert(MAIL, "Mail", "Two", "b", null, now - 200000, 0);
        insert(CHAT, "Chat", "Three", "c", null, now - 100000, 0);

        NotificationsHistory history = open(false);
        ExpandableListView list = history.expandableList;

        // Two apps give two groups; the two mail rows form one group.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // newest group first
        View chat = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Chat", text(chat, R.id.appname));
        View mail = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        assertEquals("Mail", text(mail, R.id.appname));
        assertEquals(String.format(context.getString(R.string.itemscount), 2), text(mail, R.id.itemscount));
        // Within the mail group the newer "Two" is child 0.
        assertEquals("Two", text(list.getExpandableListAdapter().getChildView(1, 0, false, null, list), R.id.widget_item_title));

        // Clicking the group header expands that group in the list.
        mail.performClick();
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void pinnedAndUnpinnedRowsOfOneAppStayInSeparateGroups() {
        // Hides this package for button 1, whose preferences file is preferences-1; the activity
        // below is opened with BUTTONID 1.
        context.getSharedPreferences("preferences-1", Context.MODE_PRIVATE).edit()
                .putString("withoutpackages", "com.example.aaa").commit();
        context.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit()
                .putBoolean("showexpanded", false).putInt("historylength", 24).commit();
        insert(MAIL, "Mail", "Pinned", "a", null, now - 300000, 1);
        insert("com.example.aaa", "Aaa", "Hidden", "b", null, now - 200000, 0);
        // With the aaa row hidden, mail's pinned and unpinned rows sit next to each other in time,
        // yet they must still form two groups of one child each.
        insert(MAIL, "Mail", "Loose", "c", null, now - 100000, 0);

        NotificationsHistory history = Robolectric.buildActivity(NotificationsHistory.class,
                new Intent(context, NotificationsHistory.class).putExtra("BUTTONID", 1)).setup().get();

        assertEquals(2, history.expandAdapter.getGroupCount());
        assertEquals(1, history.expandAdapter.getChildrenCount(0));
        assertEquals(1, history.expandAdapter.getChildrenCount(1));
    }

    @Test
    public void searchOfTwoLettersFiltersTitleAndTexts() {
        insert(MAIL, "Mail", "Invoice", "due", null, now - 60000, 0);
        insert(CHAT, "Chat", "Lunch", "at noon", "Lunch at noon with Bob", now - 60000, 0);
        NotificationsHistory history = open(true);
        EditText filter = history.findViewById(R.id.widget_filter);

        // One letter leaves both rows listed; filtering starts at two letters.
        filter.setText("b");
        assertEquals(2, history.listView.getAdapter().getCount());
        // "bob" appears only in the chat row's big text, written with a capital B, so big text is
        // searched and case is ignored.
        filter.setText("bob");
        assertEquals(1, history.listView.getAdapter().getCount());
        assertEquals("Lunch", text(history.listView.getAdapter().getView(0, null, history.listView), R.id.widget_item_title));
    }

    @Test
    public void appSpinnerNarrowsTheListToOneApp() {
        insert(MAIL, "Mail", "Invoice", "due", null, now - 60000, 0);
        insert(CHAT, "Chat", "Lunch", "noon", null, now - 50000, 0);
        insert(CHAT, "Chat", "Dinner", "eight", null, now - 40000, 0);
        NotificationsHistory history = open(true);
        Spinner spinner = history.findViewById(R.id.spinner_packages);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // all apps first, then by name: Chat, Mail
        assertEquals(3, spinner.getAdapter().getCount());

        // Calls the listener directly with the arguments a real selection would pass.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);

        assertEquals(MAIL, history.packageFilter);
        assertEquals(1, history.listView.getAdapter().getCount());
        // Once a single app is chosen, its icon is shown beside the spinner.
        assertEquals(View.VISIBLE, history.findViewById(R.id.spinner_appicon).getVisibility());
    }

    private void addMailLauncher() {
        // Registers a launcher activity for the mail package, so a tap with no held intent has an
        // app to start.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = MAIL;
        launcher.activityInfo.name = MAIL + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(MAIL), launcher);
    }

    /** Taps the flat list's row of that title and returns what it started. */
    private static Intent tap(NotificationsHistory history, String title) {
        // Only rows currently laid out as children are searched, and every row with that title is
        // clicked; null comes back if nothing was started.
        for (int i = 0; i < history.listView.getChildCount(); i++) {
            View row = history.listView.getChildAt(i);
            if (title.equals(text(row, R.id.widget_item_title))) {
                row.performClick();
            }
        }
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tapSendsTheHeldIntentOrLaunchesTheAppAndLongPressOpensSmartSelect() {
        addMailLauncher();
        int id = insert(MAIL, "Mail", "Invoice", "due", null, now - 60000, 0);
        // Ties the PendingIntent to the inserted row's _id, the way the listener keeps it.
        NLService.intentEntries = new ArrayList();
        NLService.intentEntries.add(new IntentEntry(id, PendingIntent.getActivity(context, 0,
                new Intent("com.example.mail.OPEN"), PendingIntent.FLAG_IMMUTABLE)));
        NotificationsHistory history = open(true);
        View row = history.listView.getChildAt(0);
        // "»" marks a row that has a held intent.
        assertEquals("»", text(row, R.id.widget_ispendingintent));

        // While the intent is held, the tap sends it, which starts an activity with that action.
        row.performClick();
        assertEquals("com.example.mail.OPEN",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Without the entry, the same row falls back to the mail app's launcher activity
        // registered above.
        NLService.intentEntries.clear();
        row.performClick();
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MAIL, launched.getComponent().getPackageName());

        row.performLongClick();
        Intent select = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SmartSelect.class.getName(), select.getComponent().getClassName());
        // A long press passes the title and text, joined by a newline, to SmartSelect.
        assertEquals("Invoice\ndue", select.getStringExtra("text"));
    }

    @Test
    public void swipeRightDeletesAndSwipeLeftTogglesThePin() {
        insert(MAIL, "Mail", "Invoice", "due", null, now - 60000, 0);
        insert(CHAT, "Chat", "Lunch", "noon", null, now - 50000, 0);
        NotificationsHistory history = open(true);
        // Child 0 is the newer "Lunch" row.
        View row = history.listView.getChildAt(0);

        // Swiping left by 60% of the width pins Lunch; pinned rows stay on top, so Invoice is
        // still child 1.
        swipe(row, -row.getWidth() * 0.6f);
        assertEquals(1, rows("longdata1=1 AND title='Lunch'"));

        // Swiping right by the same length deletes Invoice from both the table and the adapter.
        swipe(history.listView.getChildAt(1), row.getWidth() * 0.6f);
        assertEquals(0, rows("title='Invoice'"));
        assertEquals(1, history.listView.getAdapter().getCount());
    }

    @Test
    public void groupSwipeDeletesTheGroup() {
        insert(MAIL, "Mail", "One", "a", null, now - 300000, 0);
        insert(MAIL, "Mail", "Two", "b", null, now - 200000, 0);
        insert(CHAT, "Chat", "Three", "c", null, now - 100000, 0);
        NotificationsHistory history = open(false);
        // Chat's group is newest and so child 0; mail's group is child 1.
        View mailGroup = history.expandableList.getChildAt(1);

        swipe(mailGroup, mailGroup.getWidth() * 0.6f);

        // Swiping a group header deletes every row of that package.
        assertEquals(0, rows("package='" + MAIL + "'"));
        assertEquals(1, history.expandableList.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void swipeOnAGroupedEntryDeletesOnlyThatEntry() {
        insert(MAIL, "Mail", "One", "a", null, now - 300000, 0);
        insert(MAIL, "Mail", "Two", "b", null, now - 200000, 0);
        NotificationsHistory history = open(false);
        // Mail is the only group; once it is expanded, list child 0 is its header and child 1 its
        // newest entry, "Two".
        history.expandableList.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        View two = history.expandableList.getChildAt(1);

        swipe(two, two.getWidth() * 0.6f);

        assertEquals(0, rows("title='Two'"));
        assertEquals(1, rows("title='One'"));
        // The other entry stays in the group.
        assertEquals(1, history.expandAdapter.getChildrenCount(0));
    }

    @Test
    public void pinToggleInGroupedViewKeepsOpenGroupsOpen() {
        insert(MAIL, "Mail", "One", "a", null, now - 300000, 0);
        insert(MAIL, "Mail", "Two", "b", null, now - 200000, 0);
        insert(CHAT, "Chat", "Three", "c", null, now - 100000, 0);
        NotificationsHistory history = open(false);
        // Groups are chat then mail; expanding mail makes the list children 0 chat, 1 mail, 2
        // "Two" and 3 "One".
        history.expandableList.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        View one = history.expandableList.getChildAt(3);

        // Pinning "One" moves it into a separate pinned mail group, giving three groups.
        swipe(one, -one.getWidth() * 0.6f);

        assertEquals(1, rows("longdata1=1 AND title='One'"));
        assertEquals(3, history.expandAdapter.getGroupCount());
        // Only the unpinned mail group, open before the swipe, is still expanded; chat and the new
        // pinned group stay closed. The package name serves as the assertion message.
        for (int i = 0; i < 3; i++) {
            app.ui.HistoryGroup group = (app.ui.HistoryGroup) history.expandAdapter.getGroup(i);
            assertEquals(group.packageName, group.pinned == 0 && MAIL.equals(group.packageName),
                    history.expandableList.isGroupExpanded(i));
        }
    }

    @Test
    public void deleteAllExplainsOnTapAndDeletesOnLongPress() {
        insert(MAIL, "Mail", "Invoice", "due", null, now - 60000, 0);
        insert(CHAT, "Chat", "Lunch", "noon", null, now - 50000, 1);
        NotificationsHistory history = open(true);
        View deleteAll = history.findViewById(R.id.widget_deleteall);

        // A tap only shows the explanatory toast and deletes nothing.
        deleteAll.performClick();
        assertEquals(context.getString(R.string.longclicktodelete), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(null));

        // A long press deletes every row, the pinned Lunch one included, and the empty view
        // appears.
        deleteAll.performLongClick();
        assertEquals(0, rows(null));
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_history).getVisibility());
    }

    @Test
    public void rowsWrittenAfterDeleteAllOpenTheirOwnIntentOrTheirApp() throws InterruptedException {
        addMailLauncher();
        NLService service = Robolectric.buildService(NLService.class).create().get();
        // Two notifications carrying their own content intents exist before the history is
        // deleted, so later rows must not pick up these intents.
        NLServiceTest.add(service, MAIL, 1, NLServiceTest.builder(context, "Invoice 42", "due").setContentIntent(
                PendingIntent.getActivity(context, 0, new Intent("OPEN_MAIL"), PendingIntent.FLAG_IMMUTABLE)).build());
        NLServiceTest.post(service, CHAT, 2, NLServiceTest.builder(context, "Lunch", "noon").setContentIntent(
                PendingIntent.getActivity(context, 0, new Intent("OPEN_CHAT"), PendingIntent.FLAG_IMMUTABLE)).build());
        // Deleting from the screen empties the table; the rows written next must open only their
        // own intents.
        open(true).findViewById(R.id.widget_deleteall).performLongClick();
        assertEquals(0, rows(null));

        NLServiceTest.add(service, MAIL, 3, NLServiceTest.builder(context, "Invoice 43", "due").setContentIntent(
                PendingIntent.getActivity(context, 0, new Intent("OPEN_MAIL2"), PendingIntent.FLAG_IMMUTABLE)).build());
        // The listener refreshes at most every 500 ms of wall time.
        Thread.sleep(600);
        NLServiceTest.post(service, MAIL, 4, NLServiceTest.builder(context, "Receipt", "paid").build());
        NotificationsHistory history = open(true);

        // The new Invoice row opens its own intent, and Receipt, which has none, launches the mail
        // app.
        assertEquals("OPEN_MAIL2", tap(history, "Invoice 43").getAction());
        assertEquals(MAIL, tap(history, "Receipt").getComponent().getPackageName());
    }

    @Test
    public void emptyHistoryShowsNoHistory() {
        // No rows at all, in the grouped layout.
        NotificationsHistory history = open(false);

        assertEquals(View.VISIBLE, history.findViewById(R.id.no_history).getVisibility());
        // The delete-all control is hidden when there is nothing to delete.
        assertEquals(View.GONE, history.findViewById(R.id.widget_deleteall).getVisibility());
        assertNotNull(((TextView) history.findViewById(R.id.no_history)).getText());
    }
}
