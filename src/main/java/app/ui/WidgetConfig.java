/*
 * Holds one widget button's display, filter and color settings, read from a SharedPreferences file
 * named "preferences-" plus the button id. It uses them to style the widget's buttons and to build
 * that button's ordered list of notification items. The constructor runs loadSettings, which reads
 * every preference through readPreferences and, when asked, sizes the icon bitmaps. refreshItems
 * rebuilds items and itemNames from NLService.notifications, and the counting, lookup and setup
 * methods read what it left behind. The setup methods find child views by id, tint them from the
 * color strings and tag them with NotificationsReceiver intents for the given click listener; the
 * static scale and shadowColors are shared by all instances and rewritten by every loadSettings
 * call.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import app.settings.AppSettings;

import com.google.android.gms.internal.play_billing.d0_2;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsReceiver;
import com.meltara.notificationbutton.R;

import java.util.ArrayList;

public final class WidgetConfig {
    /**
     * Set to 14 by every loadSettings call and passed to d0_2.q by loadBitmap when a resource
     * cannot be decoded directly; it stays 0 until the first instance has loaded.
     */
    public static int scale;
    /**
     * Static, so whichever instance ran readPreferences last decides the value seen by all
     * instances.
     */
    public static String shadowColors;
    /**
     * readPreferences picks the default main button color with index (buttonId + 1) % 8, so
     * buttonId 0 uses R.string.mainbuttoncolors, buttonId -1 and buttonId 7 use
     * R.string.mainbuttoncolors1, and buttonId 3 uses R.string.mainbuttoncolors4.
     */
    public static final int[] mainButtonColorResIds = new int[] {
            R.string.mainbuttoncolors1,
            R.string.mainbuttoncolors,
            R.string.mainbuttoncolors2,
            R.string.mainbuttoncolors3,
            R.string.mainbuttoncolors4,
            R.string.mainbuttoncolors5,
            R.string.mainbuttoncolors6,
            R.string.mainbuttoncolors7
    };
    /**
     * Indexed with iconSize - 1, and readPreferences clamps iconSize to 1..5 so the index stays
     * 0..4; iconSize 3 with density 3 gives iconPixelSize 3 * 45 = 135.
     */
    public static final int[] iconSizeValues = new int[] { 30, 40, 45, 50, 60 };

    public final Context context;
    public SharedPreferences prefs;
    /**
     * Read by readPreferences and written back, together with lastListViewKey, by savePreferences;
     * no other method here changes either one.
     */
    public int lastListViewPosition;
    public String lastListViewKey;
    public int borderSize;
    public boolean withoutBackground;
    public boolean sendWithEnter;
    public int textSize;
    public boolean hideNumberOne;
    public int textZoomLevel;
    public int titleZoomLevel;
    public int appNameZoomLevel;
    public int timeZoomLevel;
    public int actionsZoomLevel;
    public int widthAdjust;
    public int heightAdjust;
    public int closeButtonSize;
    public boolean noInDoNotDisturbMode;
    public boolean disableEffect;
    public boolean starWarsStyle;
    public String buttonsBackgroundColors;
    public String carIconActiveColors;
    public String carIconInactiveColors;
    public String settingsColors;
    public String closeColors;
    public String pinColors;
    public String historyColors;
    public String titleColors;
    public String textColors;
    public String actionsColors;
    public String progressBarColors;
    public String buttonColors;
    public String timeColors;
    public String ownPlayerColors;
    public String ownItemColors;
    public String appColors;
    public String newDotColors;
    public String arrowButtonColors;
    public String mainButtonColors;
    public String mainButtonTextColors;
    public boolean ownAppColor;
    public boolean useNotificationColor;
    public boolean useCarMode;
    public boolean hideCarMode;
    public boolean showTime;
    public boolean bigNumber;

    public int  textAlignment;
    public int titleAlignment;
    public int  itemCorners;
    public String fastChoices;
    public int itemBackgroundType;
    public boolean useNotificationColorForTitle;
    public boolean useNotificationColorBorder;
    public boolean useNotificationColorBackground;
    public int borderColor;
    public int zoomLevel;
    public int buttonsLevel;
    public boolean showNewDot;
    public boolean rotate;
    public boolean transparentSmallNumber;
    public boolean hideCounter;
    public boolean multiLineTitle;
    public boolean leftIcon;
    public boolean hideAppIcon;
    public boolean leftCloseButton;
    public int iconSize;
    public boolean roundImage;
    public boolean albumImage;
    public boolean enableTextFilter;

    public int theme;
    public int verticalPosition;
    public boolean commonBackground;
    public boolean changeButtons;
    public boolean bigAppIcon;
    public String titleFilter;
    public String infoTextFilter;
    public String mainTextFilter;
    public boolean hideFiltered;
    public boolean filterApps;
    public boolean hideCloseButton;
    public boolean hideCloseAllButton;
    public boolean hidePinButton;
    public boolean hideArrows;
    public boolean hideHistoryButton;
    public boolean hideTexts;
    public boolean hideActions;

    public boolean withoutSilentNotifications;
    public boolean hideIndelibleItems;
    public String language;

    public boolean transparentButtons;
    public boolean shortTexts;
    public boolean hidePics;
    public boolean hideAppName;
    public boolean hideSettings;
    public boolean hideDate;
    public boolean fullNotificationIcon;

    /**
     * Stays 256 until updateBitmapSize or loadSettings with setSize recomputes it; roundBitmap
     * uses it as the target size when given -1.
     */
    public int iconPixelSize = 256;

    public boolean alwaysVisible;
    public boolean isDarkTheme;
    /**
     * Set only at the end of readPreferences; savePreferences does nothing until then, so defaults
     * are never written over stored values.
     */
    public boolean loaded;

    /**
     * Created on the first setupBackground call that needs it and reused afterwards, with its
     * colors reapplied on each call.
     */
    public RoundedBackgroundDrawable background;
    public Bitmap iconBitmap;
    /**
     * Result of updateBitmapSize; setupImageView adds it to the padding it passes on, and
     * setupItemCount derives the counter text size from it.
     */
    public int closeButtonPixelSize;
    /**
     * -1 means no bitmap has been sized yet; otherwise it holds the closeButtonPixelSize that
     * iconBitmap was last built for, so unchanged sizes skip the rebuild.
     */
    public int lastBitmapHeight = -1;

    /**
     * Chooses the preferences file, goes into every intent as BUTTONID, and forms the
     * "BUTTON<id>X" tag in refreshItems; -1 stops readPreferences from loading the package lists.
     */
    public int buttonId = 0;

    /**
     * These lists are matched against a package name by d0_2.P with ";" in refreshItems;
     * getPackageList returns them by a numeric type code.
     */
    public String packages;
    public String withoutPackages;
    public String priorityPackages;
    public String bottomPackages;
    public String noRemoteViewsPackages;
    public int maxLines;

    /**
     * itemCount counts only added items that are neither dismissed nor media; visibleItemCount
     * counts every added item.
     */
    public int itemCount;
    public int visibleItemCount;
    /**
     * Holds NotificationTag objects in display order, rebuilt by refreshItems; the other item
     * methods return -1 or null while it is null.
     */
    public ArrayList items;
    public String itemNames;
    /**
     * Copy of NLService.lastUpdateTime from the last rebuild, compared by refreshItems to decide
     * whether it may skip rebuilding.
     */
    public long lastUpdateTime;
    /**
     * Replaced in the constructor by d0_2.o(context, 1) before any size is computed;
     * updateBitmapSize and setupItemCount multiply or divide by it.
     */
    public int density = 10;

    /**
     * The order matters: context must be set before density is computed, and density before
     * loadSettings, because updateBitmapSize multiplies by it; AppSettings is initialized only
     * afterwards and only once across instances.
     */
    public WidgetConfig(Context context, boolean setSize, int buttonId) {
        this.context = context;
        this.density = d0_2.o(context, 1);
        loadSettings(buttonId, setSize);
        if (!AppSettings.initialized) {
            AppSettings.initialize(context);
        }
    }

    /**
     * BitmapFactory.decodeResource returns null for resources it cannot decode as a bitmap, such
     * as vector drawables, so those go through d0_2.q with the drawable, -1 and the shared scale
     * instead.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            bitmap = d0_2.q(context.getResources().getDrawable(resId), -1, scale);
        }
        return bitmap;
    }

    /**
     * Callers pass transparentButtons || commonBackground, so a button gets the transparent oval
     * when either is set and the light oval otherwise.
     */
    public static int getButtonBackgroundRes(boolean selected) {
        return !selected ? R.drawable.back_button_oval_light : R.drawable.back_button_oval_transparent;
    }

    /**
     * Each later test overwrites the earlier one, but a string ends in only one character, so at
     * most one matches: "button5" gives 5, "x9" gives 9, and any other ending, such as "1" or an
     * empty string, gives 1; a null value throws NullPointerException.
     */
    public static int parseTrailingDigit(String value) {
        int index = 1;
        if (value.endsWith("2")) {
            index = 2;
        }
        if (value.endsWith("3")) {
            index = 3;
        }
        if (value.endsWith("4")) {
            index = 4;
        }
        if (value.endsWith("5")) {
            index = 5;
        }
        if (value.endsWith("6")) {
            index = 6;
        }
        if (value.endsWith("7")) {
            index = 7;
        }
        return value.endsWith("9") ? 9 : index;
    }

    /**
     * With closeButtonSize 30, density 3 and no car scaling, closeButtonPixelSize is 90; with car
     * mode active and buttonsLevel 150 the factor is 1.5 and it becomes 135.
     */
    public final void updateBitmapSize() {
        // The car-mode factor applies only when useCarMode, NLService.ready and changeButtons are
        // all true; otherwise sizes use factor 1.
        float factor = useCarMode && NLService.ready && changeButtons ? buttonsLevel / 100F : 1F;
        closeButtonPixelSize = Math.round(closeButtonSize * density * factor);
        // iconSize must already be within 1..5, which readPreferences guarantees before
        // loadSettings reaches this call; iconPixelSize is refreshed even when the bitmap is not
        // rebuilt.
        iconPixelSize = density * iconSizeValues[iconSize - 1];
        // Skips allocating a new bitmap when the size matches the last one built, keeping the
        // existing iconBitmap.
        if (closeButtonPixelSize == lastBitmapHeight && lastBitmapHeight != -1) {
            return;
        }
        lastBitmapHeight = closeButtonPixelSize;
        // For closeButtonPixelSize 90 the bitmap is 8 by round(90 / 1.8) = 50 pixels.
        int height = Math.round(closeButtonPixelSize / 1.8F);
        Bitmap bitmapTemp = null;
        try {
            bitmapTemp = Bitmap.createBitmap(8, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // without memory the bitmap stays unset
        }
        // After an OutOfMemoryError this stores null, replacing any bitmap built earlier, while
        // lastBitmapHeight already records the new size.
        iconBitmap = bitmapTemp;
    }

    public static String filterVisibleItemNames(String names) {
        if (d0_2.N(names)) {
            return null;
        }
        // The character class splits on the bullet character only, so other separators stay inside
        // the names.
        String[] itemNameArray = names.split("[\u2022]");
        // A list with no bullet is returned unchanged without any lookup, even when that single
        // item is dismissed.
        if (1 == itemNameArray.length) {
            return names;
        }
        String filtered = null;
        int index = 0;
        int nameListLength = itemNameArray.length;
        while (index < nameListLength) {
            String itemName = itemNameArray[index];
            NotificationData notificationData = NLService.findByKey(itemName);
            if (null == notificationData || notificationData.dismissed) {
                filtered = d0_2.c(filtered, itemName, "\u2022");
            }
            ++index;
        }
        return filtered;
    }

    /**
     * Walks items in order and returns the list position of the first tag whose data key equals
     * key; tags with null data still count toward the position, and a null list, empty list, null
     * key or no match gives -1.
     */
    public final int indexOfItem(String key) {
        if (null != items && 0 != items.size() && key != null) {
            int itemIndex = 0;
            ArrayList dataItems = items;
            int count = dataItems.size();
            int index = 0;
            while (index < count) {
                NotificationData notificationData = ((NotificationTag) dataItems.get(index)).data;
                if (null != notificationData && key.equals(notificationData.key)) {
                    return itemIndex;
                }
                ++itemIndex;
                ++index;
            }
        }
        return -1;
    }

    /**
     * The receiver tells this intent apart by the CLOSE extra; KEY is added only for a non-null
     * key, so an absent key and an empty string reach the receiver differently.
     */
    public final Intent createCloseIntent(int position, String key) {
        Intent intent = new Intent(context, NotificationsReceiver.class);
        intent.setAction("notificationbutton.itemclick-CLOSE_");
        intent.putExtra("CLOSE", true);
        if (key != null) {
            intent.putExtra("KEY", key);
        }
        intent.putExtra("BUTTONID", buttonId);
        intent.putExtra("POSITION", position);
        return intent;
    }

    /**
     * Collects up to three values per item: color, accentColor, and d0_2.x applied to the bitmap
     * from d0_2.I. Zero colors and null bitmaps add nothing, so two items giving 2 and 1 values
     * produce a 3-entry array; a null or empty list gives null, and items that add nothing give a
     * zero-length array.
     */
    public final int[] collectColorIds() {
        if (items == null || items.size() == 0) {
            return null;
        }
        // Three slots per item covers the largest possible count, so colorCount can never run past
        // the end; the copy below trims to the slots actually filled.
        int[] tempColors = new int[items.size() * 3];
        int colorCount = 0;
        ArrayList dataItems = items;
        int count = dataItems.size();
        int index = 0;
        while (index < count) {
            NotificationData notificationData = ((NotificationTag) dataItems.get(index)).data;
            if (null != notificationData) {
                if (0 != notificationData.color) {
                    tempColors[colorCount++] = notificationData.color;
                }
                if (0 != notificationData.accentColor) {
                    tempColors[colorCount++] = notificationData.accentColor;
                }
                Bitmap bitmap = d0_2.I(context, notificationData);
                if (null != bitmap) {
                    tempColors[colorCount++] = d0_2.x(bitmap);
                }
            }
            ++index;
        }
        int[] colors = new int[colorCount];
        for (index = 0; index < colorCount; ++index) {
            colors[index] = tempColors[index];
        }
        return colors;
    }

    public final int countItems(String hiddenItems) {
        if (items == null || NLService.isUpdating) {
            return -1;
        }
        int count = 0;
        ArrayList dataItems = items;
        int total = dataItems.size();
        int index = 0;
        while (index < total) {
            NotificationTag notificationTag = (NotificationTag) dataItems.get(index);
            NotificationData notificationData = notificationTag.data;
            if (null != notificationData && notificationData.clearable && !notificationData.dismissed
                    && !d0_2.P(hiddenItems, notificationData.key, "\u2022") && notificationTag.position >= 0) {
                ++count;
            }
            ++index;
        }
        return count;
    }

    /**
     * Codes 1, 2, 3, 7 and 9 return the package, excluded, priority, no-remote-views and bottom
     * lists; any other code returns "". When buttonId is -1 those fields are never read, so a new
     * instance returns null for them.
     */
    public final String getPackageList(int type) {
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

    /**
     * Clips source into a rounded rectangle, or into an oval when squareOnly is true, then strokes
     * the same outline in borderColor. It returns null for a null source and the source itself
     * when the output bitmap cannot be created.
     */
    public final Bitmap roundBitmap(Bitmap source, int baseRadius, boolean squareOnly, boolean addBorder, int targetPixelSize) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int desiredSize;
        int squareSize;
        float outerInset;

        // -1 selects this instance's iconPixelSize as the size the radius and border are scaled
        // against.
        desiredSize = (-1 == targetPixelSize) ? iconPixelSize : targetPixelSize;
        // Rescales baseRadius from the target size to the source width: width 512, target 256 and
        // baseRadius 30 give 512 / (256 / 30) = 60; zero or negative radii pass through unchanged.
        int cornerRadius = baseRadius <= 0 ? baseRadius : Math.round(width / (desiredSize / (float) baseRadius));
        // 192 / borderSize is integer division, so borderSize 6 gives 32 and a target of 256 gives
        // a stroke of 256 / 32 = 8; borderSize 0 gives no stroke.
        squareSize = borderSize != 0 ? Math.round((float) desiredSize / (192 / borderSize)) : 0;
        outerInset = squareSize;
        if (addBorder) {
            // Cropping to the shorter side keeps the top-left square, because the same rect serves
            // as source and destination below: a 300 by 200 source uses its left 200 columns.
            if (width > height) {
                width = height;
            } else {
                height = width;
            }
        }
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception | OutOfMemoryError e) {
            // Both exceptions and OutOfMemoryError fall back to the unrounded source, so callers
            // cannot rely on getting a clipped bitmap.
            return source;
        }
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectangle = new RectF(rect);
        float radius = (float) cornerRadius;
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so pixels outside the shape stay empty after
        // the SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.rgb(255, 255, 255));
        if (!squareOnly) {
            canvas.drawRoundRect(rectangle, radius, radius, paint);
        } else {
            canvas.drawOval(rectangle, paint);
        }
        // SRC_IN keeps source pixels only where the white shape was drawn, which is what cuts out
        // the rounded or oval form.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        // Android centers the stroke on the outline, so half of its width falls outside the bitmap
        // and only the inner half shows.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(outerInset);
        if (!squareOnly) {
            canvas.drawRoundRect(rectangle, radius, radius, paint);
            return output;
        }
        canvas.drawOval(rectangle, paint);
        return output;
    }

    /**
     * Points prefs at this button's file before reading, because readPreferences reads through
     * prefs; with setSize false, closeButtonPixelSize, iconBitmap and iconPixelSize keep their
     * earlier values.
     */
    public final void loadSettings(int nb, boolean setSize) {
        buttonId = nb;
        // buttonId 2 reads "preferences-2", and -1 reads "preferences--1".
        String prefsName = "preferences-" + buttonId;
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        readPreferences(context);
        scale = 14;
        if (setSize) {
            updateBitmapSize();
            iconPixelSize = density * iconSizeValues[iconSize - 1];
        }
    }

    /**
     * Requires prefs to be set already, which loadSettings does; every missing key falls back to
     * the literal default or the string resource passed with it.
     */
    public final void readPreferences(Context context) {
        maxLines = prefs.getInt("maxlines", 0);
        lastListViewPosition = prefs.getInt("lastlistviewposition", -1);
        lastListViewKey = prefs.getString("lastlistviewkey", null);
        // The stored border size goes through d0_2.o, the same call the constructor uses for
        // density, before roundBitmap uses it.
        borderSize = d0_2.o(context, prefs.getInt("bordersize", 0));
        this.bigAppIcon = prefs.getBoolean("bigappicon", true);
        this.withoutBackground = prefs.getBoolean("withoutbackground", false);
        this.sendWithEnter = prefs.getBoolean("sendwithenter", true);
        this.bigNumber = prefs.getBoolean("bignumber", false);
        this.hideNumberOne = prefs.getBoolean("hidenumberone", false);
        this.textSize = prefs.getInt("textsize", 16);
        this.textZoomLevel = prefs.getInt("textzoomlevel", 100);
        this.titleZoomLevel = prefs.getInt("titlezoomlevel", 100);
        this.appNameZoomLevel = prefs.getInt("appnamezoomlevel", 80);
        this.timeZoomLevel = prefs.getInt("timezoomlevel", 80);
        this.actionsZoomLevel = prefs.getInt("actionszoomlevel", 90);
        this.widthAdjust = prefs.getInt("widthadjust", 95);
        this.heightAdjust = prefs.getInt("heightadjust", 90);
        this.closeButtonSize = prefs.getInt("closebuttonsize", 30);
        this.noInDoNotDisturbMode = prefs.getBoolean("noinnodisturbmode", false);
        this.disableEffect = prefs.getBoolean("disableeffect", true);
        this.starWarsStyle = prefs.getBoolean("starwarsstyle", false);
        this.settingsColors = prefs.getString("settingscolors", d0_2.J(context, R.string.settingscolors));
        this.closeColors = prefs.getString("closecolors", d0_2.J(context, R.string.closecolors));
        this.pinColors = prefs.getString("pincolors", d0_2.J(context, R.string.pincolors));
        this.historyColors = prefs.getString("historycolors", d0_2.J(context, R.string.historycolors));
        this.titleColors = prefs.getString("titlecolors", d0_2.J(context, R.string.titlecolors));
        this.textColors = prefs.getString("textcolors", d0_2.J(context, R.string.textcolors));
        this.actionsColors = prefs.getString("actionscolors", d0_2.J(context, R.string.actionscolors));
        this.progressBarColors = prefs.getString("progressbarcolors", d0_2.J(context, R.string.progressbarcolors));
        shadowColors = prefs.getString("shadowcolors", d0_2.J(context, R.string.shadowcolors));
        this.buttonColors = prefs.getString("buttoncolors", d0_2.J(context, R.string.buttoncolors));
        this.timeColors = prefs.getString("timecolors", d0_2.J(context, R.string.timecolors));
        this.carIconActiveColors = prefs.getString("cariconactivecolors", d0_2.J(context, R.string.cariconactivecolors));
        this.carIconInactiveColors = prefs.getString("cariconinactivecolors", d0_2.J(context, R.string.cariconinactivecolors));
        this.ownPlayerColors = prefs.getString("ownplayercolors", d0_2.J(context, R.string.ownplayercolors));
        this.ownItemColors = prefs.getString("ownitemcolors", d0_2.J(context, R.string.ownitemcolors));
        this.albumImage = prefs.getBoolean("albumimage", true);
        this.appColors = prefs.getString("appcolors", d0_2.J(context, R.string.appcolors));
        this.buttonsBackgroundColors = prefs.getString("buttonsbackgroundcolors", d0_2.J(context, R.string.buttonsbackgroundcolors));
        this.arrowButtonColors = prefs.getString("arrowbuttoncolors", d0_2.J(context, R.string.arrowbuttoncolors));

        // Without a stored value, the default color depends on the button id through
        // mainButtonColorResIds, so buttons 0 to 7 each start with their own entry.
        this.mainButtonColors = prefs.getString("mainbuttoncolors",
                d0_2.J(context, mainButtonColorResIds[(buttonId + 1) % 8]));

        this.mainButtonTextColors = prefs.getString("mainbuttontextcolors", d0_2.J(context, R.string.mainbuttontextcolors));
        itemBackgroundType = (int) d0_2.b(prefs, "itembackgroundtype", "5");
        // theme and verticalPosition come from d0_2.b with string-resource defaults and are
        // narrowed to int; the switch at the end reads theme.
        this.theme = (int) d0_2.b(prefs, "theme", d0_2.J(context, R.string.defaulttheme));

        verticalPosition = (int) d0_2.b(prefs, "verticalposition", d0_2.J(context, R.string.defaultverticalposition));
        this.commonBackground = prefs.getBoolean("commonbackground", true);
        this.roundImage = prefs.getBoolean("roundimage", true);
        this.leftIcon = prefs.getBoolean("lefticon", false);
        this.hideAppIcon = prefs.getBoolean("hideappicon", false);
        this.withoutSilentNotifications = prefs.getBoolean("withoutsilentnotifications", false);
        this.leftCloseButton = prefs.getBoolean("leftclosebutton", false);
        this.filterApps = prefs.getBoolean("filterapps", true);
        prefs.getBoolean("datebeforetime", false);
        this.enableTextFilter = prefs.getBoolean("enabletextfilter", false);
        this.hideFiltered = prefs.getBoolean("hidefiltered", false);
        this.titleFilter = prefs.getString("titlefilter", "");
        this.infoTextFilter = prefs.getString("infotextfilter", "");
        this.mainTextFilter = prefs.getString("maintextfilter", "");
        this.changeButtons = prefs.getBoolean("changebuttons", false);
        this.hideCloseButton = prefs.getBoolean("hideclosebutton", true);
        this.hideCloseAllButton = prefs.getBoolean("hidecloseallbutton", false);
        this.hidePinButton = prefs.getBoolean("hidepinbutton", true);
        this.hideArrows = prefs.getBoolean("hidearrows", false);
        this.hideHistoryButton = prefs.getBoolean("hidehistorybutton", false);
        this.hideTexts = prefs.getBoolean("hidetexts", false);
        this.hideActions = prefs.getBoolean("hideactions", false);
        this.transparentButtons = prefs.getBoolean("transparentbuttons", false);
        this.shortTexts = prefs.getBoolean("shorttexts", false);
        this.hidePics = prefs.getBoolean("hidepics", false);
        this.hideAppName = prefs.getBoolean("hideappname", false);
        this.hideSettings = prefs.getBoolean("hidesettings", false);
        this.hideDate = prefs.getBoolean("hidedate", false);
        prefs.getBoolean("displayinthemiddle", false);
        this.useNotificationColor = prefs.getBoolean("usenotificationcolor", false);
        this.hideIndelibleItems = prefs.getBoolean("hideindelibleitems", false);
        this.useNotificationColorForTitle = prefs.getBoolean("usenotificationcolorfortitle", false);
        this.borderColor = prefs.getInt("bordercolor", Color.argb(196, 0, 0, 0));
        this.useCarMode = prefs.getBoolean("usecarmode", true);
        this.hideCarMode = prefs.getBoolean("hidecarmode", false);
        this.multiLineTitle = prefs.getBoolean("multilinetitle", false);
        this.fullNotificationIcon = prefs.getBoolean("fullnotificationicon", false);
        this.showNewDot = prefs.getBoolean("shownewdot", false);
        this.rotate = prefs.getBoolean("rotate", true);
        this.newDotColors = prefs.getString("newdotcolors", d0_2.J(context, R.string.newdotcolors));
        this.transparentSmallNumber = prefs.getBoolean("transparentsmallnumber", false);
        this.hideCounter = prefs.getBoolean("hidecounter", false);
        this.zoomLevel = prefs.getInt("zoomlevel", 130);
        this.buttonsLevel = prefs.getInt("buttonslevel", 150);
        this.itemCorners = prefs.getInt("itemcorners", 30);
        this.fastChoices = prefs.getString("fastchoices", d0_2.J(context, R.string.fastchoicesvalues));
        itemBackgroundType = (int) d0_2.b(prefs, "itembackgroundtype", "0");
        this.textAlignment = (int) d0_2.b(prefs, "textaligment", "0");
        this.titleAlignment = (int) d0_2.b(prefs, "titlealigment", "0");
        this.useNotificationColorBorder = prefs.getBoolean("usenotificationcolorborder", false);
        this.useNotificationColorBackground = prefs.getBoolean("usenotificationcolorbackground", false);
        this.language = prefs.getString("language", "auto");
        prefs.getLong("fvt", 0L);
        prefs.getBoolean("withoutmodification", true);
        this.showTime = prefs.getBoolean("showtime", true);
        this.ownAppColor = prefs.getBoolean("ownappcolor", false);
        // For buttonId -1 the five package lists are not read and keep whatever values they
        // already held.
        if (buttonId != -1) {
            this.packages = prefs.getString("packages", "");
            this.withoutPackages = prefs.getString("withoutpackages", "");
            this.priorityPackages = prefs.getString("prioritypackages", "");
            this.noRemoteViewsPackages = prefs.getString("noremoteviewspackages", "");
            this.bottomPackages = prefs.getString("bottompackages", "");
        }

        iconSize = prefs.getInt("iconsize", 1);
        if (1 == 0 && !alwaysVisible) {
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

            buttonsBackgroundColors = d0_2.J(context, R.string.buttonsbackgroundcolors);
            settingsColors = d0_2.J(context, R.string.settingscolors);
            closeColors = d0_2.J(context, R.string.closecolors);
            pinColors = d0_2.J(context, R.string.pincolors);
            historyColors = d0_2.J(context, R.string.historycolors);
            titleColors = d0_2.J(context, R.string.titlecolors);
            textColors = d0_2.J(context, R.string.textcolors);
            actionsColors = d0_2.J(context, R.string.actionscolors);
            progressBarColors = d0_2.J(context, R.string.progressbarcolors);
            carIconActiveColors = d0_2.J(context, R.string.cariconactivecolors);
            carIconInactiveColors = d0_2.J(context, R.string.cariconinactivecolors);
            buttonColors = d0_2.J(context, R.string.buttoncolors);
            timeColors = d0_2.J(context, R.string.timecolors);
            ownPlayerColors = d0_2.J(context, R.string.ownplayercolors);
            appColors = d0_2.J(context, R.string.appcolors);
            newDotColors = d0_2.J(context, R.string.newdotcolors);
        }

        // Clamping keeps iconSize - 1 a valid index into iconSizeValues: a stored 0 becomes 1 and
        // a stored 9 becomes 5.
        if (iconSize > 5) {
            iconSize = 5;
        }
        if (iconSize < 1) {
            iconSize = 1;
        }
        // Theme 0 takes the result of d0_2.M(context), 1 forces dark and 2 forces light; any other
        // value leaves isDarkTheme unchanged, false on a new instance.
        switch (this.theme) {
            case 0:
                this.isDarkTheme = d0_2.M(this.context);
                break;
            case 1:
                this.isDarkTheme = true;
                break;
            case 2:
                this.isDarkTheme = false;
                break;
        }
        // Marks the settings as read so that savePreferences may write.
        this.loaded = true;
    }

    /**
     * Writes only the last list position and key into the same per-button file name; commit saves
     * synchronously, and nothing happens before readPreferences has run.
     */
    public final void savePreferences(Activity activity) {
        if (!loaded) {
            return;
        }
        SharedPreferences sharedPrefs = activity.getSharedPreferences("preferences-" + buttonId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("lastlistviewposition", this.lastListViewPosition);
        editor.putString("lastlistviewkey", this.lastListViewKey);
        editor.commit();
    }

    /**
     * With commonBackground set, the button row shares one RoundedBackgroundDrawable sized from
     * NLService.density, a stroke of 2 and a radius of 50 units; otherwise the row's background is
     * removed.
     */
    public final void setupBackground(View rootView, boolean setClickActions) {
        View view = rootView.findViewById(R.id.widget_buttons);
        if (commonBackground) {
            if (background == null) {
                background = new RoundedBackgroundDrawable(3);
            }
            background.applyColors(buttonsBackgroundColors, setClickActions);
            background.strokeWidth = 2 * NLService.density;
            background.radius = 50 * NLService.density;
            view.setBackground(background);
        } else {
            view.setBackground(null);
        }
    }

    /**
     * The button is configured only when alwaysVisible or car mode is enabled and not hidden; the
     * color string is the active one while NLService.ready is true and the inactive one otherwise.
     */
    public final void setupCarModeButton(View rootView, boolean setClickActions, NotificationsWindowClickListener clickListener) {
        View container = rootView.findViewById(R.id.widget_carmode);
        if (alwaysVisible || useCarMode && !hideCarMode) {
            String colorListStr = NLService.ready ? carIconActiveColors : carIconInactiveColors;
            setupImageView(container, -1, R.drawable.directions_car_24px,
                    d0_2.w(!setClickActions ? 1 : 0, colorListStr));
            container.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
            if (!transparentButtons && !commonBackground) {
                d0_2.c0(container,
                        d0_2.w(!setClickActions ? 1 : 0, buttonColors));
            }
            // A click sends this intent, with SETCARMODE and the button id, to the listener, which
            // receives it as the view tag.
            Intent intent = new Intent(context, NotificationsReceiver.class);
            intent.setAction("notificationbutton.itemclick-CLOSE_");
            intent.putExtra("SETCARMODE", true);
            intent.putExtra("BUTTONID", buttonId);
            container.setTag(intent);
            container.setOnClickListener(clickListener);
        }
        // This is the exact negation of the setup condition above, so the view is visible exactly
        // when it has been configured.
        boolean isHidden = !alwaysVisible && (!useCarMode || hideCarMode);
        container.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Shown only when setClass is true; its intent carries position 999 and the current itemNames,
     * so refreshItems must run first for the key list to be current.
     */
    public final void setupCloseAllButton(View rootView, boolean setClickActions, boolean setClass, NotificationsWindowClickListener clickListener, LongClickListener longClickListener) {
        View container = rootView.findViewById(R.id.widget_closeall);
        if (setClass) {
            setupImageView(container, -1, R.drawable.close_24px,
                    d0_2.w(!isDarkTheme ? 1 : 0, closeColors));
            container.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
            if (!transparentButtons && !commonBackground) {
                d0_2.c0(container,
                        d0_2.w(!setClickActions ? 1 : 0, buttonColors));
            }
            // After a rebuild itemNames is at least "", so KEY is always added then; before any
            // rebuild it is null and KEY is left out.
            container.setTag(createCloseIntent(999, itemNames));
            container.setOnClickListener(clickListener);
            container.setOnLongClickListener(longClickListener);
        }
        container.setVisibility(setClass ? View.VISIBLE : View.GONE);
    }

    public final void setupHistoryButton(View rootView, boolean setClickActions, NotificationsWindowClickListener clickListener, LongClickListener longClickListener) {
        // alwaysVisible overrides hideHistoryButton; the visibility call below applies the same
        // rule through the view id.
        boolean isVisible = alwaysVisible || !hideHistoryButton;
        if (isVisible) {
            View container = rootView.findViewById(R.id.widget_history);
            setupImageView(container, -1, R.drawable.history_24px,
                    d0_2.w(!isDarkTheme ? 1 : 0, historyColors));
            container.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
            if (!transparentButtons && !commonBackground) {
                d0_2.c0(container,
                        d0_2.w(!setClickActions ? 1 : 0, buttonColors));
            }
            Intent intent = new Intent(context, NotificationsReceiver.class);
            intent.setAction("notificationbutton.itemclick-HISTORY_");
            intent.putExtra("HISTORY", true);
            intent.putExtra("BUTTONID", buttonId);
            container.setTag(intent);
            container.setOnClickListener(clickListener);
            container.setOnLongClickListener(longClickListener);
        }
        d0_2.t0(rootView, R.id.widget_history, null, (!alwaysVisible && hideHistoryButton) ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses NLService.density rather than this instance's density: with NLService.density 3 and
     * closeButtonPixelSize 90 it passes 6 and 102 to d0_2.h0.
     */
    public final void setupImageView(View view, int visibility, int imageId, int color) {
        int density = NLService.density;
        d0_2.h0(view, visibility, imageId, color, density * 2, (density * 4) + closeButtonPixelSize);
    }

    /**
     * Counts clearable items with a non-negative position, leaving dismissed and hidden items in,
     * unlike countItems; count stays -1 while items is null or NLService is updating.
     */
    public final void setupItemCount(View rootView, boolean setClass, boolean setClickActions) {
        int count = -1;

        if (items != null && !NLService.isUpdating) {
            count = 0;
            ArrayList dataItems = items;
            int total = dataItems.size();
            int index = 0;
            while (index < total) {
                NotificationTag item = (NotificationTag) dataItems.get(index);
                NotificationData notificationData = item.data;
                if (null != notificationData && notificationData.clearable && item.position >= 0) {
                    ++count;
                }
                ++index;
            }
        }

        // The number is drawn only for more than one item or when alwaysVisible; 100 or more shows
        // "99+".
        if (count > 1 || alwaysVisible) {
            d0_2.l0(rootView, R.id.widget_item_count, count < 100 ? String.format("%d", count) : "99+", null);
            // The text size follows the close button: 90 pixels at density 3 gives 90 / 3 * 0.6 =
            // 18.
            d0_2.q0(rootView, new int[] { R.id.widget_item_count }, (float) closeButtonPixelSize / density * 0.6F);
            d0_2.n0(rootView, new int[] { R.id.widget_item_count },
                    d0_2.w(!setClass ? 1 : 0, closeColors));
            setupImageView(rootView, R.id.widget_count_background, R.drawable.empty_button_24px, 0);
            View backgroundView = rootView.findViewById(R.id.widget_count_background);
            backgroundView.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
            if (!transparentButtons && !commonBackground) {
                d0_2.c0(backgroundView, d0_2.w(!setClass ? 1 : 0, buttonColors));
            }
        }

        // Here setClickActions decides visibility and setClass picks the color, the reverse of the
        // other setup methods; the counter hides for one item or fewer, or without click actions,
        // unless alwaysVisible.
        boolean hideCounter = !alwaysVisible && (count <= 1 || !setClickActions);
        d0_2.t0(rootView, -1, new int[] { R.id.widget_item_counter }, hideCounter ? View.GONE : View.VISIBLE);
    }

    /**
     * Unlike the other buttons, alwaysVisible does not override hideSettings here; the view is
     * configured exactly when it is made visible.
     */
    public final void setupSettingsButton(View rootView, boolean setClickActions, NotificationsWindowClickListener clickListener, LongClickListener longClickListener) {
        View container = rootView.findViewById(R.id.widget_settings);
        if (!hideSettings) {
            setupImageView(container, -1, R.drawable.settings_24px,
                    d0_2.w(!isDarkTheme ? 1 : 0, settingsColors));
            container.setBackgroundResource(getButtonBackgroundRes(transparentButtons || commonBackground));
            if (!transparentButtons && !commonBackground) {
                d0_2.c0(container,
                        d0_2.w(!setClickActions ? 1 : 0, buttonColors));
            }
            Intent intent = new Intent(context, NotificationsReceiver.class);
            intent.setAction("notificationbutton.itemclick-SETTINGS_");
            intent.putExtra("SETTINGS", true);
            intent.putExtra("BUTTONID", buttonId);
            container.setTag(intent);
            container.setOnClickListener(clickListener);
            container.setOnLongClickListener(longClickListener);
        }
        d0_2.t0(container, -1, null, hideSettings ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds items, itemNames, itemCount and visibleItemCount from NLService.notifications in
     * one pass, filtering each notification and placing it in order: priority first, then media,
     * then ordinary, then bottom packages.
     */
    public final void refreshItems(boolean hasActiveNotifications) {
        if (NLService.notifications == null) {
            return;
        }
        // The rebuild is skipped only when the source is unchanged, NLService reports active
        // notifications and the caller passed false, so passing true always rebuilds.
        if (NLService.lastUpdateTime == lastUpdateTime && NLService.hasActiveNotifications && !hasActiveNotifications) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        lastUpdateTime = NLService.lastUpdateTime;
        itemNames = "";
        itemCount = 0;

        int visibleCount = 0;
        // insert position after the priority items
        int secondaryIndex = 0;
        // insert position after the priority and media items
        int primaryIndex = 0;
        int bottomCount = 0;

        for (int index = 0; index < NLService.notifications.size(); index++) {
            NotificationData notificationData;
            try {
                // Any exception while reading the shared list ends the scan and keeps the items
                // gathered so far.
                notificationData = (NotificationData) NLService.notifications.get(index);
            } catch (Exception e) {
                break;
            }
            if (notificationData != null) {
                boolean inPackages = d0_2.P(packages, notificationData.packageName, ";");
                boolean nullFilters;
                boolean filteredFlag;
                // With text filtering on, an item is flagged when d0_2.k returns true for any text
                // and its filter, or when d0_2.N returns true for all three filters.
                if (enableTextFilter) {
                    nullFilters = d0_2.N(titleFilter) && d0_2.N(infoTextFilter) && d0_2.N(mainTextFilter);
                    filteredFlag = d0_2.k(notificationData.title, titleFilter)
                            || d0_2.k(notificationData.infoText, infoTextFilter)
                            || d0_2.k(notificationData.text, mainTextFilter)
                            || d0_2.k(notificationData.bigText, mainTextFilter)
                            || d0_2.k(notificationData.subText, mainTextFilter)
                            || nullFilters;
                } else {
                    nullFilters = false;
                    filteredFlag = false;
                }
                // passesFilter is true when the flag differs from hideFiltered: flagged items pass
                // when hideFiltered is false, unflagged ones when it is true.
                boolean passesFilter = (!hideFiltered && filteredFlag) || (hideFiltered && !filteredFlag);
                boolean inFilteredApps = d0_2.P(AppSettings.packages, notificationData.packageName, ";");
                boolean taggedForButton;
                if (1 != 0) {
                    int buttonNumber = this.buttonId;
                    // Button 2 looks for "BUTTON2X" inside buttonTags; an item with no tags is
                    // never tagged for any button.
                    taggedForButton = !d0_2.N(notificationData.buttonTags)
                            && notificationData.buttonTags.contains("BUTTON" + buttonNumber + "X");
                } else {
                    taggedForButton = true;
                }
                // skip excluded packages and filtered texts unless the item is tagged for this button
                checkExcluded: {
                    // The item goes on to the next checks only when its package is allowed, it is
                    // not in withoutPackages, it passes the text filter, and it either has no tags
                    // or is tagged for this button. Failing any of these, the item is kept only
                    // when tagged for this button, so a tag bypasses every exclusion.
                    if (inPackages || !filterApps || d0_2.N(AppSettings.packages) || !inFilteredApps) {
                        String excluded = withoutPackages;
                        if ((excluded == null || excluded.length() == 0
                                || !d0_2.P(withoutPackages, notificationData.packageName, ";"))
                                && (!enableTextFilter || passesFilter)
                                && (taggedForButton || notificationData.buttonTags == null)) {
                            break checkExcluded;
                        }
                    }
                    if (!taggedForButton) {
                        continue;
                    }
                }
                // When packages is set and does not list this package, the item is dropped without
                // further checks.
                if (d0_2.N(packages) || inPackages) {
                    // hidden items and group summaries without children are shown only for media
                    checkVisible: {
                        // Passes when the item is important, not ongoing, ungrouped or alwaysShow,
                        // is clearable unless indelible items are hidden, and alerts audibly when
                        // silent ones are excluded. A group summary passes only with at least one
                        // child, meaning another non-summary item with the same package and group
                        // key.
                        if ((notificationData.important || !notificationData.ongoing || !notificationData.grouped || notificationData.alwaysShow)
                                && (notificationData.clearable || !hideIndelibleItems)
                                && (!withoutSilentNotifications || notificationData.alertTime != 0L && notificationData.audible)) {
                            if (!notificationData.groupSummary) {
                                break checkVisible;
                            }
                            String itemGroup = notificationData.packageName;
                            String itemKey = notificationData.key;
                            String groupKey = notificationData.groupKey;
                            int childCount;
                            // While NLService is updating, or without a group key, the child count
                            // stays 0, so such a summary is shown only if it is media.
                            if (itemGroup != null && null != NLService.notifications && !NLService.isUpdating
                                    && !d0_2.N(groupKey)) {
                                ArrayList row = NLService.notifications;
                                int count = row.size();
                                childCount = 0;
                                for (int scanIdx = 0; scanIdx < count; scanIdx++) {
                                    NotificationData scanItem = (NotificationData) row.get(scanIdx);
                                    if (scanItem != null && itemGroup.equals(scanItem.packageName) && !itemKey.equals(scanItem.key)
                                            && groupKey.equals(scanItem.groupKey) && !scanItem.groupSummary) {
                                        childCount++;
                                    }
                                }
                            } else {
                                childCount = 0;
                            }
                            if (childCount == 0) {
                                break checkVisible;
                            }
                        }
                        if (!notificationData.media) {
                            continue;
                        }
                    }
                    // The three AppSettings title filters drop matching items from the AppSettings
                    // package list, but only while this button's own text filter is off.
                    if (filterApps) {
                        boolean textFilter = enableTextFilter;
                        if (!textFilter && inFilteredApps && (!textFilter || !hideFiltered)
                                && (d0_2.k(notificationData.title, AppSettings.firstTitleFilter)
                                || d0_2.k(notificationData.title, AppSettings.secondTitleFilter)
                                || d0_2.k(notificationData.title, AppSettings.thirdTitleFilter))) {
                            continue;
                        }
                    }
                    // keys of the items removed by the close-all button; playing media stays
                    collectKey: {
                        if (!notificationData.pinned && (notificationData.clearable || notificationData.media)) {
                            boolean media = notificationData.media;
                            if (media) {
                                int playbackState = -1;
                                if (media) {
                                    // The session token sits in the notification extras under
                                    // "android.mediaSession"; without a token or a playback state
                                    // the state stays -1, so the key is added.
                                    MediaSession.Token token = (MediaSession.Token) notificationData.notification.extras.get("android.mediaSession");
                                    if (token != null) {
                                        PlaybackState state = new MediaController(this.context, token).getPlaybackState();
                                        if (null != state) {
                                            playbackState = state.getState();
                                        }
                                    }
                                }
                                if (playbackState == 3 || Build.VERSION.SDK_INT < 33) {
                                    break collectKey;
                                }
                            }
                            if (itemNames.length() > 0) {
                                itemNames += "\u2022";
                            }
                            itemNames += notificationData.key;
                        }
                    }
                    NotificationTag item = new NotificationTag();
                    item.data = notificationData;
                    // When the text filter selects an item that has no custom views, the button's
                    // tag is stored on the shared NotificationData, so later rebuilds treat it as
                    // taggedForButton and skip the exclusions: "BUTTON1X" becomes
                    // "BUTTON1X|BUTTON2X" for button 2.
                    if (enableTextFilter && passesFilter && !nullFilters
                            && notificationData.contentView == null && notificationData.bigContentView == null) {
                        String tagKey = "BUTTON" + buttonId + "X";
                        if (d0_2.N(notificationData.buttonTags) || !notificationData.buttonTags.contains(tagKey)) {
                            String existing = notificationData.buttonTags;
                            if (d0_2.N(tagKey)) {
                                tagKey = existing;
                            } else if (!d0_2.N(existing)) {
                                tagKey = existing + "|" + tagKey;
                            }
                            notificationData.buttonTags = tagKey;
                        }
                    }
                    // position is the index in NLService.notifications, not in items;
                    // noRemoteViews comes from matching the package against noRemoteViewsPackages.
                    item.position = index;
                    item.noRemoteViews = d0_2.P(noRemoteViewsPackages, item.data.packageName, ";");
                    // Priority items are inserted after earlier priority items, media after
                    // priority and earlier media, bottom items appended, and ordinary items placed
                    // before the bottom block. Ordinary A, media M, priority P, bottom B and
                    // ordinary C in that order end up as P, M, A, C, B.
                    if (d0_2.P(priorityPackages, notificationData.packageName, ";")) {
                        items.add(secondaryIndex, item);
                        ++secondaryIndex;
                        ++primaryIndex;
                    } else if (d0_2.P(bottomPackages, notificationData.packageName, ";")) {
                        items.add(item);
                        ++bottomCount;
                    } else if (!notificationData.media) {
                        items.add(items.size() - bottomCount, item);
                    } else {
                        items.add(primaryIndex, item);
                        ++primaryIndex;
                    }
                    ++visibleCount;
                    // Media and dismissed items still appear in items but are left out of
                    // itemCount.
                    if (!notificationData.dismissed && !notificationData.media) {
                        ++itemCount;
                    }
                }
            }
        }
        // Published only after the loop, so visibleItemCount keeps its previous value when an
        // early return skips the rebuild.
        visibleItemCount = visibleCount;
    }
}
