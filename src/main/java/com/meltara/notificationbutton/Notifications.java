/*
 * Shows the notification list of one button, identified by the BUTTONID extra, and lets the user
 * page to other buttons that have notifications. onCreate loads preferences, builds a
 * NotificationButtonWidget for the button, inflates the window, starts a fade-in and calls
 * initialize, which wires the list adapter and sizes. initialize then runs loadNotifications to
 * collect the buttons that have items and bindWidgets to set up the button bar. Dismissing, paging
 * and switching to the button named in a new intent all go through animateLayout, whose end
 * listener receives the target button ID and a close flag. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy, where the scroll position is also saved. The static
 * foreground flag follows the activity lifecycle.
 */
package com.meltara.notificationbutton;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import unnamed.AnimationEndListener;
import app.settings.AppSettings;
import app.ui.TransparentActivity;
import app.ui.NotificationsWindowClickListener;
import app.ui.ButtonItem;
import unnamed.ContextMenuLongClickListener;
import app.ui.NotificationTag;
import unnamed.ActionLongClickListener;
import app.ui.NotificationListAdapter;
import unnamed.NotificationButtonWidget;
import unnamed.NotificationReceiver;
import unnamed.NotificationUtils;
import app.ui.OverlayView;

// Dialog-style activity that lists the notifications collected for a button
public class Notifications extends TransparentActivity {
    /**
     * The broadcast actions the receiver listens for; onCreate turns them into an IntentFilter.
     */
    public static final String[] intentActions = {
            "notificationbutton.updatenotifications",
            "notificationbutton.prefschanged",
            "notificationbutton.closenotifications",
            "notificationbutton.finishnotifications",
            "notificationbutton.next"};
    public Notifications activity;
    public NotificationsListView listView;
    public boolean dismissed;
    /**
     * Read from the BUTTONID extra, defaulting to 0, and compared with incoming intents in
     * onNewIntent.
     */
    public int buttonId;
    /**
     * 16 is only a starting value; initialize replaces it with settings.textSize.
     */
    public int itemSize = 16;
    public int notificationCount;
    /**
     * IDs joined with ";" in the order of AppSettings.buttons, for example "3;7";
     * notificationCount holds the number of entries, and loadNotifications rebuilds both.
     */
    public String notificationIds;
    public boolean darkTheme;
    public NotificationListAdapter listAdapter;
    public NotificationButtonWidget settings;
    public ScalableLinearLayout contentLayout;
    public BackgroundLayout backgroundLayout;
    /**
     * Static, so it is shared by every instance: set true in onCreate and onResume, and false in
     * onPause and onStop.
     */
    public static boolean foreground;
    public final NotificationReceiver receiver = new NotificationReceiver(Notifications.this, (byte) 2);
    public final ActionLongClickListener actionListener = new ActionLongClickListener(this, (byte) 0);
    public final ContextMenuLongClickListener longClickListener = new ContextMenuLongClickListener((byte) 1);
    public final NotificationsWindowClickListener clickListener = new NotificationsWindowClickListener(this, 0);

    // Dismiss the Notifications window
    public final void dismiss() {
        // Fades to alpha 0 while sliding down by 24 × settings.density; close is true and no next
        // button is passed.
        animateLayout(contentLayout, 0, 24 * settings.density, true, -1);
    }

