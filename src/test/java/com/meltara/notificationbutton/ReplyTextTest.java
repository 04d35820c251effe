/*
 * Robolectric tests that launch ReplyText the way its reply PendingIntent would and check that it
 * shows the conversation, puts typed, chip or spoken text into the notification's RemoteInput,
 * fires the reply broadcast, reacts to update and close broadcasts, and opens the content intent.
 * Before each test, setUp puts one NotificationData with a single reply action into the static
 * NLService.notifications list, and tearDown clears it, so every launch points at that one entry.
 * open() builds the launch intent whose extras index that entry. Tests that send idle the main
 * looper before reading broadcasts so that posted work has run.
 */
package com.meltara.notificationbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.shadows.ShadowActivity;

import app.ui.NotificationData;

@RunWith(RobolectricTestRunner.class)
public class ReplyTextTest {

    /**
     * Used as context for the PendingIntents and, through its shadow, to read sent broadcasts and
     * started activities.
     */
    private Application app;
    /**
     * The only entry of NLService.notifications; open() puts its key and hashCode into the launch
     * intent.
     */
    private NotificationData data;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A messaging notification as NLService keeps it: one reply action with a RemoteInput.
        PendingIntent replyIntent = PendingIntent.getBroadcast(app, 7, new Intent("test.REPLY"), PendingIntent.FLAG_MUTABLE);
        Notification.Action action = new Notification.Action.Builder(null, "Reply", replyIntent)
                .addRemoteInput(new RemoteInput.Builder("reply_key").setLabel("Your answer").build())
                .build();
        data = new NotificationData();
        data.key = "0|com.chat|1|null|10";
        data.packageName = "com.chat";
        data.actions = new Notification.Action[] {action};
        // The header-click test expects an activity with action "test.OPEN" to start; request code
        // 8 keeps it apart from the reply intent's 7.
        data.contentIntent = PendingIntent.getActivity(app, 8, new Intent("test.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        // A fresh list for each test, because the field is static and would otherwise carry
        // entries from one test to the next.
        NLService.notifications = new ArrayList();
        NLService.notifications.add(data);
    }

    @After
    public void tearDown() {
        // Nulling the static list keeps this entry from reaching later tests run in the same JVM.
        NLService.notifications = null;
    }

    /** The intent NotificationItemAdapter.createActionIntent puts in the reply PendingIntent. */
    private ReplyText open() {
        Intent intent = new Intent(app, ReplyText.class);
        intent.setAction("REPLY" + data.hashCode() + "_0");
        // The casts select the CharSequence overload of putExtra; "Your answer" is what the input
        // hint must show.
        intent.putExtra("TITLE", (CharSequence) "Reply");
        intent.putExtra("OK", (CharSequence) "Your answer");
        // POSITION and ACTION 0 point at the only list entry and its only action, which holds the
        // RemoteInput.
        intent.putExtra("POSITION", 0);
        intent.putExtra("ACTION", 0);
        intent.putExtra("BUTTON", 0);
        intent.putExtra("PACKAGENAME", "com.chat");
        intent.putExtra("TEXT2", "See you at eight?");
        intent.putExtra("HEADER", "Anna");
        intent.putExtra("KEY", data.key);
        intent.putExtra("COLOR", 0xff2080ff);
        // setup() drives the activity through create, start and resume to visible, so its views
        // exist when the tests read them.
        return Robolectric.buildActivity(ReplyText.class, intent).setup().get();
    }

    private String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithConversationInputAndChips() {
        ReplyText reply = open();
        // showing and packageName are static on ReplyText, so they can be read without holding the
        // activity.
        assertTrue(ReplyText.showing);
        assertEquals("com.chat", ReplyText.packageName);
        assertEquals("Anna", text(reply, R.id.header));
        assertEquals("See you at eight?", text(reply, R.id.text2));
        assertEquals("Your answer", reply.input.getHint().toString());
        // fastchoicesvalues: one chip per entry, numbered from 1000.
        String[] choices = app.getString(R.string.fastchoicesvalues).split(";");
        assertEquals(choices[0], text(reply, 1000));
        assertEquals(choices[choices.length - 1], text(reply, 1000 + choices.length - 1));
    }

    @Test
    public void sendPutsTextInRemoteInputAndSendsAction() {
        ReplyText reply = open();
        reply.input.setText("Yes, see you");
        reply.findViewById(R.id.sendbutton).performClick();
        // Runs work posted to the main looper so that the reply broadcast has gone out before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the newest broadcast is checked, so broadcasts sent earlier do not matter.
        Intent fired = sent.get(sent.size() - 1);
        assertEquals("test.REPLY", fired.getAction());
        assertEquals("Yes, see you", RemoteInput.getResultsFromIntent(fired).getCharSequence("reply_key").toString());
        assertTrue(reply.isFinishing());
    }

    @Test
    public void enterSendsWhenSendWithEnterIsOn() {
        ReplyText reply = open();
        reply.input.setText("On my way");
        // No preference is set in these tests, so this passes only if Enter sends by default.
        reply.input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("On my way", RemoteInput.getResultsFromIntent(sent.get(sent.size() - 1)).getCharSequence("reply_key").toString());
    }

    @Test
    public void chipPutsItsTextInTheInput() {
        ReplyText reply = open();
        // 1001 is the second chip, so its text is entry 1 of fastchoicesvalues.
        reply.findViewById(1001).performClick();
        assertEquals(app.getString(R.string.fastchoicesvalues).split(";")[1], reply.input.getText().toString());
        // A chip only fills the input; it neither sends nor closes the window.
        assertFalse(reply.isFinishing());
    }

    @Test
    public void emptySendStartsVoiceInputAndItsResultFillsTheInput() {
        ReplyText reply = open();
        // With the input empty, send starts speech recognition with request code 1 instead of
        // replying.
        reply.findViewById(R.id.sendbutton).performClick();

        ShadowActivity shadow = shadowOf(reply);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        assertEquals(1, started.requestCode);

        ArrayList<String> results = new ArrayList<>();
        results.add("call me later");
        // Delivers the result to the activity as the recognizer would; the single result becomes
        // the input text.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
        assertEquals("call me later", reply.input.getText().toString());
    }

    @Test
    public void updateShowsNewMessageAndCloseFinishes() {
        ReplyText reply = open();
        // The update carries the same package the window was opened for, and its TEXT replaces the
        // shown message.
        app.sendBroadcast(new Intent("notificationbutton.update_reply_text").putExtra("PACKAGENAME", "com.chat").putExtra("TEXT", "Or nine?"));
        // The broadcast reaches the activity's receiver only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Or nine?", text(reply, R.id.text2));

        app.sendBroadcast(new Intent("notificationbutton.close_reply_window"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reply.isFinishing());
    }

    @Test
    public void longPressOnSendClearsAndHeaderOpensContentIntent() {
        ReplyText reply = open();
        reply.input.setText("draft");
        // A long press clears the draft and sends nothing.
        reply.findViewById(R.id.sendbutton).performLongClick();
        assertEquals("", reply.input.getText().toString());

        reply.findViewById(R.id.header).performClick();
        // The content intent was made with the application context, so its launch is recorded on
        // the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("test.OPEN", opened.getAction());
        assertTrue(reply.isFinishing());
    }
}
