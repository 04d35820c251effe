/*
 * Holds one notification button's settings, builds its ordered notification list and styles the
 * buttons of its panel. The constructor computes density and then calls loadButtonPreferences,
 * which fills the fields from the SharedPreferences file "preferences-<buttonId>" through
 * readPreferences and can then size the buttons through updateIconBitmap. updateItems rebuilds
 * items from the static NLService.notifications list, and only when NLService has refreshed since
 * the last build or when forced. countItems, findItemIndex, getItemColors and updateItemCountBadge
 * then read items, while the setup methods style panel views from the fields and closeButtonPx and
 * store Intents for NotificationsReceiver as view tags. Static state is shared through NLService,
 * AppSettings.packages and the static shadowColors.
 */
package unnamed;

import app.ui.NotificationData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.view.View;

import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsReceiver;
import com.meltara.notificationbutton.R;

import java.util.ArrayList;

import app.ui.NotificationsWindowClickListener;
import app.ui.NotificationTag;
import app.ui.RoundedBackgroundDrawable;
import app.settings.AppSettings;

/**
 * Most instance fields mirror one stored preference and are assigned only in readPreferences, so a
 * stored change takes effect only after readPreferences or loadButtonPreferences runs again.
 */
public final class NotificationButtonWidget {

    /**
     * Static, so every instance shares it; each readPreferences call overwrites it, and the button
     * loaded last sets the value for all of them.
     */
    public static String shadowColors;

    /** Default main button colors, picked by button id */
    public static final int[] MAIN_BUTTON_COLOR_RES_IDS = {
            R.string.mainbuttoncolors1,
            R.string.mainbuttoncolors,
            R.string.mainbuttoncolors2,
            R.string.mainbuttoncolors3,
            R.string.mainbuttoncolors4,
            R.string.mainbuttoncolors5,
            R.string.mainbuttoncolors6,
            R.string.mainbuttoncolors7,
    };

    /** Icon sizes in dp, indexed by iconSize - 1 */
    public static final int[] ICON_SIZES = { 30, 40, 45, 50, 60 };

    public boolean disableEffect;
    public boolean hideArrows;
    public boolean starWarsStyle;
    public boolean hideHistoryButton;
    /**
     * One-based index into ICON_SIZES. readPreferences clamps it to 1..5, because updateIconBitmap
     * indexes ICON_SIZES[iconSize - 1] and would throw for any other value.
     */
    public int iconSize;
    public boolean hideTexts;
    public int zoomLevel;
    public boolean hideActions;
    /**
     * Percentage applied to closeButtonPx in updateIconBitmap, only when useCarMode,
     * NLService.carModeActive and changeButtons are all true; the default 150 makes the buttons
     * 1.5 times larger.
     */
    public int buttonsLevel;
    /**
     * Together with commonBackground, selects the transparent oval in getButtonBackgroundRes and
     * stops the setup methods from tinting button backgrounds.
     */
    public boolean transparentButtons;
    public int itemCorners;
    public String fastChoices;
    /**
     * Lets car mode scale the buttons by buttonsLevel in updateIconBitmap.
     */
    public boolean changeButtons;
    public boolean shortTexts;
    public boolean ownAppColor;
    public boolean hidePics;
    /**
     * Turns on keyword filtering in updateItems. When it is false, the allowed check ignores
     * addThis entirely.
     */
    public boolean enableTextFilter;
    public boolean showTime;
    /**
     * Keywords matched by containsAnyKeyword against each notification's title.
     */
    public String titleFilter;
    public boolean useNotificationColorForTitle;
    /**
     * Keywords matched against each notification's infoText.
     */
    public String infoTextFilter;
    public boolean useNotificationColorBackground;
    /**
     * Keywords matched against each notification's text, bigText and subText alike.
     */
    public String mainTextFilter;
    public boolean useNotificationColorBorder;
    /**
     * Inverts the text filter in updateItems: items that match are dropped instead of kept.
     */
    public boolean hideFiltered;
    /**
     * Semicolon-separated package names. When non-empty, updateItems lists only these packages,
     * tagged or not, and skips the AppSettings.packages filter for them.
     */
    public String packages;
    public boolean leftCloseButton;
    /**
     * Semicolon-separated packages that updateItems drops, unless the item is tagged for this
     * button.
     */
    public String withoutPackages;
    /**
     * When true, packages in the global AppSettings.packages list are excluded, except those in
     * this button's own packages list.
     */
    public boolean filterApps;
    /**
     * Semicolon-separated packages whose items updateItems inserts at the front of items, in
     * arrival order.
     */
    public String priorityPackages;
    public boolean leftIcon;
    /**
     * Semicolon-separated packages whose items updateItems appends after all others.
     */
    public String bottomPackages;
    public boolean hideAppIcon;
    /**
     * Semicolon-separated packages whose list entries get noRemoteViews set in updateItems.
     */
    public String noRemoteViewsPackages;
    public String settingsColors;
    public int itemBackgroundType;
    public String closeColors;
    /**
     * 0 follows the system dark mode, 1 forces dark and 2 forces light; readPreferences turns it
     * into darkTheme.
     */
    public int theme;
    public String pinColors;
    public int verticalPosition;
    public String historyColors;
    public int textAlignment;
    public String titleColors;
    public int titleAlignment;
    public String textColors;
    public boolean roundImage;
    public String timeColors;
    /**
     * Border width in pixels, converted from the stored dp value; 0 gives no stroke in
     * createRoundBitmap.
     */
    public int borderSize;
    public String newDotColors;
    public int textSize;
    public boolean transparentSmallNumber;
    public int textZoomLevel;
    /**
     * Created once by setupListBackground and reused, with its colors reapplied on each call.
     */
    public RoundedBackgroundDrawable buttonBackground;
    public boolean hideCounter;
    public int titleZoomLevel;
    /**
     * Forces the car mode button, the history button and the item counter visible, whatever their
     * hide settings.
     */
    public boolean alwaysShow;
    public String carIconActiveColors;
    public int appNameZoomLevel;
    public String carIconInactiveColors;
    public int timeZoomLevel;
    /**
     * Picks index 1 (light) or 0 (dark) in the icon color lists of the close all, history and
     * settings buttons.
     */
    public boolean darkTheme;
    public String titleActionsColors;
    public int actionsZoomLevel;
    /**
     * Set at the end of readPreferences; saveListPosition writes nothing until it is true.
     */
    public boolean loaded;
    public String progressBarColors;
    public int widthAdjust;
    /** Number of listed items that are neither hidden nor media */
    public int itemCount;
    /**
     * Color list that tints button backgrounds when neither transparentButtons nor
     * commonBackground is set; index 1 is used while notifications are hidden, 0 while they are
     * shown.
     */
    public String buttonColors;
    public int heightAdjust;
    /** Bullet-separated keys of new notifications */
    public String newTitles;
    public String mainTextColors;
    /**
     * ARGB color of the stroke drawn by createRoundBitmap; default 196 alpha black.
     */
    public int borderColor;
    public String mainButtonColors;
    public String language;
    public boolean bigAppIcon;
    public boolean fullNotificationIcon;
    public boolean bigNumber;
    /**
     * Set by updateIconBitmap; null if its allocation ran out of memory.
     */
    public Bitmap bitmap;
    public boolean showNewDot;
    public boolean showNumberOfNew;
    /** Button size in pixels */
    public int closeButtonPx;
    public boolean rotate;
    public boolean hideNumberOne;
    public int maxLines;
    public String ownPlayerColors;
    /**
     * Built by updateItems in the order priority, media, ordinary, bottom; each entry's position
     * is its index in NLService.notifications, not in this list.
     */
    public ArrayList<NotificationTag> items;
    /**
     * With hideCarMode, decides whether the car mode button is shown; also needed for the car mode
     * size scaling.
     */
    public boolean useCarMode;
    public String ownItemColors;
    /** Number of listed items */
    public int itemsTotal;
    public boolean hideCarMode;
    public String appColors;
    /** NLService refresh time of the last update */
    public long lastRefreshTime;
    /**
     * Draws one shared rounded background behind all buttons in setupListBackground and makes each
     * button's own oval transparent.
     */
    public boolean commonBackground;
    public boolean albumImage;
    /**
     * Set by loadButtonPreferences before readPreferences, which reads only from this object and
     * throws if it is still null.
     */
    public SharedPreferences preferences;
    public String buttonBackgroundColor;
    /**
     * Read from the key "withoutsilentnotifications"; when true, updateItems keeps only items with
     * a non-zero alertTime that have alerted, apart from media.
     */
    public boolean withoutEvents;
    public String arrowColors;
    public boolean useNotificationColor;
    public boolean hideSubText;
    /**
     * Hides non-clearable items from the visible set in updateItems; media items are still listed.
     */
    public boolean hideIndelibleItems;
    public String infoTextColors;
    /**
     * Stored in dp, default 30; updateIconBitmap multiplies it by density to get closeButtonPx.
     */
    public int closeButtonSize;
    public boolean multiLineTitle;
    public boolean hideAppName;
    public boolean withoutBackground;
    /**
     * Hides the settings button and skips its setup in setupSettingsButton.
     */
    public boolean hideSettings;
    public boolean sendWithEnter;
    public boolean hideDate;
    /**
     * -1 when nothing is stored; saveListPosition writes it back together with lastListViewKey.
     */
    public int lastListViewPosition;
    public boolean hideCloseButton;
    public String lastListViewKey;
    public boolean hideCloseAllButton;
    /** Shows no count while Do Not Disturb lets only priority through. */
    public boolean noInnoDisturbMode;
    public boolean hidePinButton;
    /** The button preview (NotificationItemAdapter.createPreviewBitmap) shows an emoticon, not the app icon. */
    public boolean useEmoticon;
    /**
     * Selects the preferences file "preferences-<id>", the default main button color, the
     * BUTTON<id>X tag and the BUTTONID extra of every Intent; -1 skips loading the package lists.
     */
    public int buttonId = 0;
    /** Last button size used for the bitmap, -1 before the first calculation */
    public int cachedHeight = -1;
    /**
     * Stays 256 until updateIconBitmap recomputes it as density times ICON_SIZES[iconSize - 1];
     * createRoundBitmap uses it when calcSize is -1.
     */
    public int iconPixelSize = 256;
    /** Pixels per dp */
    public int density = 10;
    /**
     * Used for preferences, resource strings, Intents and the MediaController created in
     * updateItems.
     */
    public final Context context;