    // Switch to the previous or next button that has notifications
    public final boolean switchNotification(boolean direction) {
        // Finds the current button's position in notificationIds, steps one way and wraps around;
        // for example, with "3;7;9" and button 7, going forward gives 9, and going forward from 9
        // gives 3.
        int currentButtonId = buttonId;
        int buttonIndex = -1;
        int index = 0;
        if (!NotificationUtils.isEmpty(notificationIds)) {
            String[] IDs = notificationIds.split(";");
            for (String ID : IDs) {
                int id = Integer.parseInt(ID);
                if (id == currentButtonId) {
                    buttonIndex = index;
                    break;
                }
                index++;
            }
        }

        // If the current button is not in the list, the index starts at -1, so forward lands on
        // the first entry and backward (-2) wraps to the last.
        buttonIndex += direction ? 1 : -1;

        // With notificationCount 0, both directions end at 0 or -1, and the empty list leaves
        // nextButtonId at -1.
        if (buttonIndex < 0) {
            buttonIndex = notificationCount - 1;
        }
        if (buttonIndex >= notificationCount) {
            buttonIndex = 0;
        }

        int nextButtonId = -1;
        if (!NotificationUtils.isEmpty(notificationIds) && buttonIndex != -1) {
            String[] IDs = notificationIds.split(";");
            if (buttonIndex < IDs.length) {
                index = 0;
                for (String ID : IDs) {
                    if (index == buttonIndex) {
                        nextButtonId = Integer.parseInt(ID);
                        break;
                    }
                    index++;
                }
            }
        }

        // Returns false when no other button was found, including when the current button is the
        // only one listed.
        if (nextButtonId != -1 && nextButtonId != buttonId) {
            animateLayout(contentLayout, 0, 24 * settings.density, false, nextButtonId);
            return true;
        }
        return false;
    }

    // Collect the buttons that currently have notifications
    public final void loadNotifications() {
        // When AppSettings.buttons is null, the previous notificationIds and notificationCount are
        // left as they were.
        if (AppSettings.buttons != null) {
            String[] buttonIds = AppSettings.buttons.split(";");
            NotificationButtonWidget widget = null;
            notificationIds = "";
            notificationCount = 0;
            for (String id : buttonIds) {
                int buttonId = -1;
                try {
                    buttonId = Integer.parseInt(id);
                } catch (Exception ignored) {
                }
                // Unparseable entries are skipped. A single widget is reused and re-pointed at
                // each button with loadButtonPreferences.
                if (buttonId == -1) continue;
                if (widget == null) widget = new NotificationButtonWidget(activity, false, buttonId);
                else widget.loadButtonPreferences(buttonId, false);
                widget.lastRefreshTime = 0;
                widget.updateItems(false);
                boolean hasNotifications = widget.itemsTotal > 0;
                if (hasNotifications) {
                    // buttonId is an int; Long.toString only formats it as decimal text.
                    notificationIds = NotificationUtils.appendWithSeparator(notificationIds, Long.toString(buttonId), ";");
                    notificationCount++;
                }
            }
        }
    }

    // Initialize window layout
    public final void initialize() {
        // The border is forced off for this window, and the border color follows the theme
        // whatever the button's own settings say.
        settings.borderSize = 0;
        settings.borderColor = darkTheme ? 0xd0404040 : 0xd0d0d0d0;

        itemSize = settings.textSize;
        // The compound assignment truncates back to int, so 16 becomes 20 (from 20.8).
        if (NLService.carModeActive && settings.useCarMode) itemSize *= 1.3f;

        // Items are loaded before the adapter is created and before the saved key is looked up
        // below.
        settings.updateItems(false);

        contentLayout.setListView(listView);
        // heightAdjust is a percentage, so 80 becomes a scale of 0.8.
        contentLayout.heightScale = settings.heightAdjust / 100f;

        listAdapter = new NotificationListAdapter(this, settings, listView);
        listView.setAdapter(listAdapter);
        listView.adapter = listAdapter;
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);

        backgroundLayout.setStarwars(settings.starWarsStyle);
        backgroundLayout.darkMode = settings.darkTheme;

        listView.setVerticalFadingEdgeEnabled(true);
        listView.setFadingEdgeLength(listView.density * 24);
        listView.requestLayout();

        listView.enableCustomDrawingOrder();
        listView.dataSource = settings;

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Activity.getDisplay is used from API 30 (R); older versions fall back to the
        // WindowManager default display.
        Display display = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? activity.getDisplay() : wm.getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        int screenWidth = realSize.x;
        final int screenHeight = realSize.y;
        boolean isWideScreen = screenWidth > screenHeight;
        // Only in landscape is the width capped to contentLayout.maxWidth before the margin is
        // computed.
        if (isWideScreen) screenWidth = Math.min(screenWidth, contentLayout.maxWidth);
        final float widthFactor = settings.widthAdjust / 100f;
        // Side margin per edge; for widthAdjust 90 on a 1080 px screen it is round(0.1 × 1080 / 2)
        // = 54.
        final int margin = Math.round((1 - widthFactor) * screenWidth / 2);
        listAdapter.binder.padding = margin;
        backgroundLayout.setDotColors(settings.getItemColors());

