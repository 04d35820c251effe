/*
 * Builds a themed reply dialog from the intent's extras, finds the answered action again in
 * NLService's notification list by key, and hands the input, quick-reply chips and buttons to
 * listener classes that receive this activity. sendReply fills the action's first RemoteInput with
 * the typed text, fires its PendingIntent and finishes. The static fields describe the window in
 * front for other code to check. A receiver registered in onCreate for intentActions is
 * unregistered in onDestroy, and finish locks the input before closing.
 */
package com.meltara.notificationbutton;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.FocusChangeListener;
import app.ui.NotificationData;
import app.ui.ReplyEditorActionListener;
import app.ui.TransparentActivity;
import app.ui.ViewTextWatcher;
import unnamed.ActionLongClickListener;
import unnamed.ClickRouter;
import unnamed.NotificationButtonWidget;
import unnamed.NotificationReceiver;
import unnamed.NotificationUtils;

/**
 * Small window answering a notification inline. It is opened by the PendingIntent of an action
 * that carries a RemoteInput, and sends the typed text back through that action.
 */
public class ReplyText extends TransparentActivity {

    /** True while a reply window is in front; the floating button stays hidden meanwhile. */
    public static boolean showing;
    /** Package and key of the conversation shown, so NLService can forward its new messages. */
    public static String packageName;
    /**
     * Set from the KEY extra in onCreate and reset to null in onDestroy, together with
     * packageName.
     */
    public static String notificationKey;

    /**
     * The receiver's filter in onCreate is built from exactly these two actions.
     */
    public static final String[] intentActions = {"notificationbutton.update_reply_text", "notificationbutton.close_reply_window"};

    public ReplyText activity;
    /**
     * Built from the BUTTON extra, 0 when absent; it supplies the theme, sendWithEnter and
     * fastChoices.
     */
    public NotificationButtonWidget settings;
    public boolean darkTheme;
    public View rootView;
    public EditText input;
    /** The action answered; null when the notification is gone. */
    public Notification.Action action;
    /**
     * Copied from the notification data; it stays null when the key is no longer listed.
     */
    public PendingIntent contentIntent;
    /** Set once the window closes, so a late focus change does not bring the keyboard back. */
    public boolean inputLocked;

    /**
     * The views given clickListener in onCreate.
     */
    public final int[] buttonIds = {R.id.sendbutton, R.id.header, R.id.appimage};
    public final ClickRouter clickListener = new ClickRouter(this, (byte) 6);
    public final ActionLongClickListener longClickListener = new ActionLongClickListener(this, (byte) 3);
    public final NotificationReceiver receiver = new NotificationReceiver(this, (byte) 4);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades the window in, with no exit animation for the screen below.
        this.overridePendingTransition(R.anim.fadeon, 0);
        this.activity = this;

        final Intent intent = this.getIntent();
        packageName = intent.getStringExtra("PACKAGENAME");
        notificationKey = intent.getStringExtra("KEY");
        settings = new NotificationButtonWidget(this, true, intent.getIntExtra("BUTTON", 0));
        darkTheme = settings.darkTheme;
        // Set before setContentView so the inflated layout picks up the dialog theme.
        setTheme(darkTheme ? R.style.Dialog_Dark : R.style.Dialog_Light);
        makeStatusBarTransparent();

        // Inflated without a parent, then set as the whole content view.
        rootView = View.inflate(this, R.layout.window_replytext, null);
        setContentView(rootView);

        // The action is looked up again from the listener's list: the intent carries only its
        // index, the PendingIntent and RemoteInputs stay with the notification.
        final NotificationData data = NLService.findByKey(notificationKey);
        // When the key is no longer listed, action and contentIntent stay null, and sendReply then
        // only closes the window.
        if (data != null) {
            action = NotificationUtils.getNotificationAction(data, intent.getIntExtra("ACTION", -1));
            contentIntent = data.contentIntent;
        }

        NotificationUtils.setTextOrGone(rootView, R.id.header, intent.getStringExtra("HEADER"));
        NotificationUtils.setTextOrGone(rootView, R.id.text2, intent.getStringExtra("TEXT2"));
        final int color = intent.getIntExtra("COLOR", 0);
        // A COLOR of 0, which is also the value when the extra is missing, leaves the header in
        // its theme colour.
        if (color != 0) {
            ((TextView) rootView.findViewById(R.id.header)).setTextColor(NotificationUtils.adjustColorBrightness(color, darkTheme));
        }
        final Drawable icon = NotificationUtils.getAppIcon(this, packageName);
        if (icon != null) {
            ((ImageView) rootView.findViewById(R.id.appimage)).setImageDrawable(icon);
        }
        View mainLayout = rootView.findViewById(R.id.mainLayout);
        // The background follows the same theme choice as the dialog style.
        mainLayout.setBackgroundResource(darkTheme ? R.drawable.background_history_dark : R.drawable.background_history_light);