    /**
     * @param context context
     * @param updatePx also recalculate the pixel sizes
     * @param buttonId button id
     */
    public NotificationButtonWidget(final Context context, final boolean updatePx,
            int buttonId) {
        this.context = context;
        // Needed before loadButtonPreferences, since sizing multiplies by density.
        density = NotificationUtils.dpToPx(context, 1);
        // Also sets buttonId and preferences; with updatePx true it computes closeButtonPx,
        // iconPixelSize and the bitmap from the freshly read settings.
        loadButtonPreferences(buttonId, updatePx);
        // updateItems reads AppSettings.packages.
        if(!AppSettings.servicesStarted) {
            AppSettings.initialize(context);
        }

    }


        /** Oval button background, the transparent one when requested */
        public static int getButtonBackgroundRes(boolean transparentButtons) {
            // Every setup method passes transparentButtons || commonBackground, so a button drawn
            // over the common background gets the transparent oval and no tint.
            return transparentButtons ?
                    R.drawable.back_button_oval_transparent :
                    R.drawable.back_button_oval_light;
        }

    /** @return the trailing digit of the string if it is 2-7 or 9, otherwise 1 */
        public static int parseSuffixNumber(final String line){
            // The checks are independent, but a string ends in only one character, so at most one
            // can match. Example: "colors7" gives 7, while "colors8", "colors0" and "" give 1. A
            // null argument throws NullPointerException at the first endsWith.
            int num = 1;
            if(line.endsWith("2")){
                num = 2;
            }
            if(line.endsWith("3")){
                num = 3;
            }
            if(line.endsWith("4")){
                num = 4;
            }
            if(line.endsWith("5")){
                num = 5;
            }
            if(line.endsWith("6")){
                num = 6;
            }
            if(line.endsWith("7")){
                num = 7;
            }
            if(line.endsWith("9")){
                num = 9;
            }
            return num;
        }

        /** Keeps the keys of a bullet-separated list whose notification is still listed and shown */
        public static String filterBulletList(String allpackages){
            // Returns null whenever NotificationUtils.isEmpty reports the input empty.
            if (NotificationUtils.isEmpty(allpackages)) {
                return null;
            }
            final String delimiter = "\u2022";
            // The bullet is wrapped in a regex character class, so split breaks on each single
            // bullet character.
            String[] array = allpackages.split("[" + delimiter + "]");
            // A list with one key is returned as given, without the NLService lookup that longer
            // lists go through.
            if (array.length == 1) {
                return allpackages;
            }
            // Starts at null so that appendWithSeparator can build the result without a leading
            // bullet.
            String packages = null;
            for (String t : array) {
                // Keeps keys that NLService still knows and that are not hidden, and returns null
                // when none is. Example: for "a•b" with a listed and visible and b gone, only a is
                // kept.
                NotificationData nlData = NLService.findByKey(t);
                if (nlData != null && !nlData.hidden) {
                    packages = NotificationUtils
                            .appendWithSeparator(packages, t, delimiter);
                }
            }
            return packages;
        }