        listAdapter.binder.baseSize = itemSize;
        // textZoomLevel is a percentage of itemSize; 120 with itemSize 16 gives round(19.2) = 19.
        listAdapter.binder.textBaseSize = Math.round(settings.textZoomLevel / 100f * itemSize);
        listAdapter.binder.clickListener = clickListener;
        listAdapter.binder.longClickListener = longClickListener;
        if (backgroundLayout != null) backgroundLayout.setAnimationMode(1, !settings.disableEffect);

        // Looking up the saved key first reopens the list at the same notification even if its
        // index has changed; if the key is no longer found, the stored position is used.
        if (settings.lastListViewKey != null) {
            int index = settings.findItemIndex(settings.lastListViewKey);
            if (index != -1) settings.lastListViewPosition = index;
        }
        if (settings.lastListViewPosition != -1) listView.setSelection(settings.lastListViewPosition);

        // Must run before bindWidgets, which reads notificationCount for the dots and arrows.
        loadNotifications();

        int layoutGravity;
        // 1 places the window at the top, 2 at the bottom, and any other value centres it.
        switch (settings.verticalPosition) {
            case 1 -> layoutGravity = Gravity.TOP;
            case 2 -> layoutGravity = Gravity.BOTTOM;
            default -> layoutGravity = Gravity.CENTER;
        }
        backgroundLayout.setGravity(layoutGravity | Gravity.CENTER_HORIZONTAL);
        backgroundLayout.requestLayout();

