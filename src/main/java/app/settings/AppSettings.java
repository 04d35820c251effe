/*
 * Holds the app's settings as static fields shared across the process and moves them to and from
 * the private "preferences-main" SharedPreferences. loadPreferences fills the fields and sets
 * prefsLoaded, and savePreferences writes a subset back only after that. Overlay position keys
 * carry a suffix from getOrientationSuffix. initialize starts a billing connection once per
 * process. The parcel readers share one layout: a field header has an id in its low 16 bits and a
 * size in its high 16 bits or in a following int, read by readSize, and readHeader opens an object
 * and returns its end for checkEnd; the remaining helpers format strings and check index bounds.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.widget.Toast;

import app.billing.PurchaseCallbackHolder;
import androidx.annotation.NonNull;

import unnamed.BillingClient;

import unnamed.BillingClientBuilder;
import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsService;
import com.meltara.notificationbutton.R;

import safeparcel.ParcelParseException;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AppSettings {
    //region Preferences
    public static String buttons = "0";
    public static boolean showNotification, hideOverlayButtons;
    public static int notificationVersion, mainButtonSize, mainButtonOrientation, mainButtonAttachment, mainButtonBorderSize,
            shadowSize;
    public static boolean enableShadow;
    public static boolean useBackground;
    public static String backgroundColors;
    public static String packages, titleFilter, infoFilter, textFilter;
    /**
     * topOffset and leftOffset are loaded and saved under orientation-suffixed keys, so portrait
     * and landscape keep separate positions.
     */
    public static int topOffset, leftOffset, zoomLevel;
    public static boolean useCarMode, slideOut, disableCollapseGesture, hideInFullscreen;
    /** With onlyinportrait the overlay stays hidden in landscape. */
    public static boolean onlyInPortrait;
    /**
     * Cached PackageManager feature lookups; null until isGoogleDevice first runs.
     */
    public static Boolean isWatch, hasGoogleFeature;
    //endregion
    //region Play Support
    public static boolean servicesStarted;
    public static Context appContext;
    //endregion
    public static boolean prefsLoaded;
    public static Boolean cachedFeature;
    public static Boolean cachedOption;
    public static Boolean cachedState;
    public static boolean checkedFlag;
    public static boolean activeFlag;
    public static String language;
    public static boolean extraOption, enableBatteryState;
    public static String batteryBackgroundColors, batteryNumberColors;
    /**
     * Stored under key "fvt"; initialize resets a positive value to 0 and saves it.
     */
    public static long firstRunTime;
    /** Set only by a purchase that the billing client reports; the stand-in never does. */
    public static boolean fullVersion, fullVersionActive, billingAvailable;

    // Bytes 0x80..0xBF are UTF-8 continuation bytes
    public static boolean isNotTrailingByte(byte b) {
        // Java bytes are signed, so 0x80..0xBF read as -128..-65; e.g. 0xC3 is -61 and returns
        // true, 0xA9 is -87 and returns false.
        return b > -65;
    }


    /**
     * Each '|'-separated piece of search that containsDelimitedValue does not find among the
     * ';'-delimited entries of value is appended with a '|' separator; pieces already found are
     * skipped.
     */
    public static String mergeSplitEntries(@NonNull String value, @NonNull String search) {
        // An empty search leaves value untouched.
        if (NotificationUtils.isEmpty(search))
            return value;

        // The character class makes '|' literal; a bare "|" regex matches the empty string and
        // would split between every character.
        for (String splitElement : search.split("[|]"))
            if (!NotificationUtils.containsDelimitedValue(value, splitElement, ";"))
                value = NotificationUtils.appendWithSeparator(value, splitElement, "|");

        return value;
    }

    @SuppressWarnings("deprecation")
    public static void applyLanguage(ContextWrapper context) {
        // Обновление интерфейса
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        android.content.res.Configuration conf = new android.content.res.Configuration();
        // Any value other than "auto" is used as a language code; language must be set first
        // (loadPreferences defaults it to "auto"), or compareTo throws NullPointerException.
        if (language.compareTo("auto") == 0)
            conf.locale = Locale.getDefault();
        else
            conf.locale = new Locale(language);
        resources.updateConfiguration(conf, dm);
    }

    public static void initialize(Context context) {
        // Later calls return here, because servicesStarted is set before the connection starts.
        if (servicesStarted)
            return;

        // Orientation -1 keeps savePreferences away from position keys, and it writes nothing at
        // all unless preferences were loaded.
        if (firstRunTime > 0) {
            firstRunTime = 0;
            savePreferences(context, -1);
        }
        BillingClientBuilder listener = new BillingClientBuilder(context);
        PurchaseCallbackHolder holder = new PurchaseCallbackHolder(15, context);
        if (context == null)
            throw new IllegalArgumentException("Please provide a valid Context.");
        BillingClient installer = listener.build();
        servicesStarted = true;
        // The client is stored on the holder before that holder is passed to startConnection.
        holder.billingClient = installer;
        installer.startConnection(holder);
    }

    /**
     * Reads a field whose header is already read. Size 0 means null and nothing is consumed;
     * otherwise the creator reads, and the position is set to start + size, e.g. start 100, size
     * 12 lands on 112 even if the creator read fewer bytes.
     */
    public static Parcelable readParcelable(Parcel parcel, int containerSize, Parcelable.Creator creator) {
        int size = readSize(parcel, containerSize);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            Parcelable p = (Parcelable) creator.createFromParcel(parcel);
            parcel.setDataPosition(start + size);
            return p;
        }
    }

    /**
     * Same size-then-seek pattern as readParcelable, for a String.
     */
    public static String readString(Parcel parcel, int containerSize) {
        int size = readSize(parcel, containerSize);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            String s = parcel.readString();
            parcel.setDataPosition(start + size);
            return s;
        }
    }

    /**
     * Same pattern for a typed array; a zero size gives null, not an empty array.
     */
    public static Object[] readTypedArray(Parcel parcel, int containerSize, Parcelable.Creator cre) {
        int size = readSize(parcel, containerSize);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        } else {
            Object[] ts = parcel.createTypedArray(cre);
            parcel.setDataPosition(start + size);
            return ts;
        }
    }

    /**
     * end is a value such as readHeader returns; stopping short of it or passing it both throw
     * ParcelParseException.
     */
    public static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParcelParseException("Overread allowed size end=" + end, parcel);
        }
    }

    /**
     * Returns either an empty string "" (the default orientation) or the string
     * "-landscape" (for the alternative orientation) depending on the current screen orientation.
     */

    public static String getOrientationSuffix(int orientation) {
        // -1 means unknown: the service's last screen size decides, e.g. 2400x1080 gives
        // "-landscape"; with no size yet or a taller screen it falls through to "", since -1 is
        // not ORIENTATION_LANDSCAPE.
        Point screenSize = NotificationsService.screenSize;
        if (orientation == -1 && screenSize != null && screenSize.x > screenSize.y)
            return "-landscape";
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "-landscape" : "";
    }

    public static boolean isGoogleDevice(Context context) {
        PackageManager pm = context.getPackageManager();
        // Both lookups are cached in static Booleans, so each feature is queried only once per
        // process.
        if (isWatch == null)
            isWatch = pm.hasSystemFeature("android.hardware.type.watch");
        isWatch.booleanValue();

        if (hasGoogleFeature == null)
            hasGoogleFeature = context.getPackageManager().hasSystemFeature("cn.google");
        // True only when the feature is present and the SDK is R (30) or newer.
        return hasGoogleFeature && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static String formatMessage(String template, Object... args) {
        // The caller's array is modified in place: each entry becomes its string form, "null" for
        // null.
        for (int i = 0; i < args.length; ++i)
            args[i] = (args[i] == null) ?
                    "null" :
                    lenientToString(args[i]);
        StringBuilder builder = new StringBuilder(template.length() + (16 * args.length));
        int templateStart = 0;
        int i = 0;
        // Each %s in turn takes the next argument until either runs out; e.g. ("a %s b %s", 1)
        // gives "a 1 b %s", and ("x %s", 1, 2) gives "x 1 [2]".
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder.append(template, templateStart, placeholderStart);
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        builder.append(template, templateStart, template.length());

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [");
            builder.append(args[i++]);
            while (i < args.length) {
                builder.append(", ");
                builder.append(args[i++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    /**
     * A throwing toString is logged at WARNING and replaced by text naming the class, identity
     * hash and exception class, so formatting itself never fails here.
     */
    private static String lenientToString(@NonNull Object o) {
        try {
            return o.toString();
        } catch (Exception e) {
            // Default toString() behavior - see Object.toString()
            String objectToString =
                    o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
            Logger.getLogger("com.google.common.base.Strings")
                    .log(Level.WARNING, "Exception during lenientFormat for " + objectToString, e);
            return "<" + objectToString + " threw " + e.getClass().getName() + ">";
        }
    }

    /**
     * Alternates characters starting with a; a must be as long as b or one longer, e.g. ("ace",
     * "bd") gives "abcde", while ("ab", "abcd") throws.
     */
    public static String interleave(String a, String b) {

        if (a.length() - b.length() < 0 || a.length() - b.length() > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }

        StringBuilder sb = new StringBuilder(a.length() + b.length());

        for (int i = 0; i < a.length(); i++) {
            sb.append(a.charAt(i));

            if (b.length() > i) {
                sb.append(b.charAt(i));
            }
        }

        return sb.toString();
    }

    /**
     * Booleans occupy a 4-byte int and any non-zero value reads as true; i is the field header
     * handed to enforceSize.
     */
    @SuppressWarnings("SameParameterValue")
    public static boolean readBoolean(Parcel parcel, int i) {
        enforceSize(parcel, i, 4);
        return parcel.readInt() != 0;
    }

    /**
     * containerSize is the field header; a size other than 4 throws before the value is read.
     */
    public static int readInt(Parcel parcel, int containerSize) {
        enforceSize(parcel, containerSize, 4);
        return parcel.readInt();
    }

    public static void loadPreferences(ContextWrapper context, int orientation) {
        // orientationSuffix picks the per-orientation keys used for offsets and size below.
        SharedPreferences preferences = context.getSharedPreferences("preferences-main", Context.MODE_PRIVATE);
        int nightMode = context.getResources().getConfiguration().uiMode;
        String orientationSuffix = getOrientationSuffix(orientation);

        language = preferences.getString("language", "auto");
        preferences.getBoolean("firstrun", true);
        NotificationsService.restoreEnabled = preferences.getBoolean("isminimized", false);

        firstRunTime = preferences.getLong("fvt", 0);

        NLService.carModeSet = preferences.getStringSet("carmodehf", null);
        useCarMode = preferences.getBoolean("usecarmode", false);
        zoomLevel = preferences.getInt("zoomlevel", 130);

        showNotification = preferences.getBoolean("shownotification", false);
        hideOverlayButtons = preferences.getBoolean("hideoverlaybuttons", false);
        notificationVersion = preferences.getInt("notificationversion", 0);

        // Main button settings
        enableShadow = preferences.getBoolean("enableshadow", true);
        shadowSize = preferences.getInt("shadowsize", 1);

        preferences.getBoolean("minimize", false);

        useBackground = preferences.getBoolean("usebackground", true);
        // When the key is absent, the colors default to a string resource read through
        // NotificationUtils.
        backgroundColors = preferences.getString("backgroundcolors", NotificationUtils.getStringSafe(context, R.string.backgroundcolors));

        mainButtonSize = preferences.getInt("mainbuttonsize", 35);
        // Orientation and attachment are stored as strings (savePreferences writes them with
        // Long.toString); getString throws ClassCastException if the key holds another type, which
        // the catch absorbs, keeping "1".
        String mainButtonOrientationText = "1";
        try {
            mainButtonOrientationText = preferences.getString("mainbuttonorientation", "1");
        } catch (Exception ignored) {
        }

        // A non-numeric string such as "abc" fails to parse and falls back to 1.
        try {
            mainButtonOrientation = Integer.parseInt(mainButtonOrientationText);
        } catch (Exception pe) {
            mainButtonOrientation = Integer.parseInt("1");
        }

        // Same string-then-parse fallback as orientation, defaulting to 0.
        String mainButtonAttachmentText = "0";
        try {
            mainButtonAttachmentText = preferences.getString("mainbuttonattachment", "0");
        } catch (Exception ignored) {
        }

        try {
            mainButtonAttachment = Integer.parseInt(mainButtonAttachmentText);
        } catch (Exception pe) {
            mainButtonAttachment = Integer.parseInt("0");
        }

        mainButtonBorderSize = preferences.getInt("mainbuttonbordersize", 10);

        // Notification buttons
        buttons = preferences.getString("buttons", "0");
        // An empty stored value is treated as the default "0".
        if (NotificationUtils.isEmpty(buttons))
            buttons = "0";

        // Keys gain the suffix, e.g. "topoffset-landscape", with defaults 20 and 128 when that
        // orientation was never saved.
        topOffset = preferences.getInt("topoffset" + orientationSuffix, 20);
        leftOffset = preferences.getInt("leftoffset" + orientationSuffix, 128);

        preferences.getBoolean("showtime", true);

        enableBatteryState = preferences.getBoolean("enablebatterystate", true);
        batteryBackgroundColors = preferences.getString("batterybackgroundcolors", NotificationUtils.getStringSafe(context, R.string.batterybackgroundcolorsvalues));
        batteryNumberColors = preferences.getString("batterynumbercolors", NotificationUtils.getStringSafe(context, R.string.batterynumbercolorsvalues));

        packages = preferences.getString("packages", null);
        titleFilter = preferences.getString("titlefilter", null);
        infoFilter = preferences.getString("infofilter", null);
        textFilter = preferences.getString("textfilter", null);
        slideOut = preferences.getBoolean("slideout", true);
        disableCollapseGesture = preferences.getBoolean("disablecollapsegesture", true);

        useCarMode = preferences.getBoolean("usecarmode", false);
        zoomLevel = preferences.getInt("zoomlevel", 130);

        hideInFullscreen = preferences.getBoolean("hideinfullscreen", true);

        if (false) {
            zoomLevel = 130;
            mainButtonBorderSize = 10;
        } else {
            int notificationHeight = preferences.getInt("height" + orientationSuffix, 50);
            int notificationWidth = preferences.getInt("width" + orientationSuffix, 80);
            onlyInPortrait = preferences.getBoolean("onlyinportrait", false);
        }
        // Set last; savePreferences returns early until this is true, so static defaults never
        // overwrite stored values before a load.
        prefsLoaded = true;
    }

    // The size is in the upper 16 bits of the header, unless they are all set; then it follows as an int
    public static int readSize(Parcel parcel, int containerSize) {
        // -65536 is 0xFFFF0000: header 0x000C0002 gives size 12, while 0xFFFF0002 takes the size
        // from the following int, which this call consumes.
        if ((containerSize & ~0xffff) != -65536) {
            return (containerSize >> 16) & 0xffff;
        } else {
            return parcel.readInt();
        }
    }

    public static void startNotificationService(Context context) {
        // Returns if the service reports it is already running; a failed start shows a short toast
        // instead of throwing.
        if (NotificationsService.serviceRunning) {
            return;
        }
        try {
            context.startForegroundService(new Intent(context, NotificationsService.class));
        } catch (Exception e) {
            Toast.makeText(context, "Error start of service!!!", Toast.LENGTH_SHORT).show();
        }
    }

    //region Preferences

    @SuppressLint("ApplySharedPref")
    public static void savePreferences(Context context, int orientation) {
        if (!prefsLoaded)
            return;

        SharedPreferences preferences = context.getSharedPreferences("preferences-main", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Every save marks the first run as done.
        editor.putBoolean("firstrun", false);
        editor.putLong("fvt", firstRunTime);

        // A null packages or titleFilter removes that key, as putString with null does in
        // SharedPreferences.
        editor.putString("packages", packages);
        editor.putString("titlefilter", titleFilter);
        editor.putString("buttons", buttons);

        // Zero is not written, leaving any stored version in place.
        if (notificationVersion != 0)
            editor.putInt("notificationversion", notificationVersion);
        if (NLService.carModeSet != null)
            editor.putStringSet("carmodehf", NLService.carModeSet);
        // Orientation -1 skips the position keys and the button orientation and attachment; both
        // numbers are saved as strings to match how loadPreferences reads them.
        if (orientation != -1) {
            String suffix = getOrientationSuffix(orientation);
            editor.putInt("topoffset" + suffix, topOffset);
            editor.putInt("leftoffset" + suffix, leftOffset);

            editor.putString("mainbuttonorientation", Long.toString(mainButtonOrientation));
            editor.putString("mainbuttonattachment", Long.toString(mainButtonAttachment));
        }

        // commit writes synchronously, which the lint suppression on this method allows.
        editor.commit();
    }

    //endregion

    // Skip unused fields by tag
    public static void skipField(Parcel parcel, int header) {
        // readSize consumes the extended size int when present, so startPos is already past it and
        // the jump lands on the next field header.
        int size = readSize(parcel, header);
        int startPos = parcel.dataPosition();
        parcel.setDataPosition(startPos + size);
    }

    // Start reading tagged object
    public static int readHeader(Parcel parcel) {
        // Only the low 16 bits are compared with the expected id; end = start + size must not wrap
        // below start or pass dataSize.
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        int headerId = 0xffff & header;
        if (headerId != 20293) {
            throw new ParcelParseException(
                    "Expected object header. Got 0x" + Integer.toHexString(header),
                    parcel);
        } else {
            int end = start + size;
            if (end < start || end > parcel.dataSize()) {
                throw new ParcelParseException(
                        "Size read is invalid start=" + start + " end=" + end, parcel);
            }
            return end;
        }
    }

    // Scrambles the bits of a hash code
    public static int smear(int hashCode) {
        // Multiply, rotate left by 15, multiply again; int overflow wraps, which is part of the
        // mixing.
        int n = -862048943 * hashCode;
        return 461845907 * Integer.rotateLeft(n, 15);
    }

    /**
     * Valid element indices run 0..size-1; e.g. with size 3, index 3 fails here but passes
     * checkIndex.
     */
    public static void checkElementIndex(int index, int size) {

        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(badElementIndex("index", index, size));
        }
    }

    /**
     * Position check: index may equal size.
     */
    public static void checkIndex(int index, int size) {
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException(describePositionError(index, size, "index"));
    }

    /**
     * A negative index is reported even if size is also negative; otherwise a negative size throws
     * IllegalArgumentException instead of returning a message.
     */
    private static String badElementIndex(String desc, int index, int size) {
        if (index < 0) {
            return String.format("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else {
            return String.format("%s (%s) must be less than size (%s)", desc, index, size);
        }
    }

    // Check the size field to ensure it's the primitive size
    public static void enforceSize(Parcel parcel, int parsedData, int primitiveSize) {
        // E.g. a boolean field whose header says size 8 is rejected before any value is read.
        int size = readSize(parcel, parsedData);
        if (size != primitiveSize) {
            throw new ParcelParseException("Expected size " + primitiveSize + " got " + size + " (0x" + Integer.toHexString(size) + ")", parcel);
        }
    }

    public static void checkRange(int start, int end, int size) {
        // start must lie in 0..size and end in start..size; the message names the first bad bound,
        // e.g. start 4, end 2, size 10 gives "end index (2) must not be less than start index
        // (4)".
        if (start < 0 || end < start || end > size) {
            throw new IndexOutOfBoundsException((start < 0 || start > size) ? describePositionError(start, size, "start index") : (end < 0 || end > size) ? describePositionError(end, size, "end index")
                    : String.format("end index (%s) must not be less than start index (%s)", end, start));
        }
    }

    /**
     * Used for position bounds, where index == size is allowed.
     */
    public static String describePositionError(int index, int size, String desc) {
        if (index < 0) {
            return String.format("%s (%s) must not be negative", desc, index);
        } else if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        } else {
            return String.format("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
    }
}