        /** Recalculates the button sizes and recreates the bitmap when the size changed */
        public final void updateIconBitmap() {
            // Example: closeButtonSize 30 and density 3 give 90 pixels; with car mode used and
            // active, changeButtons set and buttonsLevel 150, the result is round(90 * 1.5) = 135.
            closeButtonPx = Math
                    .round(closeButtonSize * density * (useCarMode && NLService.carModeActive && changeButtons ?
                            buttonsLevel / 100f : 1));
            // Recomputed before the cache check, so iconPixelSize follows iconSize even when the
            // bitmap is kept. Example: iconSize 3 selects 45 dp, which is 135 pixels at density 3.
            iconPixelSize = density * ICON_SIZES[iconSize - 1];
            // Keeps the existing bitmap when the size has not changed; cachedHeight starts at -1,
            // so the first call always allocates.
            if (closeButtonPx == cachedHeight && cachedHeight != -1) {
                return;
            }
            // Stored before the allocation, so a failed allocation is not retried at the same
            // size.
            cachedHeight = closeButtonPx;
            // Example: closeButtonPx 135 gives a height of round(135 / 1.8) = 75.
            int h = Math.round(closeButtonPx / 1.8f);
            Bitmap bitmap = null;
            // An OutOfMemoryError leaves bitmap null, and the field is replaced by null rather
            // than keeping the old bitmap.
            try {
                bitmap = Bitmap.createBitmap(8, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
            }
            this.bitmap = bitmap;
        }

        /** @return position of the item with the given key, or -1 */
        public final int findItemIndex(String key) {
            // Returns -1 for a null key, a null list or an empty list.
            if (items != null && items.size() != 0 && key != null) {
                // Counts every entry, including those with null data, so the index matches the
                // entry's position in items.
                int dataId = 0;
                for (Object o : items) {
                    NotificationData t = ((NotificationTag) o).data;
                    if (t != null) {
                        if (key.equals(t.key)) {
                            return dataId;
                        }
                    }
                    dataId++;
                }
            }
            return -1;
        }

        public final Intent createCloseIntent(final int i, final String key) {
            // The Intent targets NotificationsReceiver; setupCloseAllButton calls this with
            // position 999 and newTitles as the key.
            Intent intent = new Intent(context, NotificationsReceiver.class);
            // setupCarModeButton uses the same action string, and the two differ only in their
            // extras, CLOSE or SETCARMODE.
            intent.setAction("notificationbutton.itemclick-CLOSE_");
            intent.putExtra("CLOSE", true);
            // KEY is left out for a null key, so the receiver sees no KEY extra rather than a null
            // one.
            if (key != null) {
                intent.putExtra("KEY", key);
            }
            intent.putExtra("BUTTONID", buttonId);
            intent.putExtra("POSITION", i);
            return intent;
        }

        /** Can be null */
        public final int[] getItemColors() {
            // Returns null only when items is null or empty; when every entry has null data, the
            // result is an empty array.
            final boolean data = items != null && items.size() != 0;
            if (!data) {
                return null;
            }
            // Each item adds at most three colors (color, secondaryColor and icon average), so
            // three slots per item always suffice.
            int[] ids = new int[items.size() * 3];
            int ix = 0;
            for (Object o : items) {
                NotificationData notification = ((NotificationTag) o).data;
                if (notification != null) {
                    int resId;
                    // A value of 0 counts as "no color", so fully transparent black is never
                    // collected.
                    if (notification.color != 0) {
                        resId = notification.color;
                        ids[ix] = resId;
                        ix++;
                    }
                    if (notification.secondaryColor != 0) {
                        resId = notification.secondaryColor;
                        ids[ix] = resId;
                        ix++;
                    }
                    // The icon's average color is added whenever
                    // NotificationUtils.getNotificationIcon returns a bitmap.
                    Bitmap bitmap = NotificationUtils
                            .getNotificationIcon(context, notification);
                    if (bitmap != null) {
                        ids[ix] = NotificationUtils.getAverageColor(bitmap);
                        ix++;
                    }
                }
            }
            // Trims the array to the filled length. Example: two items, the first with a color and
            // an icon and the second with only a secondaryColor, give three entries out of six
            // slots.
            int[] out = new int[ix];
            for (int i = 0; i < ix; i++) {
                out[i] = ids[i];
            }
            return out;
        }

        /** Count visible items, -1 if the list is not available */
        public final int countItems(String hiddenPackages) {
            // Returns -1 while NLService is refreshing, so callers can tell "unknown" from zero.
            if (items == null || NLService.refreshing) {
                return -1;
            }
            int count = 0;
            for (Object o : items) {
                NotificationTag itemEntry = (NotificationTag) o;
                NotificationData notification = itemEntry.data;
                if (notification != null) {
                    // hiddenPackages is searched for the notification's key, not its package name,
                    // as a bullet-separated list. updateItems sets position to a source index,
                    // which is never negative.
                    if (notification.clearable &&
                            !notification.hidden &&
                            !NotificationUtils
                                    .containsDelimitedValue(hiddenPackages,
                                            notification.key, "\u2022") &&
                            itemEntry.position >= 0) {
                        count++;
                    }
                }
            }
            return count;
        }

        /**
         * Maps list type codes 1, 2, 3, 7 and 9 to the button's package lists; any other code
         * gives an empty string, not null.
         */
        public final String getPackageListForType(int type) {
            switch (type) {
                case 1:
                    return packages;
                case 2:
                    return withoutPackages;
                case 3:
                    return priorityPackages;
                case 7:
                    return noRemoteViewsPackages;
                case 9:
                    return bottomPackages;
                default:
                    return "";
            }
        }

    /** Not mutates original bitmap
     * @param bitmap source bitmap
     * @param size corner radius relative to calcSize, scaled to the bitmap width when positive
     * @param oval draw an oval instead of a rounded rectangle
     * @param square crop to the smaller side
     * @param calcSize reference size, -1 for the icon pixel size
     * @return new bitmap with the border, the source if it could not be created
     */
        public final Bitmap createRoundBitmap(Bitmap bitmap,
                final int size, final boolean oval,
                final boolean square, int calcSize) {
            // A null source gives null, while an allocation failure below returns the source
            // unchanged.
            if (bitmap == null) {
                return null;
            }
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            /** Size scale for round */
            final int bitmapSize = calcSize == -1 ? iconPixelSize : calcSize;
            /** Corner size */
            final int roundRatio = size >
                    0 ? Math.round(1f * bitmapWidth / (1f * bitmapSize / size)) : size;
            // Example: bitmapSize 256 and borderSize 6 give 192 / 6 = 32 and then round(256 / 32)
            // = 8 pixels; a borderSize of 0 gives no stroke.
            float strokeWidth = borderSize != 0 ?
                    Math.round(1f * bitmapSize / (192f / borderSize)) :
                    0;


            // With square set, the longer side is cut to the shorter one: 200 x 100 becomes 100 x
            // 100, taken from the top-left corner because the source and destination rects are the
            // same.
            final int outputX = square && bitmapWidth > bitmapHeight ? bitmapHeight : bitmapWidth;
            final int outputY = square && bitmapHeight > bitmapWidth ? bitmapWidth : bitmapHeight;
            Bitmap output;
            // Any exception or OutOfMemoryError returns the source bitmap, neither cropped nor
            // bordered.
            try {
                output = Bitmap
                        .createBitmap(outputX, outputY,
                                Bitmap.Config.ARGB_8888);
            } catch (Exception | OutOfMemoryError e) {
                return bitmap;
            }
            Canvas c = new Canvas(output);

            Paint p = new Paint();
            Rect r = new Rect(0, 0, outputX, outputY);
            RectF rF = new RectF(r);
            float roundPx = roundRatio;

            p.setAntiAlias(true);
            // Clears the new bitmap to fully transparent so that only the shape drawn next has
            // alpha.
            c.drawARGB(0, 0, 0, 0);
            // The white shape serves as a mask; only its alpha matters for the SRC_IN step.
            p.setColor(Color.rgb(255, 255, 255));
            if (!oval) {
                c.drawRoundRect(rF, roundPx, roundPx, p);
            } else {
                c.drawOval(rF, p);
            }

            // SRC_IN keeps source pixels only where the mask has alpha, which cuts the image to
            // the rounded rectangle or oval.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The same rect serves as source and destination, so the image is not scaled, only
            // clipped.
            c.drawBitmap(bitmap, r, r, p);
            // The stroke is centered on the shape's outline, which lies on the bitmap edges, so
            // the outer half of the border falls outside the bitmap.
            p.setStyle(Paint.Style.STROKE);
            p.setColor(borderColor);
            p.setStrokeWidth(strokeWidth);
            if (!oval) {
                c.drawRoundRect(rF, roundPx, roundPx, p);
            } else {
                c.drawOval(rF, p);
            }
            return output;
        }

        /** @param buttonId button id, also used in the preferences file name */
        public final void loadButtonPreferences(final int buttonId, boolean updatePx) {
            // Set before readPreferences, because it picks the default main button color and
            // whether the package lists are loaded from this field.
            this.buttonId = buttonId;
            // The same file name that saveListPosition writes to, so the two must stay in step.
            preferences = context
                    .getSharedPreferences("preferences-" + buttonId,
                            Context.MODE_PRIVATE);
            this.readPreferences(context);
            // readPreferences must run first, since updateIconBitmap needs the clamped iconSize
            // and the new closeButtonSize. Without updatePx, closeButtonPx and iconPixelSize keep
            // their earlier values, 0 and 256 on a new object.
            if (updatePx) {
                this.updateIconBitmap();
                this.iconPixelSize = density * ICON_SIZES[iconSize - 1];
            }
        }

        public final void readPreferences(Context context) {
            // Reads the stored preferences field; the context argument serves only resource
            // defaults and dpToPx.
            final SharedPreferences sp = preferences;
            maxLines = sp.getInt("maxlines", 0);
            // -1 marks "no saved position".
            lastListViewPosition = sp.getInt("lastlistviewposition", -1);
            lastListViewKey = sp.getString("lastlistviewkey", null);
            // Stored in dp and converted here, so createRoundBitmap works with pixels.
            borderSize = NotificationUtils
                    .dpToPx(context, sp.getInt("bordersize", 0));
            bigAppIcon = sp.getBoolean("bigappicon", true);
            withoutBackground = sp.getBoolean("withoutbackground", false);
            sendWithEnter = sp.getBoolean("sendwithenter", true);
            showNumberOfNew = sp.getBoolean("numofnew", false);
            bigNumber = sp.getBoolean("bignumber", false);
            hideNumberOne = sp.getBoolean("hidenumberone", false);
            textSize = sp.getInt("textsize", 16);
            textZoomLevel = sp.getInt("textzoomlevel", 100);
            titleZoomLevel = sp.getInt("titlezoomlevel", 100);
            appNameZoomLevel = sp.getInt("appnamezoomlevel", 80);
            timeZoomLevel = sp.getInt("timezoomlevel", 80);
            actionsZoomLevel = sp.getInt("actionszoomlevel", 90);
            widthAdjust = sp.getInt("widthadjust", 95);
            heightAdjust = sp.getInt("heightadjust", 90);
            closeButtonSize = sp.getInt("closebuttonsize", 30);
            noInnoDisturbMode = sp.getBoolean("noinnodisturbmode", false);
            disableEffect = sp.getBoolean("disableeffect", true);
            starWarsStyle = sp.getBoolean("starwarsstyle", false);
            // Each colors value is a stored string with a resource string as default; the setup
            // methods pick an entry from it with getColorFromList.
            settingsColors = sp.getString("settingscolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.settingscolors));

            closeColors = sp.getString("closecolors",
                    NotificationUtils.getStringSafe(context, R.string.closecolors));

            pinColors = sp.getString("pincolors",
                    NotificationUtils.getStringSafe(context, R.string.pincolors));

            historyColors = sp.getString("historycolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.historycolors));

            titleColors = sp.getString("titlecolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.titlecolors));

            textColors = sp.getString("textcolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.textcolors));

            titleActionsColors = sp.getString("actionscolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.actionscolors));

            progressBarColors = sp.getString("progressbarcolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.progressbarcolors));

            // Assigns the static field, so this overwrites the value for every instance.
            shadowColors = sp.getString("shadowcolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.shadowcolors));

            buttonColors = sp.getString("buttoncolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.buttoncolors));

            timeColors = sp.getString("timecolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.timecolors));

            carIconActiveColors = sp.getString("cariconactivecolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.cariconactivecolors));

            carIconInactiveColors = sp.getString("cariconinactivecolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.cariconinactivecolors));

            ownPlayerColors = sp.getString("ownplayercolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.ownplayercolors));

            ownItemColors = sp.getString("ownitemcolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.ownitemcolors));

            albumImage = sp.getBoolean("albumimage", true);

            appColors = sp.getString("appcolors",
                    NotificationUtils.getStringSafe(context, R.string.appcolors));

            buttonBackgroundColor = sp.getString("buttonsbackgroundcolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.buttonsbackgroundcolors));

            arrowColors = sp.getString("arrowbuttoncolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.arrowbuttoncolors));

            hideSubText = sp.getBoolean("hidesubtext", false);

            infoTextColors = sp.getString("infotextcolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.subtextcolors));

            // Rotates the default color by button id: buttonId 0 picks mainbuttoncolors and
            // buttonId 7 or -1 picks mainbuttoncolors1. Java's remainder keeps the sign, so
            // buttonId must be at least -1 or the array index is negative.
            int colorsId = (this.buttonId + 1) % 8;
            mainButtonColors = sp.getString("mainbuttoncolors", NotificationUtils
                    .getStringSafe(context, MAIN_BUTTON_COLOR_RES_IDS[colorsId]));

            mainTextColors = sp.getString("mainbuttontextcolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.mainbuttontextcolors));

            itemBackgroundType = (int) NotificationUtils
                    .getIntPref(sp, "itembackgroundtype", "5");
            // Stored as a string, with its default taken from a resource string; the theme block
            // below maps the number to darkTheme.
            theme = (int) NotificationUtils
                    .getIntPref(sp, "theme",
                            NotificationUtils.getStringSafe(context,
                                    R.string.defaulttheme));
            verticalPosition = (int) NotificationUtils.getIntPref(sp,
                    "verticalposition", NotificationUtils.getStringSafe(context,
                            R.string.defaultverticalposition));
            commonBackground = sp.getBoolean("commonbackground", true);
            roundImage = sp.getBoolean("roundimage", true);
            leftIcon = sp.getBoolean("lefticon", false);
            hideAppIcon = sp.getBoolean("hideappicon", false);
            // Stored under the key "withoutsilentnotifications".
            withoutEvents = sp.getBoolean("withoutsilentnotifications", false);
            leftCloseButton = sp.getBoolean("leftclosebutton", false);
            filterApps = sp.getBoolean("filterapps", true);
            sp.getBoolean("datebeforetime", false);
            enableTextFilter = sp.getBoolean("enabletextfilter", false);
            hideFiltered = sp.getBoolean("hidefiltered", false);
            // Empty strings by default; when all three are empty, updateItems treats every item as
            // matching.
            titleFilter = sp.getString("titlefilter", "");
            infoTextFilter = sp.getString("infotextfilter", "");
            mainTextFilter = sp.getString("maintextfilter", "");
            changeButtons = sp.getBoolean("changebuttons", false);
            // The close button and the pin button start hidden by default, unlike most other
            // buttons.
            hideCloseButton = sp.getBoolean("hideclosebutton", true);
            hideCloseAllButton = sp.getBoolean("hidecloseallbutton", false);
            hidePinButton = sp.getBoolean("hidepinbutton", true);
            hideArrows = sp.getBoolean("hidearrows", false);
            hideHistoryButton = sp.getBoolean("hidehistorybutton", false);
            hideTexts = sp.getBoolean("hidetexts", false);
            hideActions = sp.getBoolean("hideactions", false);
            transparentButtons = sp.getBoolean("transparentbuttons", false);
            shortTexts = sp.getBoolean("shorttexts", false);
            hidePics = sp.getBoolean("hidepics", false);
            hideAppName = sp.getBoolean("hideappname", false);
            hideSettings = sp.getBoolean("hidesettings", false);
            hideDate = sp.getBoolean("hidedate", false);
            sp.getBoolean("displayinthemiddle", false);
            useNotificationColor = sp.getBoolean("usenotificationcolor", false);
            hideIndelibleItems = sp.getBoolean("hideindelibleitems", false);
            useNotificationColorForTitle = sp
                    .getBoolean("usenotificationcolorfortitle", false);
            // Default border is black with alpha 196.
            borderColor = sp.getInt("bordercolor", Color.argb(196, 0, 0, 0));
            useCarMode = sp.getBoolean("usecarmode", true);
            hideCarMode = sp.getBoolean("hidecarmode", false);
            multiLineTitle = sp.getBoolean("multilinetitle", false);
            fullNotificationIcon = sp.getBoolean("fullnotificationicon", true);
            showNewDot = sp.getBoolean("shownewdot", false);

            rotate = sp.getBoolean("rotate", true);
            newDotColors = sp.getString("newdotcolors",
                    NotificationUtils
                            .getStringSafe(context, R.string.newdotcolors));

            transparentSmallNumber = sp.getBoolean("transparentsmallnumber",
                    false);
            hideCounter = sp.getBoolean("hidecounter", false);

            // buttonsLevel 150 becomes the factor 1.5 in updateIconBitmap.
            zoomLevel = sp.getInt("zoomlevel", 130);
            buttonsLevel = sp.getInt("buttonslevel", 150);

            itemCorners = sp.getInt("itemcorners", 30);

            fastChoices = sp.getString("fastchoices",
                    NotificationUtils
                            .getStringSafe(context, R.string.fastchoicesvalues));
            itemBackgroundType = (int) NotificationUtils
                    .getIntPref(sp, "itembackgroundtype", "0");
            textAlignment = (int) NotificationUtils
                    .getIntPref(sp, "textaligment", "0");
            titleAlignment = (int) NotificationUtils
                    .getIntPref(sp, "titlealigment", "0");
            useNotificationColorBorder = sp
                    .getBoolean("usenotificationcolorborder", false);
            useNotificationColorBackground = sp
                    .getBoolean("usenotificationcolorbackground", false);
            language = sp.getString("language", "auto");

            sp.getLong("fvt", 0L);
            sp.getBoolean("withoutmodification", true);
            showTime = sp.getBoolean("showtime", true);

            ownAppColor = sp.getBoolean("ownappcolor", false);

            // With buttonId -1 the five package lists keep their earlier values, null on a new
            // object.
            if(buttonId != -1) {
                packages = sp.getString("packages", "");
                withoutPackages = sp.getString("withoutpackages", "");
                priorityPackages = sp.getString("prioritypackages", "");
                noRemoteViewsPackages = sp.getString("noremoteviewspackages", "");
                bottomPackages = sp.getString("bottompackages", "");
            }
            // Default 1, then clamped below before any sizing reads it.
            this.iconSize = sp.getInt("iconsize", 1);

            if (1 == 0 && !alwaysShow) {
                priorityPackages = null;
                bottomPackages = null;
                maxLines = 0;
                titleFilter = null;
                infoTextFilter = null;
                mainTextFilter = null;
                useNotificationColorForTitle = false;
                hideTexts = false;
                hideActions = false;
                ownAppColor = false;
                useNotificationColor = false;
                textSize = 16;
                zoomLevel = 130;
                buttonsLevel = 150;
                appNameZoomLevel = 80;
                timeZoomLevel = 80;
                actionsZoomLevel = 90;
                titleZoomLevel = 100;
                buttonBackgroundColor = NotificationUtils
                        .getStringSafe(context, R.string.buttonsbackgroundcolors);

                settingsColors = NotificationUtils
                        .getStringSafe(context, R.string.settingscolors);
                closeColors = NotificationUtils
                        .getStringSafe(context, R.string.closecolors);
                pinColors = NotificationUtils
                        .getStringSafe(context, R.string.pincolors);
                historyColors = NotificationUtils
                        .getStringSafe(context, R.string.historycolors);
                titleColors = NotificationUtils
                        .getStringSafe(context, R.string.titlecolors);
                textColors = NotificationUtils
                        .getStringSafe(context, R.string.textcolors);
                titleActionsColors = NotificationUtils
                        .getStringSafe(context, R.string.actionscolors);
                progressBarColors = NotificationUtils
                        .getStringSafe(context, R.string.progressbarcolors);
                carIconActiveColors = NotificationUtils
                        .getStringSafe(context, R.string.cariconactivecolors);
                carIconInactiveColors = NotificationUtils
                        .getStringSafe(context, R.string.cariconinactivecolors);
                infoTextColors = NotificationUtils
                        .getStringSafe(context, R.string.subtextcolors);
                buttonColors = NotificationUtils
                        .getStringSafe(context, R.string.buttoncolors);
                timeColors = NotificationUtils
                        .getStringSafe(context, R.string.timecolors);
                ownPlayerColors = NotificationUtils
                        .getStringSafe(context, R.string.ownplayercolors);
                appColors = NotificationUtils.getStringSafe(context, R.string.appcolors);

                newDotColors = NotificationUtils
                        .getStringSafe(context, R.string.newdotcolors);

            }
            // Example: a stored 9 becomes 5 here, and a stored 0 becomes 1 on the next line.
            iconSize = iconSize > 5 ? 5 : iconSize;
            iconSize = iconSize < 1 ? 1 : iconSize;


            // A theme other than 0, 1 or 2 leaves darkTheme at its earlier value, false on a new
            // object.
            if (theme == 0) {
                // follow the system
                darkTheme = NotificationUtils.isDarkMode(this.context);
            } else if (theme == 1) {
                //dark
                darkTheme = true;
            } else if (theme == 2) {
                //light
                darkTheme = false;
            }

            // Set last, so saveListPosition acts only after a complete read.
            loaded = true;
        }

        /** Saves the last list position and key to the button's preferences. */
        public final void saveListPosition(Activity activity) {
            // Without this check, the position 0 and null key of an unloaded object would
            // overwrite the stored values.
            if (!loaded) {
                return;
            }
            SharedPreferences sharedPreferences = activity
                    .getSharedPreferences("preferences-" + buttonId,
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("lastlistviewposition", lastListViewPosition);
            editor.putString("lastlistviewkey", lastListViewKey);
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();
        }

        /** Set the common background of the buttons, or remove it */
        public final void setupListBackground(View panel,
                                 boolean showNotifications) {
            // The container view that receives the shared background.
            View background = panel
                    .findViewById(R.id.widget_buttons);
            if (commonBackground) {
                // Created only once; later calls reuse the same drawable and just reapply colors
                // and sizes.
                if (buttonBackground == null) {
                    buttonBackground = new RoundedBackgroundDrawable(
                            3);
                }
                buttonBackground
                        .applyColors(buttonBackgroundColor, showNotifications);
                // Stroke and radius follow NLService.scale, so they are recomputed on every call.
                buttonBackground.strokeWidth = NLService.scale * 2;
                buttonBackground.radius = 50 * NLService.scale;
                background.setBackground(buttonBackground);
            } else {
                // Removing the background lets each button draw its own oval instead.
                background.setBackground(null);
            }
        }

        /** Sets up the car mode button, or hides it */
        public final void setupCarModeButton(View panel, boolean showNotifications, NotificationsWindowClickListener clickListener) {
            View button = panel
                    .findViewById(R.id.widget_carmode);
            // Parsed as alwaysShow || (useCarMode && !hideCarMode).
            if (alwaysShow || useCarMode && !hideCarMode) {
                String colors;
                // Active colors are used while NLService.carModeActive is set, the same flag that
                // scales the buttons in updateIconBitmap.
                if (NLService.carModeActive) {
                    colors = carIconActiveColors;
                } else {
                    colors = carIconInactiveColors;
                }
                // The icon color comes from the active or inactive list, entry 1 while
                // notifications are hidden and 0 while shown.
                setButtonIconLayout(button, -1, R.drawable.directions_car_24px,
                        NotificationUtils.getColorFromList(!showNotifications ? 1 : 0, colors));
                button.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
                // Tints only when the button has its own opaque oval.
                if (!transparentButtons && !commonBackground) {
                    NotificationUtils.setBackgroundTint(button, NotificationUtils
                            .getColorFromList(!showNotifications ? 1 : 0, buttonColors));
                }
                // SETCARMODE and BUTTONID tell the receiver which button toggles car mode.
                Intent intent = new Intent(context, NotificationsReceiver.class);
                intent.setAction("notificationbutton.itemclick-CLOSE_");
                intent.putExtra("SETCARMODE", true);
                intent.putExtra("BUTTONID", buttonId);
                // The Intent is stored as the view's tag and the shared listener is attached.
                button.setTag(intent);
                button.setOnClickListener(clickListener);
            }
            // This is the exact negation of the setup condition above, so the button is visible
            // exactly when it was configured.
            button.setVisibility(!alwaysShow && (!useCarMode || hideCarMode) ?
                    View.GONE : View.VISIBLE);
        }

        /** Sets up the close all button, or hides it */
        public final void setupCloseAllButton(View panel,
                                 boolean showNotifications, boolean showCloseAll, NotificationsWindowClickListener clickListener,
                                 ActionLongClickListener longClickListener) {
            final View closeAllLayer = panel
                    .findViewById(R.id.widget_closeall);
            // The caller decides visibility; nothing is styled when the button is hidden.
            if (showCloseAll) {
                String colors;
                colors = closeColors;
                // The icon color follows darkTheme, while the background tint below follows
                // showNotifications.
                setButtonIconLayout(closeAllLayer, -1, R.drawable.close_24px,
                        NotificationUtils.getColorFromList(!darkTheme ? 1 : 0, colors));
                closeAllLayer
                        .setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
                if (!transparentButtons && !commonBackground) {
                    NotificationUtils.setBackgroundTint(closeAllLayer, NotificationUtils
                            .getColorFromList(!showNotifications ? 1 : 0, buttonColors));
                }
                // Passes the bullet-separated keys of new notifications; before the first rebuild
                // newTitles is null and the Intent carries no KEY.
                closeAllLayer.setTag(createCloseIntent(999, newTitles));
                closeAllLayer.setOnClickListener(clickListener);
                closeAllLayer.setOnLongClickListener(longClickListener);
            }
            closeAllLayer
                    .setVisibility(showCloseAll ? View.VISIBLE : View.GONE);

        }


        /** Sets up the history button, or hides it */
        public final void setupHistoryButton(View panel,
                                boolean showNotifications, NotificationsWindowClickListener clickListener,
                                ActionLongClickListener longClickListener) {
            // Parsed as alwaysShow || !hideHistoryButton, the same test that sets visibility
            // below.
            if ((alwaysShow || !hideHistoryButton)) {
                View button = panel
                        .findViewById(R.id.widget_history);
                String colors;
                colors = historyColors;
                setButtonIconLayout(button, -1, R.drawable.history_24px,
                        NotificationUtils.getColorFromList(!darkTheme ? 1 : 0, colors));
                button.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
                if (!transparentButtons && !commonBackground) {
                    NotificationUtils.setBackgroundTint(button, NotificationUtils
                            .getColorFromList(!showNotifications ? 1 : 0, buttonColors));
                }
                // HISTORY with BUTTONID lets the receiver open the history for this button.
                Intent intent = new Intent(context, NotificationsReceiver.class);
                intent.setAction("notificationbutton.itemclick-HISTORY_");
                intent.putExtra("HISTORY", true);
                intent.putExtra("BUTTONID", buttonId);
                button.setTag(intent);
                button.setOnClickListener(clickListener);
                button.setOnLongClickListener(longClickListener);
            }
            // Visibility is set through the panel by id, whether or not the button was styled.
            NotificationUtils
                    .setVisibilityById(panel, R.id.widget_history, null,
                            alwaysShow || !hideHistoryButton ?
                                    View.VISIBLE : View.GONE);

        }

        /** Sets the icon of a button, padded by the button size */
        public final void setButtonIconLayout(View view, int id, int drawableRes, int color) {
            // Example: scale 3 and closeButtonPx 90 pass 6 and 102. closeButtonPx must be computed
            // by updateIconBitmap first, or it adds 0.
            int scale = NLService.scale;
            NotificationUtils.setImageIconSized(view, id, drawableRes, color, scale * 2,
                    scale * 4 + closeButtonPx);
        }

        /** @param showCounter show the counter when there is more than one item */
        public final void updateItemCountBadge(View panel,
                                  boolean showNotifications, boolean showCounter) {
            int counter;
            // Unlike countItems, this count ignores hidden flags and has no key exclusion list; it
            // is -1 while NLService is refreshing.
            if (items != null && !NLService.refreshing) {
                counter = 0;
                for (Object o : items) {
                    NotificationTag itemEntry = (NotificationTag) o;
                    NotificationData notification = itemEntry.data;
                    if (notification != null && notification.clearable &&
                            itemEntry.position >= 0) {
                        counter++;
                    }
                }
            } else {
                counter = -1;
            }
            // A single item shows no number; alwaysShow fills the badge regardless of the count.
            if (counter > 1 || alwaysShow) {
                // Counts of 100 and more show as "99+".
                final String counterText =
                        counter < 100 ? String.format("%d", counter) : "99+";
                NotificationUtils.showTextIfChanged(panel,
                        R.id.widget_item_count, counterText, null);
                // Example: closeButtonPx 90 at density 3 gives 90 / 3 * 0.6 = 18.
                NotificationUtils.setTextSizes(panel,
                        new int[]{R.id.widget_item_count},
                        1f * closeButtonPx / density * 0.6f);
                NotificationUtils
                        .setTextColors(panel,
                                new int[]{R.id.widget_item_count},
                                NotificationUtils
                                        .getColorFromList(!showNotifications ? 1 : 0,
                                                closeColors));
                // The empty icon with color 0 only sizes the count background to the button size.
                setButtonIconLayout(panel, R.id.widget_count_background,
                        R.drawable.empty_button_24px, 0);
                View v = panel
                        .findViewById(R.id.widget_count_background);
                v.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
                if (!transparentButtons && !commonBackground) {
                    NotificationUtils.setBackgroundTint(v, NotificationUtils
                            .getColorFromList(!showNotifications ? 1 : 0, buttonColors));
                }
            }
            // The counter also needs showCounter, while the text above is updated without it.
            NotificationUtils.setVisibilityById(panel, -1,
                    new int[]{R.id.widget_item_counter},
                    alwaysShow || (counter > 1 && showCounter) ?
                            View.VISIBLE : View.GONE);

        }

        /** Sets up the settings button, or hides it */
        public final void setupSettingsButton(View panel,
                                 boolean showNotifications, NotificationsWindowClickListener clickListener,
                                 ActionLongClickListener longClickListener) {
            View button = panel
                    .findViewById(R.id.widget_settings);
            // When hidden, the button is neither styled nor given a listener, only set to GONE.
            if (!hideSettings) {
                String colors;
                colors = settingsColors;
                setButtonIconLayout(button, -1, R.drawable.settings_24px,
                        NotificationUtils.getColorFromList(!darkTheme ? 1 : 0, colors));
                button.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
                if (!transparentButtons && !commonBackground) {
                    NotificationUtils.setBackgroundTint(button, NotificationUtils
                            .getColorFromList(!showNotifications ? 1 : 0, buttonColors));
                }
                // SETTINGS with BUTTONID tells the receiver which button's settings to open.
                Intent settingsIntent = new Intent(context, NotificationsReceiver.class);
                settingsIntent.setAction("notificationbutton.itemclick-SETTINGS_");
                settingsIntent.putExtra("SETTINGS", true);
                settingsIntent.putExtra("BUTTONID", buttonId);
                button.setTag(settingsIntent);
                button.setOnClickListener(clickListener);
                button.setOnLongClickListener(longClickListener);
            }
            // Visibility is applied to the button view itself rather than searched from the panel.
            NotificationUtils
                    .setVisibilityById(button, -1, null,
                            hideSettings ? View.GONE :
                                    View.VISIBLE);

        }


        /* Rebuilds the item list from NLService's notifications when they changed
        or when forced. */
        public final void updateItems(boolean ignoreState) {
            // Rebuilds when NLService has refreshed since the last build, when NLService reports
            // notifications inactive, or when forced; a null source list leaves items unchanged.
            if (NLService.notifications != null &&
                    (NLService.lastRefreshTime != lastRefreshTime ||
                            !NLService.notificationsActive || ignoreState)) {
                // The list is cleared in place, so any code that holds a reference to items sees
                // the new contents.
                if (items == null) {
                    items = new ArrayList<>();
                } else {
                    items.clear();
                }

                // Recording the refresh time makes the next call skip unchanged data.
                lastRefreshTime = NLService.lastRefreshTime;
                // Reset before the scan; each new key is joined to it with bullets.
                newTitles = "";
                itemCount = 0;
                int total = 0;
                /* Insert positions: end of priority items, end of priority and media items */
                int priorityEnd = 0;
                int mediaEnd = 0;
                int bottomCount = 0;
                for (int i = 0; i < NLService.notifications.size(); i++) {

                    NotificationData e;
                    // Any exception from the read or the cast ends the scan; entries added so far
                    // stay, and itemsTotal is still set.
                    try {
                        e = (NotificationData) NLService.notifications.get(i);
                    } catch (Exception e1) {
                        break;
                    }
                    if (e == null) {
                        continue;
                    }

                    // True when the package is in this button's own semicolon list.
                    boolean ownListed =
                            NotificationUtils
                                    .containsDelimitedValue(packages, e.packageName, ";");
                    boolean filtered = false;
                    boolean contains = false;
                    // The text filter applies only to buttons without their own list, or to
                    // packages on that list.
                    if (enableTextFilter && (NotificationUtils.isEmpty(packages) ||
                            ownListed)) {
                        // With all three filters empty, filtered makes every item count as
                        // matching.
                        filtered = NotificationUtils
                                .isEmpty(titleFilter) && NotificationUtils
                                .isEmpty(infoTextFilter) && NotificationUtils
                                .isEmpty(mainTextFilter);
                        contains = NotificationUtils
                                .containsAnyKeyword(e.title,
                                        titleFilter) || NotificationUtils
                                .containsAnyKeyword(e.infoText, infoTextFilter) ||
                                NotificationUtils
                                        .containsAnyKeyword(e.text,
                                                mainTextFilter) ||
                                NotificationUtils
                                        .containsAnyKeyword(e.bigText,
                                                mainTextFilter) ||
                                NotificationUtils
                                        .containsAnyKeyword(e.subText,
                                                mainTextFilter) || filtered;
                    }

                    // Example: titleFilter "sale" keeps titles containing it when hideFiltered is
                    // false and drops them when it is true.
                    boolean addThis =
                            !hideFiltered && contains || hideFiltered && !contains;

                    // True when the package is in the global AppSettings.packages list.
                    boolean filterListed = NotificationUtils
                            .containsDelimitedValue(AppSettings.packages, e.packageName, ";");

                    /* Items already marked for this button are always kept */
                    boolean tagged = !NotificationUtils.isEmpty(e.buttonTags) &&
                            e.buttonTags.contains("BUTTON" + buttonId + "X");

                    // An item with any buttonTags passes only when it is tagged for this button;
                    // untagged items, with null tags, pass that check. The app filter is skipped
                    // for packages in this button's own list, when filterApps is off, or when
                    // AppSettings.packages is empty.
                    boolean allowed =
                            (ownListed || !filterApps ||
                                    NotificationUtils.isEmpty(AppSettings.packages) ||
                                    !filterListed) &&
                            (withoutPackages == null || withoutPackages.length() == 0 ||
                                    !NotificationUtils.containsDelimitedValue(
                                            withoutPackages, e.packageName, ";")) &&
                            (!enableTextFilter || addThis) &&
                            (tagged || e.buttonTags == null);
                    // A tagged item is kept even when withoutPackages or the text filter would
                    // drop it.
                    if (!allowed && !tagged) {
                        continue;
                    }

                    // A non-empty own list restricts the button strictly, tagged items included.
                    if (!NotificationUtils.isEmpty(packages) && !ownListed) {
                        continue;
                    }

                    // Example: an ongoing, grouped, non-important item without forceShow is not
                    // visible; with withoutEvents set, an item also needs a non-zero alertTime and
                    // the alerted flag.
                    boolean visible = (e.important || !e.ongoing || !e.grouped || e.forceShow) &&
                            (e.clearable || !hideIndelibleItems) &&
                            (!withoutEvents || e.alertTime != 0L && e.alerted);
                    if (visible && e.groupSummary) {
                        /* A summary is shown only if other items of its group exist */
                        String packageName = e.packageName;
                        String key = e.key;
                        String groupKey = e.groupKey;
                        int siblings = 0;
                        // While NLService is refreshing, or when groupKey is empty, siblings stays
                        // 0 and the summary is hidden; the summary's key must not be null.
                        if (packageName != null && NLService.notifications != null &&
                                !NLService.refreshing && !NotificationUtils.isEmpty(groupKey)) {
                            final ArrayList notifications =
                                    NLService.notifications;
                            final int size = notifications.size();
                            for (int k = 0; k < size; k++) {
                                final NotificationData other =
                                        (NotificationData) notifications.get(k);
                                // Siblings are other non-summary items of the same package with
                                // the same groupKey.
                                if (other != null && packageName.equals(other.packageName) &&
                                        !key.equals(other.key) &&
                                        groupKey.equals(other.groupKey) &&
                                        !other.groupSummary) {
                                    siblings++;
                                }
                            }
                        }
                        visible = siblings != 0;
                    }
                    // Media items are listed even when not visible.
                    if (!visible && !e.media) {
                        continue;
                    }

                    // Only unseen items that are clearable or media can be marked new.
                    if (!e.seen && (e.clearable || e.media)) {
                        if (e.media) {
                            int mediaState = -1;
                            // Reads the media session token stored in the notification's extras
                            // under "android.mediaSession".
                            MediaSession.Token mediaToken = (MediaSession.Token) e.notification.extras
                                    .get("android.mediaSession");
                            if (mediaToken != null) {
                                MediaController controller = new MediaController(
                                        context, mediaToken);
                                PlaybackState playbackState = controller.getPlaybackState();
                                if (playbackState != null) {
                                    mediaState = playbackState.getState();
                                }
                            }
                            // Media counts as new only when not playing and on API level 33 or
                            // later; on older levels it is never added.
                            if (mediaState != PlaybackState.STATE_PLAYING &&
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                newTitles = NotificationUtils
                                        .joinWithSeparator(newTitles, e.key,
                                                "\u2022");
                            }
                        } else {
                            newTitles = NotificationUtils
                                    .joinWithSeparator(newTitles, e.key,
                                            "\u2022");
                        }
                    }
                    NotificationTag ic = new NotificationTag();
                    ic.data = e;
                    // When text filtering passes an item with real filters and it has no content
                    // views, the tag BUTTON<id>X is joined to buttonTags with "|". Example:
                    // buttonId 2 adds BUTTON2X. This changes the shared NotificationData, so other
                    // buttons then skip the item through their tagged check.
                    if (enableTextFilter && addThis &&
                            !filtered && e.contentView == null && e.bigContentView == null) {
                        final String buttonTag =
                                "BUTTON" + buttonId + "X";
                        if (NotificationUtils.isEmpty(e.buttonTags) ||
                                !e.buttonTags.contains(buttonTag)) {
                            e.buttonTags = NotificationUtils
                                    .joinWithSeparator(e.buttonTags, buttonTag,
                                            "|");
                        }
                    }

                    // The index in NLService.notifications, not in items.
                    ic.position = i;
                    // Set from noRemoteViewsPackages for this entry.
                    ic.noRemoteViews =
                            NotificationUtils.containsDelimitedValue(
                                    noRemoteViewsPackages, ic.data.packageName, ";");
                    if (NotificationUtils.containsDelimitedValue(
                            priorityPackages,
                            e.packageName, ";")) {
                        // Priority items go to the front in arrival order. Each one also pushes
                        // the media block back, so mediaEnd moves with priorityEnd. Example: P1, M1,
                        // N1, B1, P2 arrive and the list becomes P1, P2, M1, N1, B1.
                        items.add(priorityEnd, ic);
                        priorityEnd++;
                        mediaEnd++;
                    } else if (NotificationUtils
                            .containsDelimitedValue(bottomPackages, e.packageName,
                                    ";")) {
                        // Appended at the end; bottomCount tracks the tail so that ordinary items
                        // go in before it.
                        items.add(ic);
                        bottomCount++;
                    } else {
                        if (!e.media) {
                            // Inserted just before the bottom block, so ordinary items stay in
                            // arrival order.
                            items.add(items.size() - bottomCount, ic);
                        } else {
                            // Inserted at the end of the media block, after the priority items.
                            items.add(mediaEnd, ic);
                            mediaEnd++;
                        }
                    }
                    // Counts every listed entry, hidden and media included, so itemsTotal equals
                    // items.size().
                    total++;

                    // itemCount leaves out hidden and media entries.
                    if (!e.hidden && !e.media) {
                        itemCount++;
                    }
                }
                // Stored only on a rebuild; skipped calls keep the earlier totals.
                this.itemsTotal = total;
            }
        }

}
