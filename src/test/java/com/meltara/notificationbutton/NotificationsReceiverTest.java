/*
 * Calls NotificationsReceiver.onReceive directly with the intents sent by list rows, overlay
 * buttons, media transport actions and boot. It then checks the results: session callbacks run,
 * PendingIntents fire, activities or services start, NLService state changes and a history row is
 * updated. setUp resets NLService's static fields and creates a fresh listener service, so posted
 * entries and flags never carry over between tests. Notifications are posted through
 * NLServiceTest's helpers. receive() then drains the main looper so work the receiver posted is
 * finished before the asserts.
 */
package com.meltara.notificationbutton;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import app.ui.NotificationData;
import app.ui.NotificationsDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * NotificationsReceiver as Android calls it with the broadcasts that the list, the buttons and the media
 * transport buttons send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationsReceiverTest.SessionMediaController.class)
public class NotificationsReceiverTest {
    private Application app;
    private NLService service;

    /**
     * Robolectric's MediaSession has no system service behind it, so a controller never reaches it. This
     * shadow lets a controller read the playback state through its token's binder, and bridge() makes
     * that binder hand the transport commands to the session's own callback stub.
     */
    @Implements(MediaController.class)
    public static class SessionMediaController extends ShadowMediaController {
        /**
         * The framework MediaController this shadow sits in front of; the reflector calls the
         * unshadowed method on it.
         */
        @RealObject MediaController real;

        @Implementation
        protected PlaybackState getPlaybackState() {
            return reflector(ControllerReflector.class, real).getPlaybackState();
        }
    }

    /**
     * Reflector view of MediaController, used only to reach the framework getPlaybackState past
     * the shadow.
     */
    @ForType(MediaController.class)
    interface ControllerReflector {
        @Direct
        PlaybackState getPlaybackState();
    }

