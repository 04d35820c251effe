/*
 * Exercises NLService, a notification listener, by doing what the system would do. Notifications
 * are placed in Robolectric's active list, onNotificationPosted or onNotificationRemoved is called
 * by hand, and the main looper is idled so queued work runs. Results are read from the service's
 * static state, from the history table through NotificationsDbHelper, and from the broadcasts the
 * shadow application recorded. That static state outlives each test, so setUp clears it before
 * building a fresh service. The static add, post and builder helpers are reused by the history
 * tests to feed real listener output into the history screen.
 */
package com.meltara.notificationbutton;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;

import app.ui.ItemComparator;
import app.ui.NotificationData;
import app.ui.NotificationsDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NLService as Android runs it: posted and removed StatusBarNotifications, the history it writes, and
 * the broadcasts its receiver (kind 1) acts on.
 */
@RunWith(RobolectricTestRunner.class)
public class NLServiceTest {
    private Application app;
    private NLService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These static fields survive from one test to the next, so each is reset before a new
        // service is created.
        NLService.notifications = null;
        NLService.intentEntries = null;
        NLService.receiverRegistered = false;
        NLService.lastCleanTime = 0;
        NLService.carModeActive = false;
        service = Robolectric.buildService(NLService.class).create().get();
    }

    /** Adds an active notification, as the system does before it calls onNotificationPosted. */
    static StatusBarNotification add(NLService service, String pkg, int id, Notification notification) {
        // Builds the record with this process's uid and user and the current time as post time;
        // only the shadow's active list learns of it, so no service code runs yet.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, notification,
                UserHandle.getUserHandleForUid(Process.myUid()), null, System.currentTimeMillis());
        ShadowNotificationListenerService shadow = shadowOf(service);
        shadow.addActiveNotification(sbn);
        return sbn;
    }

    static StatusBarNotification post(NLService service, String pkg, int id, Notification notification) {
        StatusBarNotification sbn = add(service, pkg, id, notification);
        // Makes the callback the system would make, then idles the main looper so work the service
        // posted there finishes before the caller asserts.
        service.onNotificationPosted(sbn);
        ShadowLooper.idleMainLooper();
        return sbn;
    }

    static Notification.Builder builder(Context context, String title, String text) {
        // Android requires a small icon on a notification; the "c" channel is only named, never
        // created here.
        return new Notification.Builder(context, "c").setSmallIcon(R.drawable.close_24px)
                .setContentTitle(title).setContentText(text);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private Cursor history(String pkg) {
        SQLiteDatabase db = new NotificationsDbHelper(app).getReadableDatabase();
        // The column order fixes the indexes the tests read: 0 _id, 1 title, 2 text, 3 appname, 4
        // textdata1, 5 longdata1; rows come oldest first by date.
        return db.query("notifications", new String[]{"_id", "title", "text", "appname", "textdata1", "longdata1"},
                "package=?", new String[]{pkg}, null, null, "date");
    }

    @Test
    public void postedNotificationIsListedSortedAndAnnounced() {
        // Only the mail notification is posted, yet the list is rebuilt from all active
        // notifications: the one from this app's own package is left out and the ongoing chat one
        // stays, giving two entries.
        add(service, "com.meltara.notificationbutton", 3, builder(app, "own", "skipped").build());
        add(service, "com.example.chat", 2, builder(app, "Bob", "Hi").setOngoing(true).build());
        post(service, "com.example.mail", 1, builder(app, "Alice", "Lunch?").build());

        assertEquals(2, NLService.notifications.size());
        NotificationData first = NLService.notifications.get(0);
        // Newest first, but a notification that cannot be cleared goes to the end.
        assertEquals("Alice", first.title);
        assertEquals("Lunch?", first.text);
        assertEquals("com.example.mail", first.packageName);
        assertTrue(first.active);
        assertFalse(NLService.notifications.get(1).clearable);
        assertTrue(broadcasts().contains("notificationbutton.updatenotifications"));
    }

    @Test
    public void pinnedSortsAboveOngoingInBothTimeOrders() {
        // The pinned item is older (1000) than the ongoing one (2000), so it can lead in both time
        // orders only if the pin outranks time.
        NotificationData pinned = new NotificationData();
        pinned.pinned = true;
        pinned.clearable = true;
        pinned.time = 1000;
        NotificationData ongoing = new NotificationData();
        ongoing.ongoing = true;
        ongoing.time = 2000;
        NLService.pinnedTop = true;
        for (boolean olderFirst : new boolean[]{false, true}) {
            NLService.olderFirst = olderFirst;
            List<NotificationData> list = new ArrayList<>(List.of(ongoing, pinned));
            Collections.sort(list, new ItemComparator(1));
            assertEquals("olderFirst " + olderFirst, pinned, list.get(0));
        }
        // Restores the default so later tests sort newest first.
        NLService.olderFirst = false;
    }

    @Test
    public void removedNotificationLeavesTheListUnlessPinned() throws Exception {
        StatusBarNotification a = add(service, "com.example.a", 1, builder(app, "A", "a").build());
        StatusBarNotification b = post(service, "com.example.b", 2, builder(app, "B", "b").build());
        // Marks the posted entry pinned in the live list; this is what keeps it after its
        // notification is gone.
        NLService.findByKey(b.getKey()).pinned = true;

        // Removes both from the shadow's active list, so the next rebuild finds no active
        // notifications.
        service.cancelNotification(a.getKey());
        service.cancelNotification(b.getKey());
        // A removal within 500 ms of the last refresh is handled by a delayed one.
        Thread.sleep(600);
        service.onNotificationRemoved(a);
        // Runs the looper a further second so that a refresh the removal delayed still executes
        // before the assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The unpinned A is dropped, while the pinned B stays although it is no longer active.
        assertEquals(1, NLService.notifications.size());
        assertEquals("B", NLService.notifications.get(0).title);
    }

    @Test
    public void newEntryIsWrittenToHistoryWithItsIntent() {
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(app, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        StatusBarNotification sbn = post(service, "com.example.mail", 1, builder(app, "Alice", "Lunch?").setContentIntent(open).build());

        try (Cursor cursor = history("com.example.mail")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Alice", cursor.getString(1));
            assertEquals("Lunch?", cursor.getString(2));
            // textdata1 stores the notification key, and longdata1 0 marks the row unpinned.
            assertEquals(sbn.getKey(), cursor.getString(4));
            assertEquals(0, cursor.getLong(5));
            // The row's _id is the handle under which the service keeps the content intent, so the
            // lookup returns the same PendingIntent the notification carried.
            assertEquals(open, NLService.getIntentById(cursor.getInt(0)));
        }
    }

    @Test
    public void hiddenHistoryWritesNothing() {
        // commit writes synchronously, so the service sees the setting on the next post.
        app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit().putBoolean("hidenotificationshistory", true).commit();
        post(service, "com.example.mail", 1, builder(app, "Alice", "Lunch?").build());

        // The live list still gets the entry; only the history write is skipped.
        assertEquals(1, NLService.notifications.size());
        try (Cursor cursor = history("com.example.mail")) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void oldHistoryIsPrunedButKeptRowsStay() {
        SQLiteDatabase db = new NotificationsDbHelper(app).getWritableDatabase();
        // Both rows are dated three hours back and differ only in longdata1, 0 or 1.
        long old = System.currentTimeMillis() - 3 * 3600000L;
        for (int keep = 0; keep < 2; keep++) {
            ContentValues row = new ContentValues();
            row.put("package", "com.example.old");
            row.put("date", old);
            row.put("longdata1", keep);
            db.insert("notifications", null, row);
        }
        db.close();

        // Any post gives the service the chance to prune: the old row with longdata1 0 goes and
        // the one with 1 stays.
        post(service, "com.example.mail", 1, builder(app, "Alice", "Lunch?").build());

        try (Cursor cursor = history("com.example.old")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(1, cursor.getLong(5));
        }
    }

    @Test
    public void cancelCommandCancelsTheNotificationAndItsOrphanedSummary() {
        // Child and summary share group "g"; only the summary is delivered through
        // onNotificationPosted.
        StatusBarNotification child = add(service, "com.example.chat", 1,
                builder(app, "Bob", "Hi").setGroup("g").build());
        StatusBarNotification summary = post(service, "com.example.chat", 2,
                builder(app, "Chat", "1 new").setGroup("g").setGroupSummary(true).build());

        // The listener's receiver reads the command and key from extras; cancelling the child
        // leaves the summary with no children, so it is cancelled too and the active list ends
        // empty.
        app.sendBroadcast(new Intent("com.meltara.notificationbutton.NOTIFICATION_LISTENER")
                .putExtra("command", "com.meltara.notificationbutton.cancelnotification")
                .putExtra("KEY", child.getKey()));
        ShadowLooper.idleMainLooper();

        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void carModeFollowsTheChosenBluetoothDevice() {
        // Only this address counts as the car; the other device shows that a connection from any
        // other address leaves car mode off.
        NLService.carModeSet = Collections.singleton("00:11:22:33:44:55");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        ShadowLooper.idleMainLooper();
        assertFalse(NLService.carModeActive);

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertTrue(NLService.carModeActive);
        // Entering car mode also broadcasts updatebuttons.
        assertTrue(broadcasts().contains("notificationbutton.updatebuttons"));

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        assertFalse(NLService.carModeActive);
    }
}
