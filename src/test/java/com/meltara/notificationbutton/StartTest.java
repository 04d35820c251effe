/*
 * Resolves a class from system properties and puts the resulting window on screen inside
 * Robolectric, then renders and dumps it. For a service, the service is started first and the
 * notifications are posted after it, and the newest window added to the window manager is taken;
 * for an activity, the notifications are posted first and the activity's decor view is taken.
 * Either root is measured within 1080 by 1920, laid out, drawn repeatedly into one ARGB bitmap,
 * saved as a PNG and printed as an indented tree by print() and idName().
 */
package com.meltara.notificationbutton;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertNotNull;

/**
 * The start command (README): runs the app in its host, Robolectric. It creates the activity named by
 * -Dstart (MainActivity when none is), or starts the named service, as Android would, writes a PNG of
 * the window to target/start.png and prints the view tree. -Dextras=KEY=int,... adds int extras;
 * -Dnotifications=N first posts N notifications of other apps to NLService, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        // An empty property means no class was named, and MainActivity is used.
        String name = System.getProperty("start", "");
        // A name with a dot is taken as a full class name; otherwise the app package is prefixed,
        // so "ReplyText" becomes com.meltara.notificationbutton.ReplyText. An unknown name throws
        // ClassNotFoundException.
        Class<?> type = Class.forName(name.isEmpty() ? MainActivity.class.getName()
                : name.contains(".") ? name : "com.meltara.notificationbutton." + name);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, type);
        // For example, -Dextras=POSITION=0,ACTION=1 adds two int extras. Parts without "=",
        // including the empty string when the property is unset, are skipped; "A=1=2" gives A the
        // value 1, and a value that is not an int throws NumberFormatException.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.split("=")[0], Integer.parseInt(extra.split("=")[1]));
            }
        }
        View root;
        if (Service.class.isAssignableFrom(type)) {
            ShadowSettings.setCanDrawOverlays(true); // the user has let the app draw over other apps
            // Flags 0 and start id 1, as for a first start.
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            // Unlike the activity branch, the service is already running when the notifications
            // arrive.
            post(context, Integer.getInteger("notifications", 0));
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // its fade-in
            // The shadow of the window manager lists the views that the service has added as
            // windows.
            ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(WindowManager.class));
            List<View> views = windows.getViews();
            // Takes the newest window; with none, root stays null and the assertion below fails
            // with "no window shown".
            root = views.isEmpty() ? null : views.get(views.size() - 1);
        } else {
            post(context, Integer.getInteger("notifications", 0));
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            root = activity.getWindow().getDecorView();
        }
        assertNotNull("no window shown", root);
        // AT_MOST lets the window size itself to its content, up to 1080 by 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Width and height are kept at least 1 because Bitmap.createBitmap throws on a zero size,
        // which an empty window would otherwise give.
        root.layout(0, 0, Math.max(1, root.getMeasuredWidth()), Math.max(1, root.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int frame = 0; frame < 20; frame++) { // frames, as the screen draws them, so fades run to their end
            // Clears the bitmap to transparent so each frame is drawn on a blank surface, not over
            // the previous one.
            bitmap.eraseColor(0);
            root.draw(canvas);
        }
        File png = new File("target/start.png");
        // Creates the target folder, relative to the working directory, if it is not there.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root, "");
        System.out.println("window written to " + png.getAbsolutePath());
    }

    /** Posts N notifications of other apps to NLService, as the system would. */
    private static void post(Context context, int posted) {
        // Zero or a negative count posts nothing and does not create NLService at all.
        if (posted <= 0) {
            return;
        }
        // A separate NLService instance, created only to receive these notifications.
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        for (int i = 1; i <= posted; i++) {
            Notification notification = new Notification.Builder(context, "start")
                    .setSmallIcon(R.drawable.emo_im_happy).setContentTitle("Message " + i)
                    .setContentText("Text of notification " + i).build();
            // Each notification gets package com.example.appN, id N and a null tag, with this
            // process's uid and user and the current time as post time.
            StatusBarNotification sbn = new StatusBarNotification("com.example.app" + i, "com.example.app" + i, i,
                    null, Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
            // Makes the notification part of what getActiveNotifications returns on this listener.
            Shadows.shadowOf(listener).addActiveNotification(sbn);
        }
        // Only the first active notification is reported as posted; the others exist only in the
        // active list.
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        // Runs the work that the listener posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private static void print(View view, String indent) {
        // Only positive ids are named; views without an id (-1) print none.
        String id = view.getId() > 0 ? " #" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Visible views get no mark; the others are marked gone or invisible.
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        System.out.println(indent + view.getClass().getSimpleName() + id + text + shown);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry, such as one set in code, throws
            // Resources.NotFoundException, a RuntimeException, and its number is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }
}