        input = rootView.findViewById(R.id.input);
        // The hint comes from the OK extra and the send button's description from TITLE.
        input.setHint(intent.getCharSequenceExtra("OK"));
        rootView.findViewById(R.id.sendbutton).setContentDescription(intent.getCharSequenceExtra("TITLE"));
        if (settings.sendWithEnter) {
            // A single-line input turns Enter into the Send editor action.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        }
        input.setOnEditorActionListener(new ReplyEditorActionListener(this));
        input.setOnFocusChangeListener(new FocusChangeListener(this, 0));
        input.addTextChangedListener(new ViewTextWatcher(this, 1));

        // One chip per ';' separated quick reply; ids from 1000 tell ClickRouter it is a chip.
        final ViewGroup chips = rootView.findViewById(R.id.fastchoices);
        if (!NotificationUtils.isEmpty(settings.fastChoices)) {
            int id = 1000;
            // The bracketed ';' is a literal separator: "Yes; No;;Later" yields chips Yes, No and
            // Later with ids 1000, 1001 and 1002, because blank parts are skipped without using an
            // id.
            for (String choice : settings.fastChoices.split("[;]")) {
                if (choice.trim().length() == 0) continue;
                TextView chip = new TextView(this);
                chip.setId(id++);
                // The tag stores the trimmed text next to the label.
                chip.setTag(choice.trim());
                chip.setText(choice.trim());
                // 8 dp of padding on all four sides of each chip.
                int padding = NotificationUtils.dpToPx(this, 8);
                chip.setPadding(padding, padding, padding, padding);
                chip.setBackgroundResource(darkTheme ? R.drawable.background_item_dark : R.drawable.background_item_light);
                chip.setOnClickListener(clickListener);
                chips.addView(chip);
            }
        }

        NotificationUtils.setClickListeners(rootView, buttonIds, clickListener, null);
        // A long press on the send button is handled separately by ActionLongClickListener.
        rootView.findViewById(R.id.sendbutton).setOnLongClickListener(longClickListener);

        // Registration failures are ignored; the window then just misses updates.
        try {
            NotificationUtils.registerReceiverCompat(this, receiver, NotificationUtils.createIntentFilter(intentActions));
        } catch (Exception ignored) {
        }
        input.requestFocus();
    }

    /**
     * Adds text to the input, after a space when it holds text already, and puts the cursor at
     * the end.
     */
    public final void appendText(String text) {
        input.setText(NotificationUtils.appendWithSeparator(input.getText().toString(), text, " "));
        // input.length() counts characters, so the cursor lands after the added text.
        input.setSelection(input.length());
    }

    /**
     * Puts the input into the action's first RemoteInput and sends the action's PendingIntent,
     * as the notification's own reply field would, then closes the window.
     */
    public final void sendReply() {
        final String text = input.getText().toString();
        // Empty or whitespace-only text does nothing and leaves the window open.
        if (text.trim().length() == 0) return;
        // Without an action, its PendingIntent or its RemoteInputs, the text is dropped but the
        // window still closes.
        if (action != null && action.actionIntent != null && action.getRemoteInputs() != null) {
            final RemoteInput[] remoteInputs = action.getRemoteInputs();
            final Bundle results = new Bundle();
            // Only the first RemoteInput receives the text; any others are added to the intent
            // without a result.
            results.putCharSequence(remoteInputs[0].getResultKey(), text);
            final Intent fillIn = new Intent();
            RemoteInput.addResultsToIntent(remoteInputs, fillIn, results);
            try {
                // The fill-in intent carries the results into the action's own intent; a cancelled
                // PendingIntent is ignored and the window closes anyway.
                action.actionIntent.send(this, 0, fillIn);
            } catch (PendingIntent.CanceledException ignored) {
            }
        }
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the voice input started by the send button on an empty input.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first and best-ranked recognition result is appended to the input.
            if (results != null && results.size() > 0) appendText(results.get(0));
        }
    }

    @Override
    public final void finish() {
        // Locked before the window goes away, so focus callbacks during closing see the flag.
        inputLocked = true;
        super.finish();
        // Applied after finish so the window fades out instead of using the default exit
        // animation.
        this.overridePendingTransition(0, R.anim.fadeoff);
    }

    @Override
    public final void onResume() {
        super.onResume();
        showing = true;
    }

    @Override
    public final void onPause() {
        // Left in the background (or under the voice input), the window no longer hides the button.
        showing = false;
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Clears the statics so that, once the window is gone, they no longer name a conversation.
        packageName = null;
        notificationKey = null;
        // The ignored failure covers a receiver that was never registered.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
