/*
 * Drives the Media and ContextMenu activities and MyProgressBar under Robolectric against a real
 * MediaSession whose queue, metadata and callback are set up before each test. Robolectric runs no
 * session service, so two shadows stand in for it. SessionController hands every MediaController
 * the queue and metadata held in its static fields. SessionControls forwards transport calls to
 * the session callback, which records the requested queue id or position in skippedTo and
 * seekedTo. setUp must fill those static fields first, and tests read the one-element arrays after
 * idling the main looper.
 */
package com.meltara.notificationbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaContextMenuTest.SessionController.class, MediaContextMenuTest.SessionControls.class})
public class MediaContextMenuTest {

    /** Robolectric has no session service: controllers read the test session's queue and metadata. */
    @Implements(MediaController.class)
    public static class SessionController extends ShadowMediaController {
        /**
         * Static so that every controller instance, whatever token it was built from, sees the
         * list stored by setUp; each setUp overwrites it.
         */
        static List<MediaSession.QueueItem> queue;
        static MediaMetadata metadata;

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return queue;
        }

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            return metadata;
        }
    }

    /** ...and their transport controls reach the test session's callback. */
    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class SessionControls {
        /**
         * Shared by all transport controls; setUp replaces it before each test, so a call never
         * reaches a callback left by an earlier test.
         */
        static MediaSession.Callback callback;

        @Implementation
        protected void skipToQueueItem(long id) {
            callback.onSkipToQueueItem(id);
        }

        @Implementation
        protected void seekTo(long pos) {
            callback.onSeekTo(pos);
        }
    }

    private Application app;
    private MediaSession session;
    // One-element arrays let the anonymous callback write results back to the test; -1 means no
    // call arrived.
    private final long[] skippedTo = {-1};
    private final long[] seekedTo = {-1};

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        session = new MediaSession(app, "player");
        // The same callback is given to the real session and to SessionControls, so a transport
        // call lands here through the shadow.
        SessionControls.callback = new MediaSession.Callback() {
            @Override
            public void onSkipToQueueItem(long id) {
                skippedTo[0] = id;
            }

            @Override
            public void onSeekTo(long pos) {
                seekedTo[0] = pos;
            }
        };
        session.setCallback(SessionControls.callback);
        List<MediaSession.QueueItem> queue = new ArrayList<>();
        queue.add(new MediaSession.QueueItem(new MediaDescription.Builder().setMediaId("t1").setTitle("First song").setSubtitle("Band A").build(), 11));
        queue.add(new MediaSession.QueueItem(new MediaDescription.Builder().setMediaId("t2").setTitle("Second song").setSubtitle("Band B").build(), 12));
        queue.add(new MediaSession.QueueItem(new MediaDescription.Builder().setMediaId("t3").setTitle("Third song").setSubtitle("Band C").build(), 13));
        // Media id "t2" matches the second queue item, so row 1 is the one the activity should
        // mark as playing.
        MediaMetadata metadata = new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_MEDIA_ID, "t2").build();
        session.setQueue(queue);
        session.setMetadata(metadata);
        session.setActive(true);
        // The controller that Media builds from the session token reads these copies instead of
        // the session itself.
        SessionController.queue = queue;
        SessionController.metadata = metadata;
    }

    @After
    public void tearDown() {
        session.release();
    }

    private Media openMedia() {
        // Passes the session token under the extra Media reads; setup() takes the activity through
        // create, start and resume.
        Intent intent = new Intent(app, Media.class).putExtra("android.mediaSession", session.getSessionToken());
        return Robolectric.buildActivity(Media.class, intent).setup().get();
    }

    private View row(ListView list, int position) {
        // A ListView creates row views only during layout, so the list is measured at 480 wide and
        // at most 800 high and laid out first; the child index is the adapter position minus the
        // first visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void mediaListsTheQueueWithThePlayingItemMarked() {
        Media media = openMedia();
        ListView list = media.findViewById(R.id.appsList);
        assertEquals(3, list.getCount());
        TextView title = row(list, 0).findViewById(R.id.itemTitle);
        assertEquals("First song", title.getText().toString());
        assertEquals("Band A", ((TextView) row(list, 0).findViewById(R.id.itemDescription)).getText().toString());
        TextView playing = row(list, 1).findViewById(R.id.itemTitle);
        // Row 1 holds queue item "t2", the current media id, so its title is bold in the adapter's
        // highlight color while row 0 keeps the plain text color.
        assertEquals(Typeface.DEFAULT_BOLD, playing.getTypeface());
        assertEquals(media.adapter.highlightColor, playing.getCurrentTextColor());
        assertEquals(media.adapter.textColor, title.getCurrentTextColor());
    }

    @Test
    public void tappingARowSkipsToItAndCloses() {
        Media media = openMedia();
        // Row 2 is the third queue item, whose queue id is 13; idling the looper lets the skip
        // reach the callback before the assertion.
        row(media.findViewById(R.id.appsList), 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, skippedTo[0]);
        assertTrue(media.isFinishing());
    }

    @Test
    public void draggingTheProgressBarSeeksTheSession() {
        MyProgressBar bar = new MyProgressBar(app, null);
        bar.setOnTouchListener(bar);
        bar.transportControls = new MediaController(app, session.getSessionToken()).getTransportControls();
        bar.durationSeconds = 240;
        bar.viewWidth = 300;
        long now = SystemClock.uptimeMillis();
        // The expected 120000 ms is the release x of 150 over the 300 px width, times 240 s; the
        // press at x 100 would give 80000, so the check tells which event the bar seeks on.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 4, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, 4, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120000, seekedTo[0]);
    }

    @Test
    public void contextMenuEntriesOpenTheirScreens() {
        // Index 0 holds placeholders because row 0 sends a minimize broadcast instead of starting
        // a screen and is checked by its own branch.
        int[] expected = {-1, R.string.notificationshistory, R.string.dotsettings, R.string.globalsettings};
        Class<?>[] screens = {null, NotificationsHistory.class, Preferences.class, MainActivity.class};
        for (int row = 0; row < 4; row++) {
            // A fresh menu is built for each row because every click finishes it; button 3 goes in
            // and is expected back as BUTTONID on the screens it opens.
            Intent intent = new Intent(app, ContextMenu.class).putExtra("BUTTON", 3);
            ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, intent).setup().get();
            ListView list = menu.findViewById(R.id.appsList);
            View entry = row(list, row);
            entry.performClick();
            assertTrue(menu.isFinishing());
            if (row == 0) {
                List<Intent> sent = shadowOf(app).getBroadcastIntents();
                assertEquals("notificationbutton.minimize", sent.get(sent.size() - 1).getAction());
                assertEquals(app.getString(R.string.minimize), ((TextView) entry.findViewById(R.id.itemTitle)).getText().toString());
                continue;
            }
            assertEquals(app.getString(expected[row]), ((TextView) entry.findViewById(R.id.itemTitle)).getText().toString());
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[row].getName(), started.getComponent().getClassName());
            // Row 3 starts MainActivity, whose intent is not checked for BUTTONID.
            if (row != 3) assertEquals(3, started.getIntExtra("BUTTONID", -1));
        }
    }
}
