/*
 * Runs NotificationsService under Robolectric with native graphics on a 360x640 dp screen at
 * xxhdpi, where one dp is three pixels, and checks the floating overlay it adds. The checks cover
 * window type and saved position, battery drawing, tap, long press and drag, minimize and restore,
 * fading for full-screen apps and hiding in landscape. setUp grants overlay permission, writes the
 * main preferences and clears the static overlay fields and NLService's list. Each test calls
 * start(), feeds data through broadcasts, idles the main looper, then draws or touches the static
 * overlayView.
 */
package com.meltara.notificationbutton;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.settings.AppSettings;
import app.ui.ButtonItem;
import app.ui.OverlayView;
import app.ui.NotificationData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NotificationsServiceTest {
    private Application app;
    private NotificationsService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // TYPE_APPLICATION_OVERLAY windows need the draw-over-apps permission, so it is granted
        // before the service starts.
        ShadowSettings.setCanDrawOverlays(true);
        // One button with id 0, both offsets at 128 on a 0 to 255 scale, a 40 dp button and the
        // battery button on.
        app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit()
                .putString("buttons", "0").putInt("topoffset", 128).putInt("leftoffset", 128)
                .putInt("mainbuttonsize", 40).putBoolean("enablebatterystate", true).commit();
        // The service keeps its view and window params in static fields; clearing them stops a
        // previous test's overlay from being reused or seen as attached.
        NotificationsService.overlayView = null;
        NotificationsService.overlayParams = null;
        NotificationsService.overlayAttached = false;
        NLService.notifications = null;
    }

    private void start() {
        // startCommand runs onStartCommand as a real start would; idling then lets the overlay be
        // added.
        service = Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1).get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One notification for button 0, then the update broadcast. */
    private ButtonItem showOneNotification() {
        NotificationData data = new NotificationData();
        data.packageName = "com.example.chat";
        // The key follows StatusBarNotification's user|package|id|tag|uid layout.
        data.key = "0|com.example.chat|1|null|10001";
        data.title = "Anna";
        data.text = "Hello";
        data.postTime = System.currentTimeMillis();
        ArrayList<NotificationData> list = new ArrayList<>();
        list.add(data);
        NLService.notifications = list;
        NLService.lastRefreshTime = System.currentTimeMillis();
        // The update broadcast makes the service re-read NLService.notifications, and idling
        // delivers it before the button is looked up.
        app.sendBroadcast(new Intent("notificationbutton.updatenotifications"));
        idle();
        OverlayView.resetState();
        return OverlayView.findById(0);
    }

    /**
     * Measures the overlay at its natural size, lays it out at the origin and draws it into a
     * bitmap of that size. Each call is also one animation frame, which is why tests loop over it
     * to finish zooms and fades.
     */
    private Bitmap draw() {
        OverlayView overlay = NotificationsService.overlayView;
        overlay.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        overlay.layout(0, 0, overlay.getMeasuredWidth(), overlay.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, and the event is recycled after dispatch because
        // MotionEvent objects are pooled.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Centre of the first button in the overlay. */
    private static float centre() {
        // The first button starts after the shadow margin on both axes, so the same value serves
        // as both x and y.
        return NotificationsService.overlayView.margin + OverlayView.buttonSize / 2.0f;
    }

    @Test
    public void startsInForegroundAndAddsOverlayAtSavedPosition() {
        start();
        // The foreground notification and both notification channels must exist right after start.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("channel_service"));
        assertNotNull(nm.getNotificationChannel("channel_notification"));

        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        assertTrue(windows.getViews().contains(NotificationsService.overlayView));
        WindowManager.LayoutParams params = NotificationsService.overlayParams;
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // mainbuttonsize 40 at density 3 is 120 px plus a 6 px shadow.
        assertEquals(126, OverlayView.fullButtonSize);
        // topoffset 128 of 255 puts the button's centre at about half the screen height.
        float centreY = params.y + OverlayView.buttonSize / 2.0f + NotificationsService.overlayView.margin;
        // The expected centre is 128/255 of the screen height; a 1920 px height gives about 963.8
        // px, and the 2 px tolerance absorbs rounding.
        assertEquals(128 / 255.0f * NotificationsService.screenSize.y, centreY, 2.0f);
    }

    @Test
    public void notificationAccessStartsTheServiceOnce() {
        // With serviceRunning false, the listener's create starts the button service.
        NotificationsService.serviceRunning = false;
        Robolectric.buildService(NLService.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());
        // While it runs, a second listener start leaves it alone.
        start();
        Robolectric.buildService(NLService.class).create();
        // The first start was already taken from the queue and buildService records none, so any
        // entry here would come from the second listener.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void batteryButtonDrawsLevelColourAndProgressWhileCharging() {
        start();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 45 on AC power should give a count of 45, progress 0.45 and a ring drawn in
        // progressColor.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 45);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendBroadcast(battery);
        app.sendBroadcast(new Intent("notificationbutton.updatenotifications"));
        idle();
        OverlayView.resetState();

        ButtonItem item = OverlayView.findById(5000);
        assertEquals(45, item.displayCount);
        assertEquals(0.45f, item.progress, 0.001f);
        Bitmap bitmap = draw();
        int c = Math.round(centre());
        // The ring radius is half the button less 0.05/1.05 of its size, and the stroke is 12% of
        // that radius. With a 120 px button, r is about 54.3 and the stroke 6.5, so ringRight
        // lands mid-stroke at c + 51.
        float r = OverlayView.buttonSize / 2.0f - OverlayView.buttonSize * 0.05f / 1.05f;
        float stroke = r * 0.12f;
        int ringRight = Math.round(c + r - stroke / 2);
        // Button 0 has nothing and takes no room, so the battery button comes first.
        assertEquals(item.progressColor, bitmap.getPixel(ringRight, c));
        // The background colour is translucent, so its shadow shows through a little.
        int inside = bitmap.getPixel(Math.round(c - r * 0.85f), c);
        assertEquals(Color.red(item.backgroundColor), Color.red(inside), 24);
        assertEquals(Color.green(item.backgroundColor), Color.green(inside), 24);
        assertEquals(Color.blue(item.backgroundColor), Color.blue(inside), 24);
    }

    @Test
    public void tapOpensNotificationsOfTheButton() {
        start();
        ButtonItem item = showOneNotification();
        assertEquals(1, item.count);
        OverlayView overlay = NotificationsService.overlayView;
        // Down and up at the same point count as a tap on the first button, which opens the list
        // for button 0.
        touch(overlay, MotionEvent.ACTION_DOWN, centre(), centre());
        touch(overlay, MotionEvent.ACTION_UP, centre(), centre());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Notifications.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("BUTTONID", -1));
    }

    @Test
    public void longPressOpensContextMenuWithButton() {
        start();
        showOneNotification();
        OverlayView overlay = NotificationsService.overlayView;
        touch(overlay, MotionEvent.ACTION_DOWN, centre(), centre());
        // Advancing the clock past the long-press timeout between down and up makes the hold a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(overlay, MotionEvent.ACTION_UP, centre(), centre());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ContextMenu.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("BUTTON", -1));
        // The up after a long press must not also count as a tap, so no Notifications window
        // follows.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dragMovesSavesAndDocksToNearestEdge() {
        start();
        showOneNotification();
        OverlayView overlay = NotificationsService.overlayView;
        int startX = NotificationsService.overlayParams.x;
        touch(overlay, MotionEvent.ACTION_DOWN, centre(), centre());
        // The first move shifts the window by exactly the finger's 150 px.
        touch(overlay, MotionEvent.ACTION_MOVE, centre() + 150, centre());
        assertEquals(startX + 150, NotificationsService.overlayParams.x);
        touch(overlay, MotionEvent.ACTION_MOVE, centre() + 300, centre());
        touch(overlay, MotionEvent.ACTION_UP, centre() + 300, centre());

        // Dropped right of centre at half height: the right edge is nearest.
        assertEquals(1, OverlayView.dockSide);
        // After the drop, leftoffset is stored as 256 and topoffset stays 128, since the drag was
        // horizontal.
        assertEquals(256, app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).getInt("leftoffset", -1));
        assertEquals(128, app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).getInt("topoffset", -1));
        // The button row ends at the right edge; only the shadow margin lies beyond it.
        assertEquals(NotificationsService.screenSize.x, NotificationsService.overlayParams.x + overlay.margin + overlay.barLength);
        // The drag flag is cleared on release, and the release opens nothing.
        assertFalse(overlay.dragging);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void minimizeSwapsOverlayForNotificationAndRestoreBringsItBack() {
        start();
        showOneNotification();
        OverlayView overlay = NotificationsService.overlayView;
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // Minimize posts notification id 0, whose third action restores the overlay.
        app.sendBroadcast(new Intent("notificationbutton.minimize"));
        idle();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertNotNull(notification);
        assertEquals(3, notification.actions.length);
        assertEquals(app.getString(R.string.restore), notification.actions[2].title.toString());

        // The overlay zooms out at once; the zoom-out ends with the removal.
        for (int frame = 0; frame < 10; frame++) {
            draw();
        }
        assertFalse(windows.getViews().contains(overlay));

        // restoredots adds a new overlay, read again from the static field, and cancels
        // notification 0.
        app.sendBroadcast(new Intent("notificationbutton.restoredots"));
        idle();
        assertTrue(windows.getViews().contains(NotificationsService.overlayView));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0));
    }

    @Test
    public void leftEdgeKeepsOverlayOnScreenAndFullScreenAppFadesIt() {
        app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit().putInt("leftoffset", 0).commit();
        start();
        showOneNotification();
        // A left offset of 0 keeps the window at x 0 rather than past the left edge.
        assertEquals(0, NotificationsService.overlayParams.x);

        OverlayView overlay = NotificationsService.overlayView;
        // A full-screen flag starts a fade. After ten frames the opacity is 0 and the window is
        // not touchable, so touches reach the app below.
        overlay.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        for (int frame = 0; frame < 10; frame++) {
            draw();
        }
        assertEquals(0, overlay.opacity);
        assertTrue((NotificationsService.overlayParams.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    @Test
    public void stoppedServiceNoLongerBringsTheOverlayBackOnScreenOn() {
        start();
        // After onDestroy, the screen-on broadcast must not create an overlay again.
        service.onDestroy();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(NotificationsService.overlayView);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void landscapeHidesOverlayOnlyWhenOnlyInPortraitIsSet() {
        // forceShow is static and setUp does not reset it, so tests that depend on landscape
        // hiding clear it themselves.
        NotificationsService.forceShow = false;
        start();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        assertTrue(NotificationsService.isLandscape());
        // Default preferences still show the bar in landscape.
        assertTrue(windows.getViews().contains(NotificationsService.overlayView));

        app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit().putBoolean("onlyinportrait", true).commit();
        // refresh() re-reads the preferences; with onlyinportrait set, landscape removes the
        // overlay.
        service.refresh();
        idle();
        assertFalse(windows.getViews().contains(NotificationsService.overlayView));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void minimizeAndRestoreWorkWhileLandscapeKeepsTheBarAway() {
        NotificationsService.forceShow = false;
        // onlyinportrait keeps the overlay from being added at start in landscape. Minimize and
        // restore still flip isminimized and post or cancel notification 0.
        app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit().putBoolean("onlyinportrait", true).commit();
        start();
        assertNull(NotificationsService.overlayView);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        app.sendBroadcast(new Intent("notificationbutton.minimize"));
        idle();
        assertTrue(app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).getBoolean("isminimized", false));
        assertNotNull(shadowOf(nm).getNotification(0));

        app.sendBroadcast(new Intent("notificationbutton.restoredots"));
        idle();
        assertFalse(app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).getBoolean("isminimized", true));
        assertNull(shadowOf(nm).getNotification(0));
    }
}