        bindWidgets(contentLayout);
    }

    // Bind widgets in actionsLayout
    public final void bindWidgets(View actionsLayout) {
        // One dot per button that currently has notifications.
        listView.setNumOfActiveDots(notificationCount);

        settings.setupSettingsButton(actionsLayout, darkTheme, clickListener, actionListener);

        settings.setupHistoryButton(actionsLayout, darkTheme, clickListener, actionListener);

        // The close-all button needs unhidden settings and at least one new title; the same flag
        // also drives the item count badge.
        final boolean closeAllActive = !settings.hideCloseAllButton && !NotificationUtils.isEmpty(settings.newTitles);
        settings.updateItemCountBadge(actionsLayout, darkTheme, closeAllActive);

        settings.setupCloseAllButton(actionsLayout, darkTheme, closeAllActive, clickListener, actionListener);

        settings.setupCarModeButton(actionsLayout, darkTheme, clickListener);

        // Previous and next arrows are only offered when more than one button has notifications
        final boolean animateNextPrevious = notificationCount > 1 && !settings.hideArrows;
        if (animateNextPrevious) {
            // Index 0 of the color list is used in dark theme and index 1 in light theme, the same
            // as for the button tint below.
            settings.setButtonIconLayout(actionsLayout, R.id.widget_left, R.drawable.chevron_left_24px, NotificationUtils.getColorFromList(darkTheme ? 0 : 1, settings.arrowColors));
            settings.setButtonIconLayout(actionsLayout, R.id.widget_right, R.drawable.chevron_right_24px, NotificationUtils.getColorFromList(darkTheme ? 0 : 1, settings.arrowColors));
            NotificationUtils.setClickListeners(actionsLayout, new int[]{R.id.widget_left, R.id.widget_right}, clickListener, null);
            final int[] arrowIds = new int[]{R.id.widget_left, R.id.widget_right};
            // The background resource depends on whether buttons are transparent or share a common
            // background; a tint is applied only when neither is set.
            int resourceId = NotificationButtonWidget.getButtonBackgroundRes(settings.transparentButtons || settings.commonBackground);
            for (int i = 0; i < 2; i++) {
                View arrowView = actionsLayout.findViewById(arrowIds[i]);
                if (arrowView != null) arrowView.setBackgroundResource(resourceId);
            }
            if (!settings.transparentButtons && !settings.commonBackground) {
                NotificationUtils.setBackgroundTint(actionsLayout.findViewById(R.id.widget_left), NotificationUtils.getColorFromList(darkTheme ? 0 : 1, settings.buttonColors));
                NotificationUtils.setBackgroundTint(actionsLayout.findViewById(R.id.widget_right), NotificationUtils.getColorFromList(darkTheme ? 0 : 1, settings.buttonColors));
            }
        }
        // Arrows are set to GONE rather than INVISIBLE, so they take no space when paging is off.
        NotificationUtils.setVisibilityById(actionsLayout, -1, new int[]{R.id.widget_left, R.id.widget_right}, animateNextPrevious ? View.VISIBLE : View.GONE);

        settings.setupListBackground(actionsLayout, darkTheme);

        // Hide the button bar when none of its buttons is shown
        NotificationUtils.setVisibilityById(actionsLayout, -1, new int[]{R.id.widget_buttons}, closeAllActive || !settings.hideSettings || !settings.hideCarMode || !settings.hideHistoryButton || animateNextPrevious ? View.VISIBLE : View.GONE);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // The menu acts on the item whose key the adapter stored in selectedKey; if no such item
        // is found, tag stays null and the item-specific entries do nothing.
        if (NotificationUtils.isEmpty(listAdapter.selectedKey) || settings.items == null) return false;
        int itemIndex = settings.findItemIndex(listAdapter.selectedKey);
        NotificationTag tag = null;
        if (itemIndex != -1 && settings.items.size() > itemIndex) tag = settings.items.get(itemIndex);

        // IDs 1, 2, 3, 5 and 6 are fixed entries; IDs from 100 to 999 select a notification action
        // by offset, so 102 sends action index 2.
        int id = item.getItemId();
        switch (id) {
            case 0x1 -> NotificationUtils.startSmartSelect(activity, tag, null);
            case 0x2 -> NotificationUtils.openPreferencesActivity(activity, buttonId);
            case 0x3 -> NotificationUtils.openHistoryActivity(activity, buttonId);
            case 0x5 -> {
                if (tag != null) NotificationUtils.launchApp(activity, tag.data.packageName);
            }
            case 0x6 -> NotificationUtils.openMainActivity(activity, false);
        }
        if (id >= 100 && id < 1000 && tag != null) {
            id -= 100;
            Notification.Action[] actions = tag.data.actions;
            // The length check skips IDs that go past the notification's actions.
            if (actions != null && actions.length > id)
                NotificationUtils.sendPendingIntent(listAdapter.binder.createActionIntent(tag, actions[id], tag.position, id));
            return true;
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which happens later in this method.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        foreground = true;
        this.activity = this;
        AppSettings.loadPreferences(this, -1);
        AppSettings.applyLanguage(activity);
        Intent intent = getIntent();
        buttonId = intent.getIntExtra("BUTTONID", 0);
        // Overlay permission is requested only when neither the service is running nor AppSettings
        // reports services as started.
        boolean askForPermissions = !NotificationsService.serviceRunning && !AppSettings.servicesStarted;
        if (askForPermissions) {
            OverlayView overlay = NotificationsService.overlayView;
            if (overlay != null) overlay.state = 2;
            NotificationUtils.requestOverlayPermission(this);
        }
        if (false && NotificationsService.overlayView != null) {
            int entryIndex = -1;
            int index = 0;
            for (Object entry : OverlayView.items) {
                if (((ButtonItem) entry).buttonId == buttonId) {
                    entryIndex = index;
                    break;
                }
                index++;
            }
            if (entryIndex >= 1) finish();
        }
        // A per-button widget whose theme, sizes and items drive the rest of the window.
        settings = new NotificationButtonWidget(this, true, buttonId);
        darkTheme = settings.darkTheme;
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(darkTheme ? R.style.Dialog_Dark : R.style.Dialog_Light);
        makeStatusBarTransparent();
        setContentView(R.layout.window_notifications);
        contentLayout = findViewById(R.id.mainLayout);
        backgroundLayout = findViewById(R.id.parent_layout);
        contentLayout.addView(View.inflate(this, R.layout.item_notification_end, null));
        listView = findViewById(R.id.notificationsListView);
        // The same 24 × density offset is used by dismiss and switching, so opening and closing
        // slide the same distance.
        final int offset = 24 * settings.density;
        // Start hidden and shifted down, then fade in
        View layout = contentLayout;
        if (layout != null) {
            // contentLayout has the mainLayout ID itself, and View.findViewById returns the view
            // itself when the ID matches, so this resolves to contentLayout.
            View mainLayout = layout.findViewById(R.id.mainLayout);
            if (mainLayout != null) {
                mainLayout.setAlpha(0);
                mainLayout.setTranslationY(offset);
                mainLayout.setTranslationX(0);
            }
        }
        // Animates from the hidden, shifted state to alpha 1 at its resting position over 250 ms.
        animateLayout(contentLayout, 1, 0, false, -1);
        initialize();
        listView.backgroundLayout = backgroundLayout;

        // Each icon is loaded only when the layout does not already have one.
        if (backgroundLayout.iconDrawable == null)
            backgroundLayout.iconDrawable = backgroundLayout.context.getResources().getDrawable(R.drawable.baseline_remove_done_24, backgroundLayout.context.getTheme());
        if (backgroundLayout.altIconDrawable == null)
            backgroundLayout.altIconDrawable = backgroundLayout.context.getResources().getDrawable(R.drawable.baseline_keyboard_double_arrow_right_24, backgroundLayout.context.getTheme());
        // The background and the content each get their own listener instance, built with 1 and 0
        // respectively.
        backgroundLayout.setOnClickListener(new NotificationsWindowClickListener(this, 1));
        contentLayout.setOnClickListener(clickListener);

        final IntentFilter filter = NotificationUtils.createIntentFilter(intentActions);
        // A failed registration is swallowed, leaving the window without broadcast updates.
        try {
            NotificationUtils.registerReceiverCompat(activity, receiver, filter);
        } catch (Exception ignored) {
        }

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            // The window spans the full screen height.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = 0;
            // FLAG_LAYOUT_IN_SCREEN lets the window be laid out over the whole screen area,
            // matching the MATCH_PARENT height.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setAttributes(lp);
            // Dims what lies behind the dialog to 55 %.
            window.setDimAmount(0.55f);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Saves both the position and the key of the first visible row, so initialize can restore
        // by key the next time.
        settings.lastListViewPosition = listView.getFirstVisiblePosition();
        String key = null;
        if (settings.lastListViewPosition >= 0 && settings.items != null && settings.items.size() > settings.lastListViewPosition) {
            NotificationTag item = settings.items.get(settings.lastListViewPosition);
            if (item != null && item.data != null) key = item.data.key;
        }
        settings.lastListViewKey = key;
        settings.saveListPosition(activity);

        // Wrapped in a try because the receiver may never have been registered if onCreate's
        // registration failed.
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Any open reply window is told to close before the intent is handled.
        NotificationUtils.sendBroadcastAction(activity, "notificationbutton.close_reply_window");
        boolean finish = intent.getBooleanExtra("FINISH", false);
        int newButtonId = intent.getIntExtra("BUTTONID", -1);
        // A FINISH request for the button already shown dismisses the window; a request for
        // another button animates a switch to it; a repeat intent for the same button without
        // FINISH changes nothing.
        if (newButtonId == buttonId && finish) {
            dismiss();
            return;
        }
        // Removing FINISH keeps the flag from acting again if this intent object is reused.
        intent.removeExtra("FINISH");
        if (newButtonId != buttonId) {
            animateLayout(contentLayout, 0, 24 * settings.density, false, newButtonId);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        foreground = false;
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reasserted on resume because onPause and onStop clear it.
        foreground = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        foreground = false;
    }

    @Override
    public final void onBackPressed() {
        // Back runs the fade-out in place of the default immediate finish.
        dismiss();
    }

    /**
     * Returns without animating when the layout or its mainLayout view is missing; otherwise it
     * runs for 250 ms, and AnimationEndListener receives newButtonId and close for the end of the
     * animation.
     */
    public final void animateLayout(View layout, float alpha, int translation, boolean close, int newButtonId) {
        if (layout == null) return;
        final View mainLayout = layout.findViewById(R.id.mainLayout);
        if (mainLayout == null) return;
        mainLayout.animate().alpha(alpha).translationY(translation).setDuration(250).setListener(new AnimationEndListener(this, newButtonId, close));
    }
}
