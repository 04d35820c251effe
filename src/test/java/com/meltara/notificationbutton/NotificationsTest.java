/*
 * Opens the Notifications window through Robolectric's activity lifecycle over entries that
 * NLService.createEntry builds from real StatusBarNotification objects. It then drives rows,
 * buttons, swipes, pulls, a pinch and the media bar, and checks what the window starts and
 * broadcasts and whether it finishes. setUp empties NLService's static list, marks the listener
 * active and the button service running, and writes per-button preferences. Closing a row is
 * observed as a broadcast with the CANCEL action carrying the entry's KEY. idle() advances the
 * main looper by a full second so animations and delayed work settle before the asserts.
 */
package com.meltara.notificationbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.app.RemoteInput;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.settings.AppSettings;
import app.ui.NotificationData;

/** The Notifications window run as Android starts it, over real posted notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final String PKG_A = "com.example.a";
    private static final String PKG_B = "com.example.b";
    /**
     * Action the window broadcasts to ask the listener to cancel a notification, with the key in
     * the KEY extra.
     */
    private static final String CANCEL = "com.meltara.notificationbutton.NOTIFICATION_LISTENER";

    private Application app;
    private ActivityController<Notifications> controller;
    /**
     * Raised on every post, so each content PendingIntent gets its own request code.
     */
    private int requestCode;

    @Before
    public void setUp() {
        // Activities get a display-bound context, as on a device (Notifications reads getDisplay()).
        System.setProperty("robolectric.createActivityContexts", "true");
        app = RuntimeEnvironment.getApplication();
        // Static list that post() fills; starting it empty keeps earlier tests' rows out.
        NLService.notifications = new ArrayList<>();
        NLService.notificationsActive = true;
        NLService.lastRefreshTime = 1;
        // keepPinned is off by default, and the pin test switches it on.
        NLService.keepPinned = false;
        NotificationsService.serviceRunning = true;
        // Button 0 lists every app, button 1 only PKG_B; both show close and pin buttons.
        app.getSharedPreferences("preferences-0", Context.MODE_PRIVATE).edit()
                .putBoolean("hideclosebutton", false).putBoolean("hidepinbutton", false).commit();
        app.getSharedPreferences("preferences-1", Context.MODE_PRIVATE).edit()
                .putString("packages", PKG_B).commit();
        app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit()
                .putString("buttons", "0;1").commit();
    }

    /** Posts a notification through NLService.createEntry, as the listener service does. */
    private NotificationData post(String pkg, int id, String title, Notification.Action... actions) {
        // The content intent opens an activity with action test.OPEN_ plus the title, which the
        // tap test looks for; auto-cancel makes opening also cancel the row.
        PendingIntent content = PendingIntent.getActivity(app, ++requestCode,
                new Intent("test.OPEN_" + title), PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(app, "test")
                .setSmallIcon(R.drawable.close_24px)
                .setContentTitle(title)
                .setContentText("Text of " + title)
                .setContentIntent(content)
                .setAutoCancel(true)
                .setActions(actions)
                .build();
        // Uses this user and the current time, then the same conversion the listener uses; the
        // entry is appended to the list.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
        NotificationData data = NLService.createEntry(app, sbn);
        NLService.notifications.add(data);
        return data;
    }

    /**
     * setup() runs create, start and resume and makes the activity visible; idling lets the list
     * fill.
     */
    private Notifications open(int buttonId) {
        Intent intent = new Intent(app, Notifications.class).putExtra("BUTTONID", buttonId);
        controller = Robolectric.buildActivity(Notifications.class, intent).setup();
        idle();
        return controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A ListView creates children only on layout, so it is measured and laid out at 1000x2000 px
     * before a row is taken; index counts visible children.
     */
    private View row(Notifications activity, int index) {
        activity.listView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        activity.listView.layout(0, 0, 1000, 2000);
        return activity.listView.getChildAt(index);
    }

    /**
     * Keys of every cancel broadcast so far, in order; a key sent twice appears twice.
     */
    private List<String> cancelledKeys() {
        List<String> keys = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (CANCEL.equals(i.getAction())) keys.add(i.getStringExtra("KEY"));
        }
        return keys;
    }

    @Test
    public void opensWithTheButtonsEntries() {
        post(PKG_A, 1, "Alpha");
        NotificationData b = post(PKG_B, 2, "Beta");

        // Button 1 lists only PKG_B, so just Beta's row shows, and its row view's tag is an Intent
        // carrying Beta's key.
        Notifications activity = open(1);

        assertEquals(1, activity.listView.getAdapter().getCount());
        View row = row(activity, 0);
        Intent tag = (Intent) row.findViewById(R.id.widget).getTag();
        assertEquals(b.key, tag.getStringExtra("KEY"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget_buttons).getVisibility());
    }

    @Test
    public void arrowSwitchesToTheNextButton() {
        post(PKG_A, 1, "Alpha");
        post(PKG_B, 2, "Beta");
        controller = Robolectric.buildActivity(Notifications.class,
                new Intent(app, Notifications.class).putExtra("BUTTONID", 0)).setup();
        idle();
        Notifications activity = controller.get();
        assertEquals(2, activity.listView.getAdapter().getCount());

        // The right arrow moves to the next button in the 0;1 list and reloads its rows.
        activity.findViewById(R.id.widget_right).performClick();
        idle();

        assertEquals(1, activity.buttonId);
        assertEquals(1, activity.listView.getAdapter().getCount());

        // A second start for another button arrives in onNewIntent and switches back.
        controller.newIntent(new Intent(app, Notifications.class).putExtra("BUTTONID", 0));
        idle();
        assertEquals(0, activity.buttonId);
        assertEquals(2, activity.listView.getAdapter().getCount());
    }

    @Test
    public void tappingARowOpensItAndClosesTheWindow() {
        NotificationData a = post(PKG_A, 1, "Alpha");
        Notifications activity = open(0);

        View item = row(activity, 0).findViewById(R.id.widget);
        long t = SystemClock.uptimeMillis();
        // Down and up at one point 80 ms apart read as a tap rather than a swipe.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 500, 50, 0));
        idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("test.OPEN_Alpha", started.getAction());
        // One tap opens the notification once.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Auto-cancel makes the tap also cancel the row's key, and the window finishes after
        // opening.
        assertTrue(cancelledKeys().contains(a.key));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeAndPinButtonsCancelTheRow() {
        NLService.keepPinned = true;
        NotificationData a = post(PKG_A, 1, "Alpha");
        NotificationData b = post(PKG_B, 2, "Beta");
        // Beta's key is saved before pinning, because pinning gives an entry a new key while the
        // cancel broadcast carries the old one.
        String keyB = b.key;
        Notifications activity = open(0);

        // Rows follow posting order here, so row 0 is Alpha and row 1 is Beta.
        row(activity, 0).findViewById(R.id.widget_closeitem).performClick();
        row(activity, 1).findViewById(R.id.widget_pinneditem).performClick();
        idle();

        assertTrue(cancelledKeys().contains(a.key));
        // Alpha was only closed, so it is not pinned.
        assertFalse(a.pinned);
        // A pinned row leaves the status bar but stays listed, pinned.
        assertTrue(cancelledKeys().contains(keyB));
        assertTrue(b.pinned);
    }

    @Test
    public void swipingARowAwayCancelsIt() {
        String key = post(PKG_A, 1, "Alpha").key;
        Notifications activity = open(0);
        View item = row(activity, 0).findViewById(R.id.widget);

        long t = SystemClock.uptimeMillis();
        // Moving from x 500 to 20 drags the row 480 px left within 150 ms, far enough to swipe it
        // away.
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 50, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 50, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 50, 0));
        idle();

        assertTrue(cancelledKeys().contains(key));
    }

    @Test
    public void actionButtonSendsTheActionsIntent() {
        PendingIntent reply = PendingIntent.getBroadcast(app, 99, new Intent("test.MARK_READ"), PendingIntent.FLAG_IMMUTABLE);
        post(PKG_A, 1, "Alpha", new Notification.Action.Builder(null, "Mark read", reply).build());
        Notifications activity = open(0);

        // widget_onerow holds the row's action buttons in action order, so child 0 is Mark read.
        ViewGroup buttons = row(activity, 0).findViewById(R.id.widget_onerow);
        buttons.getChildAt(0).performClick();
        idle();

        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent |= "test.MARK_READ".equals(i.getAction());
        assertTrue(sent);
    }

    @Test
    public void replyActionButtonOpensTheReplyWindowForThatAction() {
        // Reply targets are FLAG_MUTABLE because the typed text is filled into the intent when it
        // is sent.
        PendingIntent target = PendingIntent.getBroadcast(app, 98, new Intent("test.REPLY"), PendingIntent.FLAG_MUTABLE);
        post(PKG_A, 1, "Alpha",
                new Notification.Action.Builder(null, "Reply", target)
                        .addRemoteInput(new RemoteInput.Builder("reply").setLabel("Answer").build()).build(),
                new Notification.Action.Builder(null, "Note", target)
                        .addRemoteInput(new RemoteInput.Builder("note").setLabel("Note").build()).build());
        Notifications activity = open(0);

        ViewGroup buttons = row(activity, 0).findViewById(R.id.widget_onerow);
        buttons.getChildAt(0).performClick();
        idle();

        // Actions with a RemoteInput open ReplyText instead of sending. ACTION is the action's
        // index and OK the label of its RemoteInput, so the first action gives Answer, not Note.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReplyText.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("ACTION", -1));
        assertEquals("Answer", started.getCharSequenceExtra("OK").toString());
    }

    /** Lets the list's MediaController read a player's state and duration, as a live session gives them. */
    @Implements(MediaController.class)
    public static class PlayerController extends ShadowMediaController {
        /**
         * Static so the test can set them before the activity builds its controller; the test
         * clears them at its end because they outlive it.
         */
        static PlaybackState state;
        static MediaMetadata metadata;

        @Implementation
        protected PlaybackState getPlaybackState() { return state; }

        @Implementation
        protected MediaMetadata getMetadata() { return metadata; }
    }

    @Test
    @Config(shadows = PlayerController.class)
    public void tappingTheMediaBarSeeksThePlayer() {
        List<Long> seeks = new ArrayList<>();
        // Proxy session controller that records each seekTo position from args[1] and answers
        // other calls with zero values or a fresh Binder.
        ISessionController player = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("seekTo")) seeks.add((Long) args[1]);
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? new Binder() : type == long.class ? (Object) 0L
                            : type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
                });
        // Paused at 30 s with play/pause and seek allowed, plus a 240 s duration, so the row shows
        // a seekable progress bar.
        PlayerController.state = new PlaybackState.Builder().setState(PlaybackState.STATE_PAUSED, 30000, 1f)
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SEEK_TO).build();
        PlayerController.metadata = new MediaMetadata.Builder().putLong(MediaMetadata.METADATA_KEY_DURATION, 240000).build();
        Notification n = new Notification.Builder(app, "test").setSmallIcon(R.drawable.close_24px).setContentTitle("Song")
                .setStyle(new Notification.MediaStyle().setMediaSession(new MediaSession.Token(Process.myUid(), player))).build();
        NLService.notifications.add(NLService.createEntry(app, new StatusBarNotification(PKG_A, PKG_A, 1, null, 0, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis())));
        Notifications activity = open(0);

        MyProgressBar bar = row(activity, 0).findViewById(R.id.widget_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.draw(new Canvas(Bitmap.createBitmap(300, 16, Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // Down and up at x 150 form a tap, which must produce exactly one seekTo.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 8, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 150, 8, 0));

        // Half-way along a 240 s track is 120 s.
        assertEquals(List.of(120000L), seeks);
        // Cleared so later tests under this shadow see no player.
        PlayerController.state = null;
        PlayerController.metadata = null;
    }

    @Test
    public void contextMenuShareStartsSmartSelect() {
        NotificationData a = post(PKG_A, 1, "Alpha");
        a.bigText = "Text of Alpha, and the rest";
        Notifications activity = open(0);

        // A long click selects the row and stores its key in the adapter, which the menu item then
        // acts on.
        row(activity, 0).findViewById(R.id.widget).performLongClick();
        assertEquals(a.key, activity.listAdapter.selectedKey);
        // Menu item id 1 is the one that starts SmartSelect with the row's text.
        activity.onContextItemSelected(new RoboMenuItem(1));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SmartSelect.class.getName(), started.getComponent().getClassName());
        // The big text extends the text, so it stands in for it and the text is not repeated.
        assertEquals("Alpha\nText of Alpha, and the rest", started.getStringExtra("text"));
    }
    @Test
    public void closeAllClosesEveryListedRow() {
        NotificationData a = post(PKG_A, 1, "Alpha");
        NotificationData b = post(PKG_B, 2, "Beta");
        Notifications activity = open(0);

        // A long press closes them too, and leaves the tap's keys as they were.
        activity.findViewById(R.id.widget_closeall).performLongClick();
        idle();
        assertTrue(cancelledKeys().contains(a.key));
        assertTrue(cancelledKeys().contains(b.key));

        // A tap sends the cancels again, so each key now appears twice.
        activity.findViewById(R.id.widget_closeall).performClick();
        idle();
        assertEquals(2, Collections.frequency(cancelledKeys(), a.key));
        assertEquals(2, Collections.frequency(cancelledKeys(), b.key));
    }

    /** Drags the list by dy dp: 135 dp or more (up to 183) completes a pull. */
    private void drag(Notifications activity, float fromY, int dy) {
        // Lays the list out first so it has rows to scroll. dy is converted to px with the list's
        // own density, e.g. 150 dp at density 2 is 300 px.
        row(activity, 0);
        float toY = fromY + dy * activity.listView.density;
        long t = SystemClock.uptimeMillis();
        activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500, toY, 0));
        activity.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 500, toY, 0));
        idle();
    }

    @Test
    public void pullingDownAtTheTopClosesTheListedRows() {
        NotificationData a = post(PKG_A, 1, "Alpha");
        NotificationData b = post(PKG_B, 2, "Beta");
        Notifications activity = open(0);

        // Moving down 150 dp from y 1500 while the list is at its top is a full pull inside the
        // 135 to 183 dp window.
        drag(activity, 1500, 150);

        assertTrue(cancelledKeys().contains(a.key));
        assertTrue(cancelledKeys().contains(b.key));
    }

    @Test
    public void pullingUpAtTheEndGoesOnAndClosesWithoutANextButton() {
        NotificationData a = post(PKG_A, 1, "Alpha");
        Notifications activity = open(0);

        // A 150 dp pull up at the end of a one-row list, with no next button to go to, closes the
        // row and finishes the window.
        drag(activity, 1800, -150);

        assertTrue(cancelledKeys().contains(a.key));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAndATapOutsideCloseTheWindow() {
        post(PKG_A, 1, "Alpha");
        Notifications activity = open(0);
        // Back finishes the window.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());

        // A new activity is needed since the first is finishing; a tap on the root layout outside
        // the list also finishes.
        activity = open(0);
        activity.findViewById(R.id.parent_layout).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
    /**
     * Builds a two-pointer event with ids 0 and 1 at the given x positions and y 300, using the
     * MotionEvent.obtain overload that takes pointer arrays.
     */
    private static MotionEvent twoFingers(long t, int action, float left, float right) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {left, right};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchingZoomsTheList() {
        post(PKG_A, 1, "Alpha");
        Notifications activity = open(0);
        ScalableLinearLayout layout = activity.contentLayout;

        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Pointer index 1 goes into the action bits to mark the second finger going down.
        layout.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400));
        // Each move spreads the fingers. By step 5 they are at 0 and 900, 900 px apart against the
        // starting 300, a threefold spread, so the scale must pass 1.5.
        for (int step = 1; step <= 5; step++)
            layout.dispatchTouchEvent(twoFingers(t + 20 * step, MotionEvent.ACTION_MOVE, 100 - 20 * step, 400 + 100 * step));

        assertTrue(activity.listView.scaleFactor > 1.5f);
    }
}