    /**
     * Returns a token whose controller binder is a dynamic proxy. getPlaybackState yields the
     * given state, and play, pause, next, previous and custom actions call the session's callback
     * stub directly. The MediaSession.Callback set by the test therefore runs as if the system had
     * dispatched the command.
     */
    static MediaSession.Token bridge(MediaSession session, PlaybackState state) throws Exception {
        // The callback stub is a private field of MediaSession, so reflection is the only way to
        // reach it.
        Field stub = MediaSession.class.getDeclaredField("mCbStub");
        stub.setAccessible(true);
        ISessionCallback callback = (ISessionCallback) stub.get(session);
        ISessionController controller = (ISessionController) Proxy.newProxyInstance(
                ISessionController.class.getClassLoader(), new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPlaybackState": return state;
                        case "asBinder": return new Binder();
                        // args[0] is the caller package of the controller call; pid 0 and this
                        // process's uid complete the caller identity the stub takes.
                        case "play": callback.onPlay((String) args[0], 0, Process.myUid()); return null;
                        case "pause": callback.onPause((String) args[0], 0, Process.myUid()); return null;
                        case "next": callback.onNext((String) args[0], 0, Process.myUid()); return null;
                        case "previous": callback.onPrevious((String) args[0], 0, Process.myUid()); return null;
                        case "sendCustomAction":
                            callback.onCustomAction((String) args[0], 0, Process.myUid(), (String) args[1], (Bundle) args[2]);
                            return null;
                        // Other methods get a zero value of their primitive return type, because a
                        // proxy that returns null for a primitive result throws
                        // NullPointerException on unboxing; object results get null.
                        default:
                            return method.getReturnType() == long.class ? (Object) 0L
                                    : method.getReturnType() == int.class ? (Object) 0
                                    : method.getReturnType() == boolean.class ? (Object) false : null;
                    }
                });
        return new MediaSession.Token(Process.myUid(), controller);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // NLService keeps its list and flags in static fields that outlive one test, so each is
        // reset before a new service is created.
        NLService.notifications = null;
        NLService.intentEntries = null;
        NLService.receiverRegistered = false;
        NLService.lastCleanTime = 0;
        NLService.carModeActive = false;
        NLService.keepPinned = true;
        // A created service is needed by NLServiceTest.post and by tests that read
        // getActiveNotifications().
        service = Robolectric.buildService(NLService.class).create().get();
    }

    /**
     * Calls the receiver as the system would for a delivered broadcast, then idles the main looper
     * so anything it posted there runs before the asserts.
     */
    private void receive(Intent intent) {
        new NotificationsReceiver().onReceive(app, intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Actions of every broadcast the app has sent so far, in sending order, including any sent
     * while posting.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void mediaButtonsDriveTheSession() throws Exception {
        MediaSession session = new MediaSession(app, "player");
        List<String> calls = new ArrayList<>();
        session.setCallback(new MediaSession.Callback() {
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onSkipToNext() { calls.add("next"); }
            @Override public void onCustomAction(String action, Bundle extras) { calls.add(action); }
        });
        // Play/pause and next but no previous; one custom action.
        PlaybackState state = new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f)
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT)
                .addCustomAction("like", "Like", R.drawable.keep_24px).build();
        Notification notification = NLServiceTest.builder(app, "Song", "Artist")
                .setStyle(new Notification.MediaStyle().setMediaSession(bridge(session, state))).build();

        NLServiceTest.post(service, "com.example.player", 1, notification);

        // With a playing state and those two actions, the entry gets pause and next as its two
        // transport buttons, then the custom action. That makes three actions, two counted as
        // media.
        NotificationData entry = NLService.notifications.get(0);
        assertTrue(entry.media);
        assertEquals(3, entry.actions.length);
        assertEquals(2, entry.mediaActionCount);
        assertEquals(R.drawable.baseline_pause_24, entry.actions[0].getIcon().getResId());
        assertEquals(R.drawable.baseline_skip_next_24, entry.actions[1].getIcon().getResId());
        // Each action's PendingIntent wraps an intent for this receiver; getSavedIntent hands that
        // intent to receive(), and the session calls must arrive in action order.
        for (Notification.Action action : entry.actions) {
            receive(shadowOf(action.actionIntent).getSavedIntent());
        }
        assertEquals(List.of("pause", "next", "like"), calls);
    }

    @Test
    public void notificationItemActionFiresThatAction() {
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("com.example.REPLY"), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NLServiceTest.builder(app, "Bob", "Hi")
                .addAction(new Notification.Action.Builder(null, "Reply", reply).build()).build();
        String key = NLServiceTest.post(service, "com.example.chat", 1, notification).getKey();

        // ACTION 0 selects the first Notification.Action of the entry found by KEY; firing its
        // broadcast PendingIntent records com.example.REPLY.
        receive(new Intent("notificationbutton.notificationitemaction_1").putExtra("POSITION", 0)
                .putExtra("KEY", key).putExtra("ACTION", 0));

        assertTrue(broadcasts().contains("com.example.REPLY"));
    }

    @Test
    public void itemClickOpensTheContentAndCancelsAnAutoCancelItem() {
        PendingIntent open = PendingIntent.getBroadcast(app, 0, new Intent("com.example.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NLServiceTest.builder(app, "Bob", "Hi").setContentIntent(open).setAutoCancel(true).build();
        String key = NLServiceTest.post(service, "com.example.chat", 1, notification).getKey();

        // ACTION -1 picks the content intent rather than an action. Because the notification
        // auto-cancels, the receiver also cancels it and asks the list to close.
        receive(new Intent("notificationbutton.itemclick_1").putExtra("POSITION", 0).putExtra("KEY", key).putExtra("ACTION", -1));

        assertTrue(broadcasts().contains("com.example.OPEN"));
        assertTrue(broadcasts().contains("notificationbutton.closenotifications"));
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void closeWithDatePinsTheItemAndItsHistoryRow() {
        String key = NLServiceTest.post(service, "com.example.chat", 1, NLServiceTest.builder(app, "Bob", "Hi").build()).getKey();
        NotificationData entry = NLService.findByKey(key);

        // A CLOSE whose DATE equals the entry's postTime pins the entry instead of dropping it.
        receive(new Intent("notificationbutton.itemclick_1").putExtra("CLOSE", true).putExtra("KEY", key)
                .putExtra("DATE", entry.postTime));

        assertTrue(entry.pinned);
        // Pinning gives the entry a new key, so it no longer matches the status-bar key.
        assertFalse(key.equals(entry.key));
        SQLiteDatabase db = new NotificationsDbHelper(app).getReadableDatabase();
        // The history row still carries the old key in textdata1, and its longdata1 reads 1 after
        // pinning.
        try (Cursor cursor = db.rawQuery("SELECT longdata1 FROM notifications WHERE textdata1=?", new String[]{key})) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getLong(0));
        }
    }

    @Test
    public void buttonIdOpensTheNotificationsWindow() {
        // NOTIFICATIONS opens the Notifications window and passes BUTTONID on unchanged.
        receive(new Intent("notificationbutton.itemclick_2").putExtra("NOTIFICATIONS", true).putExtra("BUTTONID", 2));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("BUTTONID", -1));
    }

    @Test
    public void setCarModeTogglesCarMode() {
        // carModeActive starts false from setUp, so one SETCARMODE turns it on and broadcasts
        // updatebuttons.
        receive(new Intent("notificationbutton.itemclick_car").putExtra("SETCARMODE", true));

        assertTrue(NLService.carModeActive);
        assertTrue(broadcasts().contains("notificationbutton.updatebuttons"));
    }

    @Test
    public void bootStartsTheButtonService() {
        // Boot completed starts NotificationsService.
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());
    }
}
