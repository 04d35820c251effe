/*
 * Robolectric tests that launch MainActivity with a chosen buttons list, drive its views, and
 * check the saved preferences, the AppSettings statics, started intents, broadcasts and toasts.
 * Preferences are written before the activity starts, because setup() runs the lifecycle that
 * reads them. Each test seeds only the files it needs, then reads the shared AppSettings fields
 * after acting to see what the activity changed.
 */
package com.meltara.notificationbutton;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the main screen, each on MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context opens the same named preference files that the activity reads.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static MainActivity start(String buttons) {
        // commit rather than apply, so the value is on disk before setup() creates, starts and
        // resumes the activity.
        prefs("preferences-main").edit().putString("buttons", buttons).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View area(MainActivity activity) {
        return activity.findViewById(R.id.buttonsarea);
    }

    private static Intent nextStarted(MainActivity activity) {
        // Each call removes the intent it returns, so consecutive calls see activities in the
        // order they were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void confirm() {
        // Takes the most recently shown dialog, so call this right after the click that opens one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive button before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    private static boolean broadcastSent(String action) {
        // Scans every broadcast the application has sent so far in this test.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent)
            if (action.equals(intent.getAction()))
                return true;
        return false;
    }

    /** The colour that a row's button preview draws just inside its left edge. */
    private static int fill(View row) {
        Drawable preview = row.findViewById(R.id.button).getBackground();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Drawing at a fixed 40 by 40 makes the result independent of the layout size. Pixel (4,
        // 20) is 16 px from the centre, inside the radius-20 circle but left of the centred count.
        preview.setBounds(0, 0, 40, 40);
        preview.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openShowsHelpRowsAndPermissionRows() {
        // Both colours are red, so the sampled pixel is red whichever of them the preview paints
        // there.
        prefs("preferences-3").edit().putString("mainbuttoncolors", "#FFFF0000;#FFFF0000").commit();
        MainActivity activity = start("0;3");
        DragLinearLayout rows = (DragLinearLayout) area(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.help).getVisibility());
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(1);
        // Row ids are 1000 plus the button id; later tests find rows this way.
        assertEquals(1003, row.getId());
        for (int id : new int[]{R.id.settings, R.id.clean, R.id.delete, R.id.dragbutton, R.id.dotimage, R.id.appsarea})
            assertNotNull(row.findViewById(id));
        assertNotNull(row.findViewById(R.id.button).getBackground());
        // Every row draws its own button's colour, though MainActivity reuses one ButtonItem.
        assertEquals(0xFFFF0000, fill(row));
        // Row 0 must not be red, which shows each preview keeps its own colours.
        assertNotEquals(0xFFFF0000, fill(rows.getChildAt(0)));
        // No overlay permission and no battery exemption yet: both rows are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setoverlay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disablebatteryoptimization).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fullversionarea).getVisibility());
    }

    @Test
    public void addButtonTakesLowestFreeId() {
        // Ids 0 and 2 are taken, so the new button gets 1 and is appended at the end of the list,
        // not placed in numeric order.
        MainActivity activity = start("0;2");
        activity.findViewById(R.id.addnewbutton).performClick();
        assertEquals("0;2;1", AppSettings.buttons);
        assertEquals("0;2;1", prefs("preferences-main").getString("buttons", null));
        assertEquals(3, ((DragLinearLayout) area(activity)).getChildCount());
        assertTrue(broadcastSent("notificationbutton.updatebuttons"));
    }

    @Test
    public void copyButtonCopiesItsPreferences() {
        prefs("preferences-0").edit().putString("packages", "com.example.mail").commit();
        MainActivity activity = start("0");
        // The menu item is built by hand with the id and group that the activity's context menu
        // handler treats as copy.
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(1);
        activity.onContextItemSelected(item);
        // The copy takes the lowest free id, 1, and inherits the packages value.
        assertEquals("0;1", AppSettings.buttons);
        assertEquals("com.example.mail", prefs("preferences-1").getString("packages", null));
    }

    @Test
    public void deleteAndResetAskFirst() {
        prefs("preferences-1").edit().putString("packages", "com.example.mail").commit();
        prefs("preferences-0").edit().putString("packages", "com.example.chat").commit();
        MainActivity activity = start("0;1");
        View rows = area(activity);
        // Row 1001 belongs to button 1; after confirmation its preferences lose the packages key.
        rows.findViewById(1001).findViewById(R.id.clean).performClick();
        confirm();
        assertFalse(prefs("preferences-1").contains("packages"));

        // Deleting button 0 leaves only button 1 in the list and in the layout.
        rows.findViewById(1000).findViewById(R.id.delete).performClick();
        confirm();
        assertEquals("1", AppSettings.buttons);
        // The freed id starts from the defaults when it is taken again.
        assertFalse(prefs("preferences-0").contains("packages"));
        assertEquals(1, ((DragLinearLayout) area(activity)).getChildCount());
    }

    @Test
    public void settingsAndHistoryOpenTheirScreens() {
        MainActivity activity = start("0;4");
        // Row 1004's settings button opens Preferences with BUTTONID 4.
        area(activity).findViewById(1004).findViewById(R.id.settings).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        assertEquals(4, intent.getIntExtra("BUTTONID", 0));

        activity.findViewById(R.id.appsettings).performClick();
        // The app-wide settings use button id -1, and opening them also sets recreatePending.
        assertEquals(-1, nextStarted(activity).getIntExtra("BUTTONID", 0));
        assertTrue(activity.recreatePending);

        activity.findViewById(R.id.notificationshistory).performClick();
        assertEquals(NotificationsHistory.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void draggingAHandleReordersAndSavesButtons() {
        MainActivity activity = start("0;1");
        DragLinearLayout rows = (DragLinearLayout) area(activity);
        View first = rows.getChildAt(0);
        View handle = first.findViewById(R.id.dragbutton);
        int[] handleAt = new int[2];
        int[] areaAt = new int[2];
        handle.getLocationInWindow(handleAt);
        rows.getLocationInWindow(areaAt);
        // Touch coordinates are relative to the drag layout, so the handle's window position is
        // offset by the layout's own.
        float x = handleAt[0] - areaAt[0] + handle.getWidth() / 2f;
        float y = handleAt[1] - areaAt[1] + handle.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving one and a half row heights down carries the first row past the second, which
        // triggers the swap.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.5f, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        // Pending drag work on the looper runs before the checks.
        ShadowLooper.idleMainLooper();

        assertEquals("1;0", AppSettings.buttons);
        assertEquals("1;0", prefs("preferences-main").getString("buttons", null));
        // Button 1's row, id 1001, is now first in the layout as well.
        assertEquals(1001, rows.getChildAt(0).getId());
        assertTrue(broadcastSent("notificationbutton.updatebuttons"));
    }

    @Test
    public void arrowsMoveTheButtonAndResetRestores() {
        // The overlay permission is granted and the service started, so a live overlay exists
        // whose position can move.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1);
        MainActivity activity = start("0");
        ShadowLooper.idleMainLooper();
        // The start position is kept to compare against after the reset.
        int x = NotificationsService.overlayParams.x;
        int y = NotificationsService.overlayParams.y;
        int left = AppSettings.leftOffset;
        int top = AppSettings.topOffset;
        activity.findViewById(R.id.left).performClick();
        activity.findViewById(R.id.down).performClick();
        // Each arrow click changes one offset by one: left lowers leftoffset and down raises
        // topoffset.
        assertEquals(left - 1, prefs("preferences-main").getInt("leftoffset", 0));
        assertEquals(top + 1, prefs("preferences-main").getInt("topoffset", 0));
        assertTrue(broadcastSent("notificationbutton.updateoverlaywindow"));
        ShadowLooper.idleMainLooper();
        // The broadcast is handled on the looper, after which the overlay's y has changed.
        assertNotEquals(y, NotificationsService.overlayParams.y);

        activity.findViewById(R.id.resetposition).performClick();
        // The reset writes offsets of 128 and 20 back to preferences-main.
        assertEquals(128, prefs("preferences-main").getInt("leftoffset", 0));
        assertEquals(20, prefs("preferences-main").getInt("topoffset", 0));
        // The running bar is placed again at once, where a fresh start puts it.
        ShadowLooper.idleMainLooper();
        assertEquals(x, NotificationsService.overlayParams.x);
        assertEquals(y, NotificationsService.overlayParams.y);
    }

    @Test
    public void systemSettingsButtonsOpenSettingsAndUnderstandCloses() {
        MainActivity activity = start("0");
        activity.findViewById(R.id.setnotificationsaccess).performClick();
        // Each system-settings row starts the matching Settings action.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted(activity).getAction());
        activity.findViewById(R.id.setoverlay).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted(activity).getAction());
        activity.findViewById(R.id.disablebatteryoptimization).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted(activity).getAction());

        activity.findViewById(R.id.understand).performClick();
        // The understand button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyStaysUnpaidAgainstTheStandIn() {
        MainActivity activity = start("0");
        // Tapping buy leaves fullVersion false, and the full version text stays visible.
        activity.findViewById(R.id.buyfull).performClick();
        assertFalse(AppSettings.fullVersion);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullversiontext).getVisibility());

        // The purchase path itself: billing never connects, and the screen says so.
        activity.startBilling(activity);
        assertFalse(AppSettings.fullVersion);
        // The toast holds the billingerror text formatted with response code 3.
        assertEquals(String.format(activity.getString(R.string.billingerror), 3), ShadowToast.getTextOfLatestToast());
    }
}
