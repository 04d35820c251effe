/*
 * Runs as a foreground Android service that keeps a floating bar of buttons on screen and an
 * ongoing notification that mirrors those buttons. onCreate records the instance and window
 * manager, measures the screen, loads settings, registers screenReceiver for the actions list and
 * then calls refresh, which removes, repositions and re-adds the overlay view. updateButtons
 * recomputes each ButtonItem's count, colors, progress and icon from that button's widget
 * configuration, and postNotification then draws those items into the notification's icon slots.
 * Most state lives in static fields shared with other classes, so the overlay helpers work without
 * an instance; updateOverlayPosition needs overlayParams, screenSize and overlayView to be set,
 * which addOverlay arranges.
 */
package com.meltara.notificationbutton;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import unnamed.NotificationUtils;

import java.util.ArrayList;

import app.settings.AppSettings;

import app.ui.ButtonItem;
import app.ui.DisplaySettings;
import app.ui.OverlayView;
import app.ui.NotificationData;
import app.ui.NotificationReceiver;
import app.ui.NotificationTag;
import app.ui.ServiceBinder;
import app.ui.SystemUiVisibilityListener;
import unnamed.NotificationButtonWidget;

/**
 * As a preference listener the service reacts only to the language key; every other key is
 * ignored.
 */
public class NotificationsService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Broadcast actions that screenReceiver is registered for in onCreate; the service sends some
     * of them itself, such as updatenotifications from onCreate and onConfigurationChanged, and
     * restoredots from the notification's restore action.
     */
    public static final String[] actions = new String[]{Intent.ACTION_SCREEN_ON, "notificationbutton.updatenotifications", "notificationbutton.restartbuttons", "notificationbutton.updateoverlaywindow", "notificationbutton.updatebuttons", "notificationbutton.minimize", "notificationbutton.restoredots", Intent.ACTION_BATTERY_CHANGED};
    /**
     * Set in onCreate; the static overlay helpers use it to add, update and remove overlayView.
     */
    public static WindowManager windowManager;
    /**
     * One overlay view shared by all code; addOverlay creates it lazily and onDestroy drops it.
     */
    public static OverlayView overlayView;
    /**
     * Created once in addOverlay and then reused; updateOverlayPosition writes x, y, flags and
     * alpha into it on every call.
     */
    public static WindowManager.LayoutParams overlayParams;
    /**
     * Real display size in pixels, replaced by a new Point on each updateScreenSize call;
     * isLandscape and the overlay positioning read it.
     */
    public static Point screenSize;
    /**
     * Set to true just before addView and to false in removeOverlay; addOverlay and showOverlay
     * skip addView while it is true.
     */
    public static boolean overlayAttached;
    /**
     * offsetX and offsetY keep the last translation given to updateOverlayPosition, so
     * updateOverlayLayout can apply it again.
     */
    public static int offsetY;
    public static int offsetX;
    /**
     * The mainButtonAttachment value whose private flag was last written; -1 makes the next
     * updateOverlayPosition write the flag again.
     */
    public static int lastAttachment;
    public static int savedBatteryPlugged;
    /**
     * When zero and forceShow is off, the item with buttonId 5000 gets a count of zero in
     * updateButtons.
     */
    public static int batteryPlugged;
    /**
     * Stays -1 until set elsewhere; updateButtons uses it as the count, the displayed number and
     * the progress of the item with buttonId 5000.
     */
    public static int batteryLevel = -1;
    public static int savedBatteryLevel = -1;
    /**
     * True after postNotification calls notify; cancelNotification clears it, so it cancels at
     * most once per post.
     */
    public static boolean notificationPosted;
    /**
     * overlayX and overlayY hold the unrounded position that updateOverlayPosition computes before
     * it adds the translation.
     */
    public static float overlayY;
    public static float overlayX;
    /**
     * Refreshed by updateButtons; picks list indexes 0 and 2 for dark mode and 1 and 3 for light
     * mode in the color lookups.
     */
    public static boolean darkMode;
    public static boolean serviceRunning;
    /**
     * When true, updateButtons turns zero counts into -1 and ignores the priority-only
     * do-not-disturb muting, and the onlyInPortrait check and the screen-edge shifting are
     * skipped.
     */
    public static boolean forceShow;
    /**
     * When true, setOverlayAlpha does nothing, showOverlay returns early unless forceShow is set,
     * and the notification gains a third Restore action.
     */
    public static boolean restoreEnabled;
    /** Battery temperature in tenths of a degree, -100 when unknown (NotificationReceiver kind 3). */
    public static int batteryTemperature;
    /** Minutes of charging left, 0 when unknown, above 99 or full (NotificationReceiver kind 3). */
    public static long chargeMinutesLeft;
    /** Whether the screen is on, after the last SCREEN_ON or SCREEN_OFF (NotificationReceiver kind 3). */
    public static boolean screenOn = true;
    /**
     * Registered in onCreate for every entry of actions and unregistered in onDestroy.
     */
    public final NotificationReceiver screenReceiver = new NotificationReceiver(this, 3);
    /**
     * Created on the first postNotification and reused, so each later post on channel_notification
     * starts from the same builder.
     */
    public Notification.Builder builder;
    /**
     * Six image view ids in the notification layout; their count caps how many buttons can appear,
     * and slots left over get a transparent bitmap.
     */
    public final int[] iconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6};
    public boolean started;
    public final ServiceBinder binder = new ServiceBinder();
    /**
     * Sum of itemsTotal over the buttons not muted by do-not-disturb; updateButtons resets and
     * rebuilds it on each pass.
     */
    public int visibleTotal = 0;
    /**
     * True only for the priority-only interruption filter; the alarms-only and total-silence
     * filters leave it false.
     */
    public boolean dndActive;
    /**
     * Sum of each item's previousCount as it stood before the current updateButtons pass overwrote
     * it.
     */
    public int totalSum = 0;
    /**
     * Set to this in onCreate and onStartCommand; used as the Context for PendingIntents, system
     * services and the overlay permission check.
     */
    public NotificationsService instance;

    /**
     * Copies button display and behavior settings from widget configuration
     * to the button item, picking the light or dark variant of each color set
     * depending on the dark mode.
     */
    public static void copyButtonState(ButtonItem item, NotificationButtonWidget config) {
        // With darkMode false, index 1 supplies the main color and index 3 the secondary one; with
        // darkMode true, indexes 0 and 2 are used. Index 5 is read as an integer style whatever
        // the mode.
        item.backgroundColor = NotificationUtils.getColorFromList(!darkMode ? 1 : 0, config.mainButtonColors);
        item.backgroundSecondaryColor = NotificationUtils.getColorFromList(darkMode ? 2 : 3, config.mainButtonColors);
        item.textColor = NotificationUtils.getColorFromList(!darkMode ? 1 : 0, config.mainTextColors);
        item.textSecondaryColor = NotificationUtils.getColorFromList(darkMode ? 2 : 3, config.mainTextColors);
        item.textStyle = NotificationUtils.getIntFromList(5, config.mainTextColors);
        item.backgroundStyle = NotificationUtils.getIntFromList(5, config.mainButtonColors);
        item.shadowColor = NotificationUtils.getColorFromList(!darkMode ? 1 : 0, NotificationButtonWidget.shadowColors);
        item.bigAppIcon = config.bigAppIcon;
        item.withoutBackground = config.withoutBackground;
        item.bigNumber = config.bigNumber;
        item.hideNumberOne = config.hideNumberOne;
        item.itemCount = config.itemCount;
        item.showNewDot = config.showNewDot;
        item.rotate = config.rotate;
        item.transparentSmallNumber = config.transparentSmallNumber;
        item.hideCounter = config.hideCounter;
        item.progressColor = NotificationUtils.getColorFromList(!darkMode ? 1 : 0, config.progressBarColors);
        // updateButtons later replaces this with batteryLevel for the item with buttonId 5000.
        item.displayCount = config.itemsTotal;
        // When showNewDot is off the dot fields are left as they were, not reset.
        if (config.showNewDot) {
            item.dotColor = NotificationUtils.getColorFromList(!darkMode ? 1 : 0, config.newDotColors);
            item.dotSecondaryColor = NotificationUtils.getColorFromList(darkMode ? 2 : 3, config.newDotColors);
            item.dotStyle = NotificationUtils.getIntFromList(5, config.newDotColors);
        }
    }

    /**
     * getRealSize includes the system bars, and the new Point goes into screenSize in the same
     * expression; call this before isLandscape or any overlay positioning.
     */
    public static void updateScreenSize(ContextWrapper context) {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(screenSize = new Point());
    }

    /**
     * Returns true if the screen is in landscape orientation.
     */
    public static boolean isLandscape() {
        // A missing screenSize or a square screen counts as portrait.
        return screenSize != null && screenSize.x > screenSize.y;
    }

    /**
     * Sets the fade mode of the overlay; with true it only applies while the overlay is attached.
     */
    public static void setOverlayAlpha(boolean background) {
        // Both branches do nothing while restoreEnabled is set; with true and a detached overlay,
        // nothing changes either.
        if (!restoreEnabled) {
            if (!background) {
                overlayView.fadeMode = 2;
                overlayView.invalidate();
            } else if (overlayAttached) {
                // While animating stays true, removeOverlay and showOverlay leave the view alone.
                overlayView.animating = true;
                overlayView.fadeMode = 1;
                overlayView.invalidate();
            }
        }
    }

    /**
     * Removes the overlay view from the window if it exists and is not animating.
     */
    public static void removeOverlay() {
        // An animating view stays attached; nothing here ends the animation.
        if (overlayView != null && !overlayView.animating) {
            // The flag is cleared before removeView, so it reads detached even if removeView then
            // throws.
            overlayAttached = false;
            try {
                // Removing a view that was never added throws; the exception is swallowed.
                windowManager.removeView(overlayView);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Cancels the notification shown by this service.
     */
    public static void cancelNotification(ContextWrapper c) {
        if (!notificationPosted) {
            return;
        }
        ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
        notificationPosted = false;
    }

    /**
     * Sets or clears the hidden bit 0x40 of LayoutParams.privateFlags through reflection.
     */
    private static void setOverlayPrivateFlag(WindowManager.LayoutParams params, boolean set) {
        try {
            // The hidden field is read and written through reflection; any failure leaves params
            // unchanged.
            int privateFlags = (Integer) params.getClass().getField("privateFlags").get(params);
            // The bit is set or cleared without touching the others: 0x10 becomes 0x50 when set,
            // and 0x50 becomes 0x10 when cleared.
            params.getClass().getField("privateFlags").set(params, set ? privateFlags | 0x40 : privateFlags & ~0x40);
        } catch (Exception ignored) {
        }
    }

    /**
     * Recalculates the overlay position and size, then updates the window layout parameters
     * and positions the overlay on screen.
     */
    public static void updateOverlayPosition(int translateX, int translateY) {
        if (overlayParams == null || screenSize == null || overlayView == null) {
            return;
        }
        // The view is invalidated and laid out first, so margin and barLength read below match the
        // current items.
        overlayView.invalidate();
        overlayView.prepareLayout();

        int paddedSize;
        // In active car mode with useCarMode on, the size is scaled by zoomLevel percent, so a
        // zoomLevel of 150 gives 1.5; otherwise the multiplier is 1.
        float carModeMultiplier = AppSettings.useCarMode && NLService.carModeActive ? AppSettings.zoomLevel / 100.0f : 1.0f;
        // Example: mainButtonSize 48, multiplier 1.5 and scaleFactor 3 give round(72) * 3 = 216.
        OverlayView.buttonSize = Math.round(AppSettings.mainButtonSize * carModeMultiplier) * overlayView.scaleFactor;
        // A shadow padding of 5 percent is added: round(216 * 0.05) = 11, so paddedSize,
        // buttonSize and fullButtonSize all become 227.
        paddedSize = OverlayView.shadowPadding = Math.round(OverlayView.buttonSize * 0.05f);
        paddedSize += OverlayView.buttonSize;
        OverlayView.buttonSize = paddedSize;
        OverlayView.fullButtonSize = paddedSize;
        float zoom = overlayView.displaySettings.scale / 255.0f;
        // The drawn size shrinks from about the full padded size at zoom 1 down to 0.8 of it at
        // zoom 0; with zoom 0.5 it is 227 * 0.85 = 192.95, truncated to 192.
        OverlayView.buttonSize = (int) (paddedSize * (0.8f + 0.19999999f * zoom * zoom));

        // applyLayout runs after the static sizes are final, so the view lays out with the new
        // buttonSize.
        overlayView.applyLayout();

        // The private flag is only rewritten when the attachment changes; addOverlay sets
        // lastAttachment to -1 for new params so the first call always applies it.
        if (lastAttachment != AppSettings.mainButtonAttachment) {
            // Attachment 0 clears the private flag and any other value sets it.
            if (AppSettings.mainButtonAttachment == 0) {
                setOverlayPrivateFlag(overlayParams, false);
            } else {
                setOverlayPrivateFlag(overlayParams, true);
            }
            lastAttachment = AppSettings.mainButtonAttachment;
        }

        // Read after applyLayout, so they reflect the sizes computed above.
        int margin = overlayView.margin;
        int barLength = overlayView.barLength;
        float anchorX;
        // Default anchor is minus half the button minus the margin; buttonSize 192 and margin 10
        // give -106.
        float anchorY = -(OverlayView.buttonSize / 2 + margin);
        // For orientation 1 the attachment sets the x anchor; for any other orientation the axes
        // swap, so anchorX takes the half-button offset and anchorY the bar-based one.
        switch (AppSettings.mainButtonAttachment) {
            case 0:
                if (AppSettings.mainButtonOrientation == 1) {
                    // Centers the bar on the anchor point: margin 10 and barLength 400 give -(20 +
                    // 400) / 2 = -210.
                    anchorX = -((margin * 2 + barLength) / 2.0f);
                } else {
                    anchorX = anchorY;
                    anchorY = -((margin * 2 + barLength) / 2);
                }
                break;
            case 1:
                if (AppSettings.mainButtonOrientation == 1) {
                    // Centers on the button plus one margin, using integer division: buttonSize
                    // 192 and margin 10 give -101.
                    anchorX = -((OverlayView.buttonSize + margin) / 2);
                } else {
                    anchorX = anchorY;
                    anchorY = -((OverlayView.buttonSize + margin) / 2);
                }
                break;
            case 2:
                if (AppSettings.mainButtonOrientation == 1) {
                    // Aligns the far end of the bar on the anchor point: -(420 - 106) = -314 with
                    // the numbers above.
                    anchorX = -(margin * 2 + barLength - (OverlayView.buttonSize / 2 + margin));
                } else {
                    anchorX = anchorY;
                    anchorY = OverlayView.buttonSize / 2.0f + -(barLength + margin);
                }
                break;
            default:
                // Attachment values outside 0 to 2 use the half-button offset on both axes.
                anchorX = anchorY;
                break;
        }

        // Shift the overlay back when it would leave the screen
        float distributeX = 0.0f;
        float distributeY = 0.0f;
        if (!forceShow) {
            if (AppSettings.mainButtonOrientation == 1) {
                int width = screenSize.x;
                // leftOffset 128 centers the bar; width 1080, leftOffset 192 and anchorX -210 give
                // 0.25 * 1080 + 540 - 210 = 600.
                float left = (AppSettings.leftOffset - 128) / 256.0f * width + width / 2 + anchorX;
                // Positive when the bar plus margin overflows the right edge, negative when left
                // is below zero; with left 600 and 410 of bar plus margin, 1010 fits in 1080 and
                // the shift is 0, while left 800 would give 130.
                distributeX = barLength + margin + left > width ? left + (barLength + margin) - width : left < 0.0f ? left : 0.0f;
            } else {
                int height = screenSize.y;
                // topOffset runs from 0 to 255 across the screen height before the anchor is
                // added.
                float top = AppSettings.topOffset / 255.0f * height + anchorY;
                if (barLength + top > height) {
                    distributeY = -(top + barLength - height);
                } else if (top < 0.0f) {
                    distributeY = -top;
                }
            }
        }

        // dragOffsetX is added here, while dragOffsetY is subtracted on the next line; both are
        // reset to zero in addOverlay.
        overlayX = screenSize.x / 2.0f + (AppSettings.leftOffset - 128) / 256.0f * screenSize.x + anchorX + OverlayView.dragOffsetX - distributeX;
        overlayY = AppSettings.topOffset / 255.0f * screenSize.y + anchorY - (OverlayView.dragOffsetY - distributeY);

        // The view is sized with fullButtonSize, the padded size before the zoom reduction.
        overlayView.applySize(0, OverlayView.fullButtonSize);

        int density = NLService.scale;
        int sizeDelta = Math.round(AppSettings.mainButtonSize * (AppSettings.useCarMode && NLService.carModeActive ? AppSettings.zoomLevel / 100.0f : 1.0f));
        // Half of the car-mode growth in pixels: mainButtonSize 48 at zoomLevel 150 gives 72, so
        // (72 - 48) * 3 / 2 = 36 at scale 3; outside car mode it is 0.
        int halfDelta = (sizeDelta - AppSettings.mainButtonSize) * density / 2;
        // dockSide 0 and 2 add the shift to x or y and 1 and 3 subtract it; any other value leaves
        // the position unchanged.
        switch (OverlayView.dockSide) {
            case 0:
                overlayX += halfDelta;
                break;
            case 1:
                overlayX -= halfDelta;
                break;
            case 2:
                overlayY += halfDelta;
                break;
            case 3:
                overlayY -= halfDelta;
                break;
        }

        // The translation is added after rounding and saved in offsetX and offsetY for later calls
        // to updateOverlayLayout.
        overlayParams.x = Math.round(overlayX) + translateX;
        overlayParams.y = Math.round(overlayY) + translateY;
        offsetX = translateX;
        offsetY = translateY;

        // This clears FLAG_NOT_TOUCHABLE and leaves every other flag as it was.
        overlayParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // Android 12 and later: full window alpha
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            overlayParams.alpha = 1.0f;
        }
    }

    /**
     * Recomputes the position using the last saved offsets and pushes the params to the window;
     * does nothing while the overlay is hidden or not yet set up.
     */
    public static void updateOverlayLayout() {
        if (overlayView == null || overlayParams == null) {
            return;
        }
        if (AppSettings.hideOverlayButtons) {
            return;
        }
        updateOverlayPosition(offsetX, offsetY);
        // updateViewLayout throws for a view that is not attached; the exception is swallowed.
        try {
            windowManager.updateViewLayout(overlayView, overlayParams);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates or recreates the overlay view and adds it to the window manager.
     */
    public final void addOverlay() {
        // The view is built once; loadItems fills OverlayView.items, which updateButtons and
        // postNotification go through later.
        if (overlayView == null) {
            overlayView = new OverlayView(this);
            OverlayView.loadItems(AppSettings.buttons);
            overlayView.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        }

        // With hideOverlayButtons the view and items exist, but no params are built and nothing is
        // added to the window.
        if (AppSettings.hideOverlayButtons) {
            return;
        }

        if (overlayParams == null) {
            overlayParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, PixelFormat.TRANSLUCENT);
            lastAttachment = -1;
        }
        // Relies on screenSize being set already; onCreate and refresh call updateScreenSize
        // before they get here.
        overlayView.screenWidth = screenSize.x;
        overlayView.screenHeight = screenSize.y;
        // Drag offsets are reset, so the position comes only from the configured offsets.
        OverlayView.dragOffsetX = 0;
        OverlayView.dragOffsetY = 0;
        updateOverlayPosition(offsetX, offsetY);

        // Without the overlay permission the view stays detached and overlayAttached keeps its
        // value.
        if (windowManager != null && Settings.canDrawOverlays(instance)) {
            if (!overlayAttached) {
                // Top-left gravity makes params.x and params.y absolute pixels from the top-left
                // corner, matching overlayX and overlayY.
                overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
                overlayAttached = true;
                try {
                    windowManager.addView(overlayView, overlayParams);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Full refresh of the overlay: reloads preferences, resizes, rebuilds overlay if needed.
     */
    public final void refresh() {
        // Removal comes first so the re-add below starts from a detached view; an animating view
        // stays attached.
        removeOverlay();
        updateScreenSize(instance);

        // Preferences are loaded with 2 in landscape and 1 in portrait.
        AppSettings.loadPreferences(this, isLandscape() ? 2 : 1);
        if (!AppSettings.servicesStarted) {
            AppSettings.initialize(this);
        }

        // With onlyinportrait, landscape without forceShow keeps the overlay removed; the removal
        // above has already run.
        if (AppSettings.onlyInPortrait && isLandscape() && !forceShow) {
            return;
        }

        // addOverlay runs only when the view has no parent, which after the removal above is the
        // usual case.
        if (overlayView == null || overlayView.getParent() == null) {
            addOverlay();
        }
        if (overlayView != null) {
            overlayView.invalidate();
        }

        if (overlayView != null) {
            overlayView.screenWidth = screenSize.x;
            overlayView.screenHeight = screenSize.y;
            // A view that was still animating, and so was not removed, is set back to full alpha.
            if (overlayView.animating) {
                overlayView.currentAlpha = 255;
            }
            overlayView.requestLayout();
            overlayView.invalidate();
        }
        // Pushes the final params to the window once the view is attached.
        updateOverlayLayout();
    }

    /**
     * Shows the overlay button if it should be visible.
     */
    public final void showOverlay(boolean immediate) {
        // Each guard returns before any window change, so a hidden or unpermitted overlay is never
        // added here.
        if (AppSettings.onlyInPortrait && isLandscape() && !forceShow) {
            return;
        }
        if (AppSettings.hideOverlayButtons) {
            return;
        }
        if (restoreEnabled && !forceShow) {
            return;
        }
        if (windowManager == null) {
            return;
        }
        if (overlayView == null || overlayView.animating) {
            return;
        }
        if (!Settings.canDrawOverlays(instance)) {
            return;
        }

        if (!overlayAttached) {
            DisplaySettings settings = overlayView.displaySettings;
            // When the view is added without immediate and its scale is at the maximum of 255, the
            // scale is first lowered to 30.
            if (settings != null && settings.scale == 255.0f && !immediate) {
                settings.scale = 30.0f;
                overlayView.applyDisplaySettings(settings, settings.bold, false);
            }
            overlayAttached = true;
            try {
                windowManager.addView(overlayView, overlayParams);
            } catch (Exception ignored) {
            }
        }
        // fadeMode is set to 2 even when the view was already attached.
        overlayView.fadeMode = 2;
    }

    /**
     * Posts the notification with one icon per active button and the settings, history and restore actions.
     */
    public final void postNotification(NotificationsService service) {
        // Nothing is posted until addOverlay has loaded OverlayView.items.
        if (OverlayView.items == null) {
            return;
        }
        if (builder == null) {
            builder = new Notification.Builder(service, "channel_notification");
        }
        // Without a bar (kept away in landscape) the listener's scale stands in for the bar's.
        int iconSize = (overlayView != null ? overlayView.scaleFactor : NLService.scale) * 40;
        int displayCount = 0;
        for (int i = 0; i < OverlayView.items.size(); i++) {
            if (OverlayView.items.get(i).count != 0) {
                displayCount++;
            }
        }
        int limit = displayCount;
        if (limit >= 0) {
            limit = iconIds.length;
        }
        RemoteViews remoteViews = new RemoteViews(service.getPackageName(), R.layout.notification);
        // Every bitmap in the notification uses this square; scale 3 gives 120 by 120 pixels.
        Rect rect = new Rect(0, 0, iconSize, iconSize);
        int slotIndex = 0;
        PendingIntent firstPendingIntent = null;
        int transparentColor = darkMode ? -2141167520 : -2134851392;
        if (limit >= 0) {
            for (int i = 0; i < OverlayView.items.size(); i++) {
                ButtonItem item = OverlayView.items.get(i);
                if (slotIndex >= limit) {
                    break;
                }
                // Only items with a positive count get a slot, so the -1 counts that forceShow
                // produces are left out.
                if (item.count > 0) {
                    Bitmap bitmap = OverlayView.createBitmap(rect, transparentColor, iconSize);
                    Canvas canvas = new Canvas(bitmap);
                    overlayView.drawButton(canvas, rect, item, false, true);
                    Intent openIntent;
                    // Buttons with notifications open their notification list
                    if (item.count > 0 && (true || item.position < 1)) {
                        openIntent = new Intent(instance, Notifications.class);
                        // Putting buttonId in the action keeps the intents distinct, so
                        // PendingIntents that share request code 1 do not replace each other's
                        // extras under FLAG_UPDATE_CURRENT.
                        openIntent.setAction("NOTIFICATIONS-" + item.buttonId);
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        openIntent.putExtra("BUTTONID", item.buttonId);
                    } else {
                        openIntent = new Intent(instance, MainActivity.class);
                        openIntent.setAction("MAINAPP-" + item.buttonId);
                        if (!true) {
                            openIntent.putExtra("BUY", true);
                        }
                    }
                    PendingIntent pendingIntent = PendingIntent.getActivity(instance, 1, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // The first button's intent becomes the notification's content intent; with no
                    // buttons, pMain is used.
                    if (firstPendingIntent == null) {
                        firstPendingIntent = pendingIntent;
                    }
                    remoteViews.setOnClickPendingIntent(iconIds[slotIndex], pendingIntent);
                    remoteViews.setInt(iconIds[slotIndex], "setBackgroundResource", R.drawable.notification_button_transparent);
                    remoteViews.setImageViewBitmap(iconIds[slotIndex], bitmap);
                    slotIndex++;
                }
            }
        }
        // Leftover slots get a transparent bitmap and no click action, so all six slots are set on
        // every post.
        if (slotIndex < iconIds.length) {
            Bitmap transparentBitmap = OverlayView.createBitmap(rect, transparentColor, iconSize);
            while (slotIndex < iconIds.length) {
                remoteViews.setImageViewBitmap(iconIds[slotIndex], transparentBitmap);
                remoteViews.setOnClickPendingIntent(iconIds[slotIndex], null);
                slotIndex++;
            }
        }

        Intent mainIntent = new Intent(instance, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pMain = PendingIntent.getActivity(instance, 1, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent historyIntent = new Intent(instance, NotificationsHistory.class);
        historyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pHistory = PendingIntent.getActivity(instance, 1, historyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The restore action sends restoredots, one of the actions screenReceiver listens for.
        Intent restoreIntent = new Intent("notificationbutton.restoredots");
        PendingIntent pRestore = PendingIntent.getBroadcast(instance, 1, restoreIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setOnlyAlertOnce keeps repeated posts under id 0 from alerting again, and setOngoing
        // keeps the user from swiping it away.
        builder.setSmallIcon(R.drawable.sentiment_satisfied_24px).setOngoing(true).setAutoCancel(false).setCustomContentView(remoteViews).setOnlyAlertOnce(true).setContentIntent(firstPendingIntent != null ? firstPendingIntent : pMain);
        // The decorated style is applied only below API level 32.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
        }

        Notification notification = builder.build();
        // The actions array is replaced after build; it has three entries only when restoreEnabled
        // is set and the overlay is not hidden.
        notification.actions = new Notification.Action[(restoreEnabled && !AppSettings.hideOverlayButtons) ? 3 : 2];
        notification.actions[0] = new Notification.Action.Builder(null, NotificationUtils.getStringSafe(instance, R.string.settings), pMain).build();
        notification.actions[1] = new Notification.Action.Builder(null, NotificationUtils.getStringSafe(instance, R.string.notificationshistory), pHistory).build();
        if (restoreEnabled && !AppSettings.hideOverlayButtons) {
            notification.actions[2] = new Notification.Action.Builder(null, NotificationUtils.getStringSafe(instance, R.string.restore), pRestore).build();
        }
        // defaults 0 turns off the default sound, vibration and lights.
        notification.defaults = 0;
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.notify(0, notification);
        notificationPosted = true;
    }

    /**
     * Updates all button states based on current notifications and preferences.
     */
    public final void updateButtons(Context context) {
        // Both totals start from zero on each pass.
        visibleTotal = 0;
        totalSum = 0;
        NotificationManager nm = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
        dndActive = nm.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY;
        darkMode = NotificationUtils.isDarkMode(context);

        NotificationButtonWidget config = null;
        // Expects OverlayView.items to have been loaded by addOverlay.
        for (int index = 0; index < OverlayView.items.size(); index++) {
            ButtonItem item = OverlayView.items.get(index);
            // One NotificationButtonWidget is built for the first item and then reloaded for each
            // further item id.
            if (config == null) {
                config = new NotificationButtonWidget(context, false, item.buttonId);
            } else {
                config.loadButtonPreferences(item.buttonId, false);
            }
            config.lastRefreshTime = 0L;
            if (item.buttonId != 5000) {
                config.updateItems(false);
            } else {
                // This item takes its count from batteryLevel, or zero when batteryPlugged is 0 and
                // nothing forces it, and never keeps a stale item list.
                config.itemsTotal = batteryPlugged == 0 && !forceShow ? 0 : batteryLevel;
                // Emptying the list makes the later config.items.size() check fail for this item,
                // so it never gets a notification icon.
                if (config.items == null) {
                    config.items = new ArrayList<>();
                } else {
                    config.items.clear();
                }
            }

            // previousCount still holds the previous pass's count here; it is overwritten a few
            // lines below.
            totalSum += item.previousCount;
            item.count = config.itemsTotal;
            // Buttons configured for do-not-disturb drop to zero while priority-only mode is on,
            // unless forceShow is set.
            if (!forceShow && config.noInnoDisturbMode && dndActive) {
                item.count = 0;
            }
            if (forceShow && item.count == 0) {
                // Under forceShow a zero count becomes -1, so the button still counts as non-zero
                // elsewhere.
                item.count = -1;
            }
            item.previousCount = item.count;
            // Example: count 3 with alpha 100 animates, an attached item with count 0 and alpha
            // 200 animates, and a -1 item always animates.
            if (item.count != 0 && item.alpha > 0 || overlayAttached && item.count == 0 && item.alpha < 255 || item.count < 0) {
                item.needsAnimation = true;
            }
            // A detached item with no count gets no animation and is reset to full alpha.
            if (!overlayAttached && item.count == 0) {
                item.needsAnimation = false;
                item.alpha = 255;
            }

            // Copies the configured colors and flags; the battery branch below overwrites some of
            // them again.
            copyButtonState(item, config);

            // The battery values apply unless the item is unplugged, not animating and not forced.
            if (item.buttonId == 5000 && !(batteryPlugged == 0 && !item.needsAnimation && !forceShow)) {
                item.displayCount = batteryLevel;
                item.bigNumber = true;
                // A batteryLevel of 57 gives a progress of 0.57, and the progress color switches
                // below 20.
                item.progress = batteryLevel / 100.0f;
                item.progressColor = batteryLevel < 20 ? -2076592 : -11476912;
                item.backgroundColor = NotificationUtils.getColorFromList(!darkMode ? 1 : 0, AppSettings.batteryBackgroundColors);
                item.textColor = NotificationUtils.getColorFromList(!darkMode ? 1 : 0, AppSettings.batteryNumberColors);
                item.textSecondaryColor = NotificationUtils.getColorFromList(darkMode ? 2 : 3, AppSettings.batteryNumberColors);
                item.textStyle = NotificationUtils.getIntFromList(5, AppSettings.batteryNumberColors);
            }

            // Progress and icon come from the first tag in the button's item list.
            if (item.count > 0 && config.items != null && config.items.size() > 0 && (true || index < 1)) {
                NotificationTag tag = config.items.get(0);
                item.progress = 0.0f;
                item.progressTime = 0L;
                NotificationData data = tag.data;
                // A progress value is taken only when both the position and the duration are
                // positive, or when the notification is media.
                boolean hasProgress = data.positionSeconds > 0 && data.durationSeconds > 0 || data.media;
                if (hasProgress) {
                    if (data.media) {
                        MediaSession.Token token = (MediaSession.Token) data.notification.extras.get(Notification.EXTRA_MEDIA_SESSION);
                        if (token != null) {
                            MediaController mc = new MediaController(context, token);
                            PlaybackState state = mc.getPlaybackState();
                            if (state != null) {
                                item.playbackState = state.getState();
                                // This branch stores the raw playback position in milliseconds
                                // with progressTime as the time it was read, while the other
                                // branch stores a ratio from 0 to 1.
                                item.progress = state.getPosition();
                                item.progressTime = System.currentTimeMillis();
                                MediaMetadata metadata = mc.getMetadata();
                                if (metadata != null) {
                                    // Without metadata, duration keeps the value from an earlier
                                    // pass.
                                    item.duration = (int) metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                                }
                                // A zero duration resets progress to 0.
                                if (item.duration == 0L) {
                                    item.progress = 0.0f;
                                }
                            }
                        }
                    } else {
                        // A position of 30 and a duration of 120 give 0.25.
                        item.progress = (float) data.positionSeconds / data.durationSeconds;
                    }
                }

                Bitmap sourceBitmap = null;
                if (config.fullNotificationIcon) {
                    // The full notification icon is tried first when configured, and the app icon
                    // is the fallback when it is null.
                    sourceBitmap = NotificationUtils.getNotificationIcon(instance, tag.data);
                }
                if (sourceBitmap == null) {
                    sourceBitmap = tag.data.appIcon;
                }
                // Rounded to the current buttonSize computed in updateOverlayPosition.
                item.icon = config.createRoundBitmap(sourceBitmap, 0, true, true, OverlayView.buttonSize);
            } else if (!item.needsAnimation || item.count == -1) {
                item.icon = null;
            }

            // Muted buttons still keep their count in their own item but are left out of
            // visibleTotal.
            if (forceShow || !config.noInnoDisturbMode || !dndActive) {
                visibleTotal += config.itemsTotal;
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!true) {
            refresh();
            return;
        }
        // The size is measured before the orientation branches, so refresh and isLandscape see the
        // new dimensions.
        updateScreenSize(instance);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            refresh();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            removeOverlay();
            return;
        }
        sendBroadcast(new Intent("notificationbutton.updatenotifications"));
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // serviceRunning stays true until onDestroy.
        serviceRunning = true;
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        updateScreenSize(instance);

        // Preferences are loaded with -1 here, then the language is applied before initialize
        // runs.
        AppSettings.loadPreferences(this, -1);
        AppSettings.applyLanguage(this);
        AppSettings.initialize(this);

        IntentFilter filter = NotificationUtils.createIntentFilter(actions);
        // The receiver is registered before the broadcast and refresh, so it receives the
        // updatenotifications action sent next.
        NotificationUtils.registerReceiverCompat(this, screenReceiver, filter);
        sendBroadcast(new Intent("notificationbutton.updatenotifications"));

        refresh();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering comes first, so no queued action can reach the service while the overlay
        // is being torn down.
        unregisterReceiver(screenReceiver);
        // A fade or zoom in progress would keep the overlay attached, so it is ended first.
        if (overlayView != null) overlayView.animating = false;
        removeOverlay();
        // Dropping the view makes the next onCreate build a fresh one, while the static
        // overlayParams is kept.
        overlayView = null;
        serviceRunning = false;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("language")) {
            // Falls back to auto when the stored value is missing.
            AppSettings.language = sharedPreferences.getString(key, "auto");
            AppSettings.applyLanguage(this);
            if (overlayView != null) {
                overlayView.invalidate();
            }
        }
    }

    /**
     * Creates the notification channels and starts the service in the foreground.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        instance = this;
        NotificationManager nm = getSystemService(NotificationManager.class);
        NotificationUtils.ensureNotificationChannel(this, nm, "channel_app", R.string.app_name, 1);
        NotificationUtils.ensureNotificationChannel(this, nm, "channel_service", R.string.service, 1);
        NotificationUtils.ensureNotificationChannel(this, nm, "channel_notification", R.string.notification, 5);

        Notification notification = null;
        Notification.Builder builder = new Notification.Builder(instance, "channel_service");
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
        // Tapping the service notification opens this app's page in the system application
        // settings.
        PendingIntent pIntent = PendingIntent.getActivity(instance, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setCategory("service").setContentTitle(NotificationUtils.getStringSafe(instance, R.string.service))
                .setContentIntent(pIntent)
                .setStyle(new Notification.BigTextStyle().bigText(NotificationUtils.getStringSafe(instance, R.string.deletebackgroundservice)))
                .setSmallIcon(R.drawable.sentiment_satisfied_24px);
        notification = builder.build();
        if (notification != null) {
            try {
                // Id 10 keeps the foreground notification apart from the button notification
                // posted under id 0; a failure only shows a toast.
                startForeground(10, notification);
            } catch (Exception e) {
                Toast.makeText(this, "Error start of service!!!", Toast.LENGTH_SHORT).show();
            }
        }
        // START_STICKY_COMPATIBILITY asks the system to restart the service after it is killed,
        // without promising that onStartCommand runs again.
        return START_STICKY_COMPATIBILITY;
    }
}
