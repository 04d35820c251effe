/*
 * Static helpers used by the app's screens and its notification service. They turn notification
 * data into display material (icons, timestamps, joined text, phone numbers), set text, colour,
 * size and visibility on views found by id, and open the app's screens and system screens through
 * intents. They also save and restore a named SharedPreferences set as a serialized map in a file
 * inside a storage-access folder. Both directions first resolve the file with
 * findOrCreateDocumentFile, and import reads through openPreferencesInput. Most methods keep no
 * state and can be called in any order; openNotificationsActivity is the only one that writes a
 * shared field.
 */
package unnamed;

import app.ui.NotificationData;
import app.ui.NotificationsDbHelper;
import app.ui.NotificationTag;
import app.ui.ActivityOptionsHelper;
import app.ui.TransparentActivity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltara.notificationbutton.MainActivity;
import com.meltara.notificationbutton.Media;
import com.meltara.notificationbutton.Notifications;
import com.meltara.notificationbutton.NotificationsHistory;
import com.meltara.notificationbutton.NotificationsService;
import com.meltara.notificationbutton.Preferences;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.SmartSelect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * Abstract and made only of static methods, so it serves as a namespace and is never instantiated.
 */
public abstract class NotificationUtils {

    /**
     * Rebuilds a MessagingStyle message from its Bundle form. A bundle without both "text" and
     * "time" gives null. Before Android P the sender is read as a plain CharSequence under
     * "sender". From P on it is read as a Person under "sender_person". A value stored with the
     * wrong type throws ClassCastException, which also yields null.
     */
    public static Notification.MessagingStyle.Message bundleToMessage(Bundle b) {
        
        Notification.MessagingStyle.Message m = null;
        
        try {
            if(b.containsKey("text") && b.containsKey("time")) {
  
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) 
                    m = new Notification.MessagingStyle.Message(b.getCharSequence("text"), b.getLong("time"), b.getCharSequence("sender"));
                else
                    m = new Notification.MessagingStyle.Message(b.getCharSequence("text"), b.getLong("time"), 
                      (android.app.Person)b.getParcelable("sender_person"));


                 // Data is attached only when both the MIME type and the content URI are present.
                 if(b.containsKey("type") && b.containsKey("uri"))
                    m.setData(b.getString("type"), b.getParcelable("uri"));
               }
            } catch(ClassCastException e){ m = null; }

        return m;   
    }

    /**
     * Picks one picture for a notification by trying sources in a fixed order until one gives a
     * bitmap. The order is a raw large-icon Bitmap, then a raw Icon, then the icon of the first
     * message sender that has one (Android P and later), then the prepared largeIcon. Any result
     * is passed through scaleBitmap at 196 pixels, so callers get a bounded size or null.
     */
    public static Bitmap getNotificationIcon(final Context context, final NotificationData d) {
        Bitmap icon = null;
        Object rawIcon = d.largeIconRaw;

        try {
            if(rawIcon instanceof Bitmap)
                icon = (Bitmap)rawIcon;

            if(icon == null && rawIcon instanceof Icon) {
                final Icon ico = (Icon)rawIcon;

                // From Android P on, only bitmap-type Icons are converted here; other Icon types
                // fall through to the later sources.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P || ico.getType() == Icon.TYPE_BITMAP)
                    icon = drawableToBitmap(ico.loadDrawable(context)); 
            }
        } catch(Exception ignore) {}
        

        if(icon == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && d.messages != null) {
            Notification.MessagingStyle.Message m;
            
            for(int i=0;i<d.messages.length;i++) {
                // Each entry is expected to be a Bundle; bundleToMessage gives null for malformed
                // ones, and those are skipped.
                m = bundleToMessage((Bundle)d.messages[i]);

                if(m != null && m.getExtras() != null) {
                    Person p = m.getSenderPerson();

                    if(p != null) {
                        Icon ico = p.getIcon();
                        
                        if(ico != null) {
                            icon = drawableToBitmap(ico.loadDrawable(context));
                            break;
                        }
                    }
                } 
            }
        }

        
        if(icon == null && d.largeIcon != null)
            icon = d.largeIcon;

        if(icon != null) {
            // With horizontal set, scaleBitmap starts width and height both at 196, so the icon
            // comes back as a 196×196 square unless that allocation fails.
            icon = scaleBitmap(icon, 196, true);
        }
        
        return icon;
    }

    /**
     * Reads an int stored as a String preference. If the stored value is not a String (getString
     * throws) or does not parse, it falls back to defValue. The final parse has no guard, so
     * defValue must itself be a valid int. For example, a stored "12" gives 12, and a stored "abc"
     * with defValue "5" gives 5.
     */
    public static long getIntPref(SharedPreferences p, String key, String defValue) {
        String v = defValue;

        try{v = p.getString(key, defValue);} catch(final Exception ignore){}

        try{return Integer.parseInt(v);} catch(final Exception ignore){}

        return Integer.parseInt(defValue);
    }

    /**
     * Gives "" instead of throwing when the resource id is missing, so callers can format and
     * concatenate the result without null checks.
     */
    public static String getStringSafe(final Context context, int id) {
        String s = "";
        
        try {
            s = context.getResources().getString(id);
        } catch(final Exception ignore){}

        return s;
    }


    /**
     * format selects the output. 0 gives a time for today, "yesterday" plus a time, or else a short
     * weekday date. 3 is the same but shows minutes-ago under an hour. 1 is a time, 2 a long date,
     * 5 the hour, 6 the minutes, and 7 a duration in seconds; 4 and any other value give "".
     */
    public static String formatTimestamp(
        final int format,
        final long t,
        final Context context,
        final String language) {
        // t is epoch milliseconds for every format except 7, where it is a duration in seconds.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(t);
        
        Calendar today = Calendar.getInstance();
        Locale loc;
        
        // A null, empty or "auto" language uses the device locale; any other value is treated as a
        // language code for the formatter.
        if(language == null || language.length() == 0 || language.compareTo("auto") == 0)
            loc = Locale.getDefault();
        else 
            loc = new Locale(language);
        
        
        // Minutes elapsed from t to now. A timestamp in the future gives zero or a negative value.
        final long timeDiff = (today.getTimeInMillis() - t)/ 1000 / 60;

        // Under an hour, format 3 returns relative text. Only a positive minute count uses the
        // counting string; 0 or negative (future) uses the other one. For example, 25 minutes ago
        // formats R.string.time1 with 25.
        if(format == 3 && timeDiff < 60)
            return String.format(getStringSafe(context, timeDiff > 0 ? R.string.time1:R.string.timeNull), timeDiff);

        SimpleDateFormat sdf = null;
        
        switch(format) {
        case 0:
        case 3:

            // The time pattern follows the device's 12/24-hour setting. For example, 14:05 shows
            // as "14:05" in 24-hour mode and "2:05 PM" otherwise.
            String amPmPattern = android.text.format.DateFormat.is24HourFormat(context) ? "H:mm" : "K:mm a";
            
            // Today and yesterday are matched by year and day of the year.
            Calendar yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            // The today and yesterday branches format with the default locale, while the fallback
            // weekday date uses loc.
            if(today.get(Calendar.YEAR) == time.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) 
                sdf = new SimpleDateFormat(amPmPattern, Locale.getDefault());
            else if (yesterday.get(Calendar.YEAR) == time.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) 
                sdf = new SimpleDateFormat("'" + getStringSafe(context, R.string.yesterday) + "' " + amPmPattern, Locale.getDefault());
            
            if(sdf == null)
               sdf = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(loc, "EE M d"), loc);
            break;
        case 1:
            sdf = new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(context) ? "H:mm" : "K:mm a", loc);
            break;
        case 6: 
            sdf = new SimpleDateFormat("mm", loc);
            break;
        case 5: 
            sdf = new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(context) ? "HH":"hh", loc);
            break;
        case 2: 
            sdf = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(loc, "EEEE MMMM d"), loc);
            break;
        case 7:
            // Duration given in seconds, formatted as [h:]mm:ss
            boolean negative = t < 0;
            // Works on the absolute value and puts the sign back at the end. For example, -125
            // gives "-2:05".
            long value = t;

            if (negative)
                value = Math.abs(value);

            // value is a long, so each division is integer division. For example, 3725 s gives
            // hours 1, minutes 2 and seconds 5, which formats as "1:02:05".
            int hours = (int)Math.floor(value / (60 * 60));
            int minutes = (int)Math.floor((value - hours * 60 * 60) / 60);
            int seconds = Math.round(value - hours * 60 * 60 - minutes * 60);
            String formatted;

            if(hours != 0) {
                formatted = String.format("%d:%02d:%02d", hours, minutes, seconds);
            } else {
                // Under an hour the minutes are space-padded to two places. The trim on return
                // removes that pad, so 125 s gives "2:05" and not " 2:05".
                formatted = String.format("%2d:%02d", minutes, seconds);
            }

            return  (negative ? "-":"") + formatted.trim();

        case 4:
            break;
        default:
            break;
        }

        if(sdf == null) return "";

        return sdf.format(time.getTime());
    }

    public static boolean isDarkMode(final Context context) {
        // Checks the night bit of uiMode. NIGHT_YES and NIGHT_NO use different bits, so a
        // night-mode-off configuration does not match.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0;
    }

    public static boolean isEmpty(String i) {
        return i == null || i.length() == 0;
    }

    /**
     * Splits s on any single character of delimiter, because delimiter is placed inside a regex
     * character class, and then looks for an exact match of k. For example, s "a,b;c" with
     * delimiter ",;" contains "b" but not "a,b". Null or empty s or k gives false.
     */
    public static boolean containsDelimitedValue(String s, String k, String delimiter) {
        if(isEmpty(s) || isEmpty(k)) return false;
        
        String[] values = s.split("[" + delimiter + "]");

        for(String value: values) {
            if(k.equals(value)) return true;
        }

        return false;
    }

    /**
     * True when the trimmed string has at least 3 characters and every character is a digit or one
     * of + space - # ( ). Letters, dots and slashes reject it. p must not be null.
     */
    public static boolean isPhoneNumber(String p) {
        
        if(p.trim().length() < 3) return false;

        for(int i=0; i < p.length(); i++) {
            char c = p.charAt(i);
            
            if(c < '0' || c > '9') {
                if(c != '+' && c != ' ' && c != '-' && c != '#' && c != '(' && c != ')')
                    return false;
            }
        }

        return true;
    }

    /**
     * Restores a preference set from a serialized map in the named file under treeUri, creating
     * the file if it does not exist. The editor is cleared first, but nothing is committed until
     * every entry has been read. If the file can't be opened or deserialized, the stored
     * preferences stay as they were.
     */
    public static void importPreferences(final Preferences preferences, String sharedPrefsName, String fileName, Uri treeUri) {
    	if(treeUri == null) return;
    	
		// The same lookup export uses, so both directions read and write the same document.
		DocumentRef file = findOrCreateDocumentFile(preferences, fileName, treeUri);
        
        InputStream is = null;
        ObjectInputStream input = null;

        if(file != null) {
            try {
                is = preferences.getContentResolver().openInputStream((Uri) file.uri);
            } catch(final FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        try {
            // Without an opened stream, constructing a FileInputStream from a null File throws.
            // The catch-all then ends the import before the preferences are touched.
            if(is == null)
            	input = openPreferencesInput(new FileInputStream((File) null));
            else
            	input = openPreferencesInput(is);
            
            SharedPreferences.Editor prefEdit = preferences.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit();
            prefEdit.clear();
            // Expects the map written by exportPreferences. Any other top-level object fails the
            // cast, and the catch-all ends the import without committing.
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            
            for (Map.Entry<String, ?> entry: entries.entrySet()) {
            	Object v = entry.getValue();
            	String key = entry.getKey();
            	
            	// Only the five scalar preference types are copied back. Null values and any other
            	// type, such as a string set, are dropped silently.
            	if (v == null)
            		continue;

            	if (v instanceof Boolean)
            		prefEdit.putBoolean(key, ((Boolean) v).booleanValue());
            	else if (v instanceof Float)
            		prefEdit.putFloat(key, ((Float) v).floatValue());
            	else if (v instanceof Integer)
            		prefEdit.putInt(key, ((Integer) v).intValue());
            	else if (v instanceof Long)
            		prefEdit.putLong(key, ((Long) v).longValue());
            	else if (v instanceof String)
            		prefEdit.putString(key, ((String) v));
            }
            
            // commit writes synchronously, so the imported values are on disk before the
            // confirmation toast appears.
            prefEdit.commit();
            
            Toast.makeText(preferences, getStringSafe(preferences, R.string.readedfrom) + " " + fileName, Toast.LENGTH_SHORT).show();
        } catch(final FileNotFoundException e) {
            e.printStackTrace();
        } catch(final IOException e) {
            e.printStackTrace();
        } catch(final ClassNotFoundException e) {
            e.printStackTrace();
        } catch(final Exception ignore) {
        } finally {
            // Closing the object stream also closes the content stream it wraps, so the raw stream
            // is closed directly only when no object stream was built.
            try {
                if(input != null)
                    input.close();
                else if(is != null)
                    is.close();
                } catch(final IOException e) {
                    e.printStackTrace();
                }
        }
    } 

    /**
     * Wraps the input in an ObjectInputStream that resolves only the listed classes: a hash map
     * and hash set, String, Boolean and the numeric box types. Any other class named in the stream
     * is rejected with InvalidClassException, an IOException, before it is loaded. Adding a new
     * preference type to export needs a matching entry here.
     */
    private static ObjectInputStream openPreferencesInput(final InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                switch(desc.getName()) {
                    case "java.util.HashMap":
                    case "java.util.HashSet":
                    case "java.lang.String":
                    case "java.lang.Boolean":
                    case "java.lang.Number":
                    case "java.lang.Float":
                    case "java.lang.Integer":
                    case "java.lang.Long":
                        return super.resolveClass(desc);
                    default:
                        throw new InvalidClassException(desc.getName(), "Unexpected class in preferences file");
                }
            }
        };
    }
    
    /**
     * Multiplies each RGB channel by scale and caps it at 255, keeping alpha unchanged. For
     * example, red 200 at scale 1.5 gives 300, which is capped to 255, and scale 0.5 turns it into
     * 100.
     */
    public static int scaleColor(int c, float scale) {
    	int a = Color.alpha(c);
        int r = Math.round(Color.red(c) * scale);
        int g = Math.round(Color.green(c) * scale);
        int b = Math.round(Color.blue(c) * scale);
        
        return Color.argb(a, Math.min(r,255), Math.min(g,255), Math.min(b,255));
	}
    
    /**
     * On Android 14 and later, the intent is first sent with options that allow a background
     * activity start. If that send throws, it falls through to a plain send. Failures of the plain
     * send are swallowed, so the caller gets no signal either way.
     */
    public static void sendPendingIntent(final PendingIntent pi) {
    	if(pi == null) return;
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
    		try {
    			ActivityOptions options = ActivityOptions.makeBasic();
    			ActivityOptionsHelper.allowBackgroundActivityStart(options);
    			pi.send(options.toBundle());
    			return;
			} catch(Exception e) {}
    	} 
   
        try{pi.send();}catch(final Exception ignore){}
    }

     /**
      * Android 13 and later require an explicit export flag when registering a receiver at
      * runtime. Here the receiver is registered as exported, so broadcasts from other apps can
      * reach it.
      */
     public static void registerReceiverCompat(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else
            context.registerReceiver(receiver, filter);    
    }

    /**
     * Adjusts a colour to read well on the current background by working in HSV. On dark
     * backgrounds the brightness is raised to at least 0.7, and hues between 220° and 270° also
     * lose 40% of their saturation. On light backgrounds the brightness is lowered to at most 0.4.
     * For example, a blue with hue 240, saturation 1 and value 0.5 becomes saturation 0.6 and
     * value 0.7 in dark mode.
     */
    public static int adjustColorBrightness(int c, boolean dark) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);

        if (dark && hsv[2] < 0.7f)
            hsv[2] = 0.7f;
        if (!dark && hsv[2] > 0.4f)
            hsv[2] = 0.4f;
        if (dark && hsv[0] > 220f && hsv[0] < 270f)
            hsv[1] *= .6; 

        return Color.HSVToColor(hsv);
    }



    /**
     * Fits a bitmap inside maxSize while keeping its aspect ratio. An image already smaller than
     * maxSize on both sides is returned unchanged. For example, 400×200 with max 196 becomes
     * 196×98, and 100×300 becomes 65×196. With horizontal set, both sides start at maxSize
     * instead, so the result is a maxSize square. If allocating the new bitmap runs out of memory,
     * the source is returned.
     */
    public static Bitmap scaleBitmap(final Bitmap src, int maxSize, boolean horizontal) {
        if(src == null) return null;
        float ratio = 1.0f;

        int width = horizontal ? maxSize:src.getWidth();
        int height = horizontal ? width:src.getHeight();
    
        // A zero dimension would make the ratio divide by zero, so such a bitmap gives null.
        if(width == 0 || height == 0) return null;

        ratio = (float)width/(float)height;

        // Exactly maxSize on a side does not pass this test, so the image is redrawn at the same
        // size into a new bitmap.
        if(width < maxSize && height < maxSize)
            return src;
        
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        
        if(width > maxSize) {
            width = maxSize;
            height = Math.round((float)width / ratio);
        }

        if(height > maxSize) {
            height = maxSize;
            width = Math.round((float)height * ratio);
        } 
        
        Bitmap newBitmap;

        try {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch(final OutOfMemoryError e){
            return src;
        }

        Canvas canvas = new Canvas(newBitmap);
        Paint p = new Paint();
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(src, srcRect, dst, p);
        
        return newBitmap;
    }
    
    /**
     * Asks listeners of this action to rebuild their buttons. Nothing is attached to the intent.
     */
    public static void sendRestartButtonsBroadcast(final Context context) {
        final Intent intent = new Intent("notificationbutton.restartbuttons");
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing for a null package, for a package with no launcher activity, or if the start
     * fails. NEW_TASK is added because the context may not be an activity.
     */
    public static void launchApp(final Context context, final String packageName) {
        if(packageName == null) return;
        
        final Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(i == null) return;
        
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch(final ActivityNotFoundException ex) {}
    }
    
	/**
	 * Serializes the whole named preference map with Java serialization into the named file under
	 * treeUri, creating it if needed. importPreferences reads the same format. A missing file is
	 * turned into FileNotFoundException so it follows the same logged path as other write errors.
	 */
	public static void exportPreferences(final Preferences preferences, String sharedPrefsName, String fileName, Uri treeUri) {
		if(treeUri == null) return;
	
		DocumentRef file = findOrCreateDocumentFile(preferences, fileName, treeUri);

		OutputStream out = null;
		if(file != null) {
			try {
				out = preferences.getContentResolver().openOutputStream((Uri) file.uri);
			} catch(final FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
  		ObjectOutputStream output = null;
  	   
  	   	try {
  	   		if(out == null)
            	throw new FileNotFoundException(fileName);
	  	   	else
	  	   		output = new ObjectOutputStream(out);
	            
  	   		// getAll gives the full key-to-value map, so every type the store holds is written,
  	   		// including types the import later skips.
  	   		output.writeObject(preferences.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getAll());
  	   		Toast.makeText(preferences, getStringSafe(preferences, R.string.saveto) + " " + fileName, Toast.LENGTH_SHORT).show();
  	   	} catch(final FileNotFoundException e) {
  	   		e.printStackTrace();
  	   	} catch(final IOException e){
  	   		e.printStackTrace();
  	   	}finally {
  	   		try {
	  	   		if(output != null) {
	  	   			// Flushing before close makes sure the buffered object data reaches the
	  	   			// content provider's stream.
	  	   			output.flush();
	  	   			output.close();
	  	   		}
	  	   	} catch(final IOException e){
	  	   		e.printStackTrace();
	  	   	}
  	   	}
  	}
    
    public static void sendBroadcastAction(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }
    
    public static void setBackgroundTint(View v, int color) {
        if(v == null) return;
        // SRC_IN paints the tint colour over the background's own shape, so the background's alpha
        // is kept and its colours are replaced.
        v.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        v.setBackgroundTintList(ColorStateList.valueOf(color));
    }
    
    /**
     * Attaches the given listeners to each child id found under v. Ids that are not found are
     * skipped, and a null listener leaves any existing one in place.
     */
    public static void setClickListeners(View v, int[] buttons, View.OnClickListener cl, View.OnLongClickListener longCl) {
        if(v == null) return;

        for(int i = 0;i < buttons.length; i++) {
            View b = v.findViewById(buttons[i]);

            if(b != null) {
                if(cl != null)
                    b.setOnClickListener(cl);
                if(longCl != null)
                    b.setOnLongClickListener(longCl);
            }
        }
    }
    
    /**
     * The content and "button number" strings are joined first, and the joined text is then used
     * as the format pattern for id. The button number therefore appears only where one of those
     * strings has a format specifier. A group of -1 labels v itself.
     */
    public static void setButtonDescription(MainActivity activity, View v, int group, int content, int id) {
        if(group != -1)
            v = v.findViewById(group);
            
        if(v != null) 
            v.setContentDescription(String.format(getStringSafe(activity, content) + " " + getStringSafe(activity, R.string.buttonnr),  id));
    }
    
    /**
     * A group of -1 means v itself must be an ImageButton, since it is cast directly. A colour of
     * 0 sets the image but leaves any tint already on the button unchanged.
     */
    public static void setImageButtonIcon(View v, int group, int resId, int color) {
        if(v == null) return;
        
        ImageButton b;
        if(group != -1) 
            b = v.findViewById(group);
        else
            b = (ImageButton)v;
        
        if(b == null) return;
        
        b.setImageResource(resId);

        if(color == 0) return;
        
        b.setImageTintMode(PorterDuff.Mode.SRC_IN);
        b.setImageTintList(ColorStateList.valueOf(color));
    }
    
    /**
     * Sets the icon, optional tint, equal padding on all sides and a square size in pixels. The
     * view must already have layout params, because they are modified in place and then set again
     * so the new size takes effect.
     */
    public static void setImageIconSized(View v, int group, int icon, int color, int padding, int sizePX) {
        if(v == null) return;
        
        ImageView b;
        if(group != -1) 
            b = v.findViewById(group);
        else
            b = (ImageView)v;
        
        if(b == null) return;
        
        b.setImageResource(icon);

        if(color != 0) {
            b.setImageTintMode(PorterDuff.Mode.SRC_IN);
            b.setImageTintList(ColorStateList.valueOf(color));
        }
        
        b.setPadding(padding, padding, padding, padding);
        
        ViewGroup.LayoutParams p = b.getLayoutParams();
        p.height = sizePX;
        p.width = sizePX;
        b.setLayoutParams(p);    
    }
    
    /**
     * Targets that are not ImageViews are ignored. With hideOnNull, a null bitmap hides the view
     * (GONE) and a non-null one shows it.
     */
    public static void setImageBitmapOn(View v, int group, Bitmap b, boolean hideOnNull) {
        if(v == null) return;
    
        if(group != -1) {
            v = v.findViewById(group);
        }
      
        if(v == null) return;
        
        if(v instanceof ImageView) {
            ((ImageView)v).setImageBitmap(b);
            
           if(hideOnNull)
                v.setVisibility(b == null ? View.GONE:View.VISIBLE);
        }
    }
    
    /**
     * Creates the channel only if no channel has this id yet, with vibration, sound and lights all
     * turned off. An existing channel is left untouched, so its settings stay as they are.
     */
    public static void ensureNotificationChannel(NotificationsService service, NotificationManager nManager, String channelId, int titleId, int importance) {
        NotificationChannel existing = nManager.getNotificationChannel(channelId);

        if(existing == null) {
            NotificationChannel channel = new NotificationChannel(channelId, NotificationUtils.getStringSafe(service, titleId), importance);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.enableLights(false);
            nManager.createNotificationChannel(channel);
        }
    }
    
    /**
     * Finds a direct child of the tree folder whose display name equals fileName, or creates one
     * if none matches. It lists the children's document ids, then queries each child's display
     * name one query at a time, and returns the first match in cursor order. If listing fails, the
     * list is empty and a new document is created. Creation failures give null, but a URI with no
     * document id throws IllegalArgumentException.
     */
    public static DocumentRef findOrCreateDocumentFile(final Context context, String fileName, Uri treeUri) {
    	DocumentRef document = null;
    	if(treeUri == null) return document;
    	
		// A tree URI gives the id of the picked folder; a plain document URI gives its own id.
		// Either way it is rebuilt as a document URI under the tree so child queries are allowed.
		String documentId = DocumentsContract.isTreeUri(treeUri) ? DocumentsContract.getTreeDocumentId(treeUri) : DocumentsContract.getDocumentId(treeUri);
		if(documentId == null) {
			throw new IllegalArgumentException("Could not get document ID from Uri: " + treeUri);
		}
		Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);

		if (documentUri == null)
			throw new NullPointerException("Failed to build documentUri from a tree: " + treeUri);

    	final ContentResolver resolver = context.getContentResolver();
    	
        // Find the URI to the target file in the given folder.
        final ArrayList<Uri> files = new ArrayList<Uri>();
		final Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(documentUri, DocumentsContract.getDocumentId(documentUri));
		Cursor cursor = null;
		try {
			// Only the id column is requested. A null cursor fails on moveToNext, and the catch
			// below treats that like any failed query.
			cursor = resolver.query(childrenUri, new String[] {
				    DocumentsContract.Document.COLUMN_DOCUMENT_ID }, null, null, null);
				while (cursor.moveToNext()) {
				  final String childId = cursor.getString(0);
				  final Uri childUri = DocumentsContract.buildDocumentUriUsingTree(documentUri, childId);
				  files.add(childUri);
				}
		} catch (final Exception e) {
		  Log.w("DocumentFile", "Failed query: " + e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (final RuntimeException e) {
					// Runtime errors during close are rethrown, while checked ones are ignored.
					throw e;
				} catch (final Exception ignore) {}
			}
		}
        
        
        final Uri[] fileUris = files.toArray(new Uri[0]);
        final DocumentRef[] documents = new DocumentRef[fileUris.length];

        for (int i = 0; i < fileUris.length; i++) {
        	// Every child gets the same byte argument; the name lookup below reads this wrapper's
        	// context and uri back.
        	documents[i] = new DocumentRef(context, fileUris[i], (byte) 9);
        }

        for (final DocumentRef file : documents) {
        	// Look up the display name of the document
        	String name = null;
        	Cursor nameCursor = null;
        	try {
        		nameCursor = ((Context) file.context).getContentResolver().query((Uri) file.uri, new String[] {
        			    DocumentsContract.Document.COLUMN_DISPLAY_NAME }, null, null, null);
        		if (nameCursor.moveToFirst() && !nameCursor.isNull(0))
        			name = nameCursor.getString(0);
        	} catch (final Exception e) {
        		Log.w("DocumentFile", "Failed query: " + e);
        	} finally {
        		if (nameCursor != null) {
        			try {
        				nameCursor.close();
        			} catch (final RuntimeException e) {
        				throw e;
        			} catch (final Exception ignore) {}
        		}
        	}

        	// fileName must not be null. A child whose name can't be read has name null and never
        	// matches.
        	if(fileName.equals(name)) {
        		document = file;
        		break;
        	}
		}
            
        if(document == null) {
        	Uri created = null;
        	try {
        		// The new document gets the MIME type "text/bak" and the display name fileName.
        		// The provider may adjust the name, for example by adding an extension.
        		created = DocumentsContract.createDocument(context.getContentResolver(), documentUri, "text/bak", fileName);
        	} catch(final Exception e) {
        		created = null;
        	}
        	if(created!=null) 
        		document = new DocumentRef(context, created, (byte) 9);
        }
        
        return document;
    }
    
    
    public static void setTextOrGone(View v, int group, String text) {
        setTextOrVisibility(v, group, text, View.GONE);
    }
    
    /**
     * Joins s onto currentText, adding the separator only when currentText is non-empty. For
     * example, ("a", "b", ", ") gives "a, b", and (null, "b", ", ") gives "b". A null s returns
     * currentText as it was, which can be null.
     */
    public static String appendWithSeparator(String currentText, String s, String separator) {
        if(s == null) return currentText;
        if(currentText == null) currentText = "";
        
        return new StringBuilder(currentText).append(isEmpty(currentText) ? "" : separator).append(s).toString();
    }
    
    /**
     * Non-empty text is set and shown. Null or empty text applies textVisibility and leaves the
     * old text in the view. Views that are not TextViews are left alone.
     */
    public static void setTextOrVisibility(View v, int group, String text, int textVisibility) {
        if(v == null) return;
        
        if(group != -1) 
            v = v.findViewById(group);
        if(v == null) return;
            
        if(v instanceof TextView) {
            if(text != null && text.length() > 0) {
                ((TextView)v).setText(text);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(textVisibility);
            }
        }
    }
    
    /**
     * An empty text returns value unchanged, and an empty value returns text alone. Otherwise the
     * result is value, then the separator, then text. For example, ("a", "b", " - ") gives "a -
     * b".
     */
    public static String concatWithSeparatorSafe(String value, String text, String separator) {
        if(isEmpty(text))
            return value;
        if(isEmpty(value))
            return text;
        if(value == null)
            return separator + text; 

        return new StringBuilder(value).append(separator).append(text).toString();
    }

    /**
     * Hides the view when the text is null or empty or equal to previousText, and returns false.
     * Otherwise it sets the text, makes the view visible and returns true. The second visibility
     * call makes the target visible even when it is not a TextView, which setTextOrGone would
     * skip.
     */
    public static boolean showTextIfChanged(View v, int group, String text, String previousText) {
        if(text == null || text.length() == 0 || (previousText != null && previousText.equals(text))) {
            setVisibilityById(v, group, null, View.GONE);
            return false;
        }
        setTextOrGone(v, group, text);
        setVisibilityById(v, group, null, View.VISIBLE);
        return true;
    }
    
    /**
     * Joins with ", " and skips empty parts. For example, ("a", "b") gives "a, b", and (null, "b")
     * gives "b".
     */
    public static String appendSequence(String appendTo, CharSequence s) {
        if(s == null || s.length() == 0) return appendTo;
        
        if(isEmpty(appendTo)) return s.toString();
        
        return new StringBuilder(appendTo).append(", ").append(s).toString();
    }
    
    /**
     * A group of -1 means v itself must be a TextView, since it is cast directly.
     */
    public static void setTextColorById(final View v, int group, int color) {
        if(v == null) return;
        
        TextView t;
        if(group == -1)
            t = (TextView)v;
        else
            t = v.findViewById(group);
        
        if(t != null)
        	t.setTextColor(color);
    }
    
    /**
     * Joins two parts on separate lines and skips an empty part. For example, ("Title", "") gives
     * "Title", and ("Title", "Body") gives "Title\nBody".
     */
    public static String joinWithNewline(String combined, String addition) {
        if(isEmpty(addition)) return combined;
        if(isEmpty(combined)) return addition;
        
        return combined + "\n" + addition;
    }
    
    /**
     * Applies one colour to each id in group, through setTextColorById's lookup rules.
     */
    public static void setTextColors(View v, int[] group, int color) {
        for(int t : group) {
            setTextColorById(v, t, color);
        }
    }
    
    public static String joinWithSeparator(String combined, String addition, String separator) {
        if(isEmpty(addition)) return combined;
        if(isEmpty(combined)) return addition;
        
        return new StringBuilder(combined).append(separator).append(addition).toString();
    }
    
    /**
     * Every element must be non-null.
     */
    public static void setAllTextColors(TextView[] textViews, int color) {
	   for (TextView textView : textViews) {
		   textView.setTextColor(color);
	   }
	}
    
    /**
     * value holds notification keys separated by the bullet character (U+2022). One cancel command
     * is broadcast for each key. For example, "k1•k2" sends two broadcasts, one with KEY "k1" and
     * one with KEY "k2".
     */
    public static void cancelNotifications(Context context, String value) {
        if(!isEmpty(value)) {
            for(String key : value.split("[\u2022]")) {
                final Intent cancelIntent = new Intent("com.meltara.notificationbutton.NOTIFICATION_LISTENER");
                cancelIntent.putExtra("command", "com.meltara.notificationbutton.cancelnotification");
                cancelIntent.putExtra("KEY", key);
                context.sendBroadcast(cancelIntent);
            }
        }
    }
    
    /**
     * Uses TextView.setTextSize(float), so size is in scaled pixels (sp).
     */
    public static void setTextSizeById(View v, int group, float size) {
        if(v == null) return;
        
        TextView t;
        if(group == -1) 
           t = (TextView)v;
        else
           t = v.findViewById(group);
        
        if(t != null)
            t.setTextSize(size);
    }
    
    /**
     * Case-insensitive test for whether text contains any of the "|"-separated search terms. Each
     * term is trimmed, and empty terms are skipped. For example, "Hello World" with " foo | WORLD
     * " matches on "world".
     */
    public static boolean containsAnyKeyword(String text, String searchTerms) {
        if(isEmpty(text) || isEmpty(searchTerms)) return false;
        
        final String[] searchList = searchTerms.toLowerCase().split("[|]");
        
        for(final String searchItem : searchList) {
            final String search = searchItem.trim();
            
            if(!isEmpty(search) && (text.toLowerCase().contains(search)))
                return true;
        }
        
        return false;
    }
    
    public static void setTextSizes(View v, int[] group, float size) {
        for(int t : group) {
            setTextSizeById(v, t, size);
        }
    }

    /**
     * Builds "#AARRGGBB" with lowercase hex and two digits per channel. For example, opaque
     * 0x0A0B0C gives "#ff0a0b0c", while the zero-padding keeps it from becoming "#ffabc".
     */
    public static String colorToHex(int itemColor) {
        String alpha = Integer.toHexString(Color.alpha(itemColor));
        String red = Integer.toHexString(Color.red(itemColor));
        String green = Integer.toHexString(Color.green(itemColor));
        String blue = Integer.toHexString(Color.blue(itemColor));

        if(alpha.length() == 1)
            alpha = "0" + alpha;
        if(red.length() == 1)
            red = "0" + red;
        if(green.length() == 1)
            green = "0" + green;
        if(blue.length() == 1)
            blue = "0" + blue;

        return "#" + alpha + red + green + blue;
    }
    
    public static void setAllTextSizes(TextView[] textViews, float size) {
	   for (TextView textView : textViews) {
	        if(textView != null)
	           textView.setTextSize(size);
	   }
	}
    
    /**
     * Converts using densityDpi / 160, and uses a factor of 1 when there are no metrics or the
     * density is 0. For example, at 480 dpi, 16 dp gives 48 px.
     */
    public static int dpToPx(Context c, int dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        
        if(displayMetrics == null) return dp;
        
        float d = displayMetrics.densityDpi / 160f;
        
        return Math.round(dp * (d == 0 ? 1f : d));
    }

    /**
     * Like showTextIfChanged, but it does not set VISIBLE itself; showing is left to
     * setTextOrGone, which acts only on TextViews.
     */
    public static boolean setTextIfChanged(View v, int group, String text, String previousText) {
        if(text == null || text.length() == 0 || (previousText != null && previousText.equals(text))) {
            setVisibilityById(v, group, null, View.GONE);
            return false;
        }
        setTextOrGone(v, group, text);
        return true;
    }
    
    /**
     * Draws text with an outline into an offscreen bitmap 16 px smaller than the canvas, then
     * places it at an offset of (8, 8). The text coordinates are shifted by -8 to cancel that
     * offset. A canvas of 16 px or less on a side makes the allocation throw, and nothing is
     * drawn. The caller's paint ends up with FILL style, no xfermode, white colour and the stroke
     * width still set.
     */
    public static void drawOutlinedText(Canvas c, Paint paint, String text, float x, float y, int color, float stroke, int strokeColor) {
        Bitmap bm;

        try {
            bm = Bitmap.createBitmap(c.getWidth() - 16,c.getHeight() - 16, Bitmap.Config.ARGB_8888);
        } catch(Exception e) {
            return;
        }

        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.TRANSPARENT);

        if(stroke > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(strokeColor);
            canvas.drawText(text, x - 8, y - 8, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        // Erases the glyph interior from the stroke pass so that only the outline is left around
        // the fill drawn next.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(Color.BLACK);
        canvas.drawText(text, x - 8, y - 8, paint);

        paint.setXfermode(null);
        paint.setColor(color);
        canvas.drawText(text, x - 8, y - 8, paint);
        paint.setColor(Color.WHITE);

        c.drawBitmap(bm, (c.getWidth() - bm.getWidth())/2, (c.getWidth() - bm.getWidth())/2, paint);
    }
    
    /**
     * A non-null groups array takes priority: each id found under v gets the visibility, and group
     * is ignored. Otherwise the single group is used, or v itself when group is -1.
     */
    public static void setVisibilityById(View v, int group, int[] groups, int textVisibility) {
        if(v == null) return;
        
        if(groups != null) {
            for(int group2 : groups) {
                View v2 = v.findViewById(group2);
                if(v2 != null)
                    v2.setVisibility(textVisibility);
            }
        } else {
            if(group != -1) {
                v = v.findViewById(group);
            }
      
            if(v == null) return;
            
            v.setVisibility(textVisibility);
        }
    }
    
    /**
     * A BitmapDrawable hands back its own bitmap, and no new one is created. Other drawables are
     * drawn into a new ARGB bitmap at their intrinsic size. A zero intrinsic width or height gives
     * null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable == null)
            return null;

        if(drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if(width == 0 || height == 0) return null;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
    
    /**
     * Every element must be non-null.
     */
    public static void setAllVisibility(View[] buttons, int visibility) {
        for(View b : buttons) {
            b.setVisibility(visibility);
        }
    }
    
    /**
     * Formats for the device's country. When the platform formatter gives null, numbers of 9 or
     * more phone-like characters are split into groups of three counted from the right. Any
     * exception returns the input as it was.
     */
    public static String formatPhoneNumber(String number) {
        try {
            String resultString = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());

            if(resultString == null && number.length() >= 9 && isPhoneNumber(number)) {
                resultString = "";

                // Group digits in threes from the end
                for(int i=0,l=number.length();i<l;i++) {
                    resultString = number.charAt(l-1-i) + resultString;
                    // True when i+1 is a multiple of 3, so a space goes before every third
                    // character from the end. For example, "1234567890" becomes "1 234 567 890".
                    // Spaces and punctuation already in the input count as characters.
                    if((i + 1) / 3f == (i + 1) / 3 && i > 0)
                        resultString = " " + resultString;
                }
            }

            if(resultString != null) {
                number = resultString;
            }
        } catch(Exception e) {}

        return number;
    }
    
    public static void openMainActivity(Context context, boolean openPreferences) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag is passed under the "BUY" extra for MainActivity to read.
        intent.putExtra("BUY", openPreferences);
        try{context.startActivity(intent);} catch(final ActivityNotFoundException e){}
    }
    
  public static Notification.Action getNotificationAction(NotificationData data, int index) {
	  // Returns null when there are no actions or the index is past the end.
	  if(data.actions == null || data.actions.length < index + 1)
		  return null;
	  return data.actions[index];
	}
  
    public static void openMediaSession(Context context, MediaSession.Token token) {
        if(token == null) return;

        Intent i = new Intent(context, Media.class);
        // The session token travels as an extra so the Media screen can attach to that session.
        i.putExtra("android.mediaSession", token);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try{context.startActivity(i);} catch(final ActivityNotFoundException e){}
    }

    /**
     * Scales value by 1 - alpha/255. For example, value 200 with alpha 51 gives 0.8 × 200 = 160;
     * alpha 255 gives 0 and alpha 0 keeps the value.
     */
    public static int fadeValue(int value, int alpha) {
        float alphaPartial = 1f-((float)alpha / 255f);
        
        return Math.round(alphaPartial * (float)value);
    }
    
    public static void openNotificationsActivity(Context context, boolean finish, int buttonId) {
        // Button id 5000 opens the system power-usage screen and sets the shared
        // Notifications.foreground flag, instead of opening the notification list.
        if(buttonId == 5000) {
            Notifications.foreground = true;
            Intent i = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{context.startActivity(i);} catch(final Exception ex){}
            return;
        }

        Intent intent = new Intent(context, Notifications.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("BUTTONID", buttonId);
        
        // The FINISH extra is added only when requested, so the receiver must treat its absence as
        // false.
        if(finish)
            intent.putExtra("FINISH", true);
        
        try{context.startActivity(intent);} catch(final ActivityNotFoundException ex){}
    }

    /**
     * Returns null for an unknown package, any lookup error, or running out of memory while
     * loading the icon.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        
        try {
            final ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            
            if(info != null) {
                try {
                    return pm.getApplicationIcon(info);
                } catch (final OutOfMemoryError ignore) {}
            }
        } catch (final Exception ignore) {}

        return null;
    }

    public static void openHistoryActivity(Context context, int buttonId) {
        final Intent i = new Intent(context, NotificationsHistory.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("BUTTONID", buttonId);
        try{context.startActivity(i);} catch(final ActivityNotFoundException e){}
    }

    /**
     * Picks entry i from a ";"-separated colour list. Any index past the list, or an entry
     * Color.parseColor can't read, ends in the catch and gives opaque grey. A null list also gives
     * grey. For example, ("#FF0000;#00FF00", 1) gives green.
     */
    public static int getColorFromList(int i, String iconColor) {
        if(iconColor == null) return 0xFF808080;
        String[] colorList = iconColor.split("[;]");
        
        if(i < iconColor.length()) {
            try { 
                return Color.parseColor(colorList[i]);
            } catch(Exception e) {
                return 0xFF808080;
            }
        }
        return 0xFF808080;
    }
    
    public static void requestOverlayPermission(Activity activity) {
        // The package URI sends the user straight to this app's overlay-permission setting.
        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        // The result comes back to the activity's onActivityResult under this request code.
        try {activity.startActivityForResult(intent, 5469);} catch(final ActivityNotFoundException ignore) {}
    }

    /**
     * Scaling to one pixel with filtering blends the image into a single colour. The result is
     * forced opaque, and a null bitmap gives the default grey (100, 100, 100).
     */
    public static int getAverageColor(Bitmap b) {
        int averageColor = Color.rgb(100, 100, 100);

        if(b != null) b = Bitmap.createScaledBitmap(b, 1, 1, true);
        if(b != null) averageColor = b.getPixel(0, 0);

        return averageColor | 0xFF000000;
    }
    
   public static void openPreferencesActivity(Context context, int buttonId) {
        final Intent i = new Intent(context, Preferences.class);
        // REORDER_TO_FRONT brings an existing Preferences screen to the front instead of stacking
        // a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("BUTTONID", buttonId);
        try{context.startActivity(i);} catch(final ActivityNotFoundException e){}
    }

    /**
     * Scales the colour's existing alpha by 1 - alpha/255 and keeps the RGB unchanged. For
     * example, an opaque colour with alpha 51 gets alpha round(0.8 × 255) = 204 (0xCC).
     */
    public static int setColorAlpha(int color, int alpha) {
        final float alphaPartial = 1f-((float)alpha / 255f);

        int originalAlpha = (color & 0xFF000000) >>> 24;
        originalAlpha = Math.round(alphaPartial * (float)originalAlpha);
        return (color & 0x00FFFFFF) | (originalAlpha << 24);
    }

    /**
     * An explicit text wins. Otherwise the text is built from the title, then bigText or text,
     * then subText and infoText, one per line. When text does not start with bigText, bigText is
     * used, and text is added again at the end unless bigText starts with it.
     */
    public static void startSmartSelect(final TransparentActivity activity, NotificationTag copy, String text) {
        // A null copy is allowed only when text is given, because the build below reads copy.data.
        if(copy == null && text == null) return;

        final Intent intent = new Intent(activity, SmartSelect.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        if(text == null) {
            NotificationData d = copy.data;
            text = d.title;
            boolean repeatText = false;
            String selection = d.bigText;

            if(d.text != null) {
                // For example, with text "Hi" and bigText "Hi there", bigText is chosen and text
                // is not repeated, because bigText already starts with it. The result is the
                // title, then "Hi there".
                if(d.bigText != null && !d.text.startsWith(d.bigText)) {
                    selection = d.bigText;
                    repeatText = !d.bigText.startsWith(d.text);
                } else {
                    selection = d.text;
                }
            }

            text = NotificationUtils.joinWithNewline(text, selection);
            text = NotificationUtils.joinWithNewline(text, copy.data.subText);
            text = NotificationUtils.joinWithNewline(text, copy.data.infoText);
            
            if(repeatText)
                text = NotificationUtils.joinWithNewline(text, copy.data.text);
        }
        
        intent.putExtra("text", text);
        
        try{activity.startActivity(intent);} catch(final ActivityNotFoundException e){}
    }
    
    /**
     * A missing column gives 0 instead of throwing. The same holds for the long variant, and the
     * string variant gives "".
     */
    public static int getIntColumn(Cursor c, String col) {
        final int i = c.getColumnIndex(col);
        
        if(i >= 0) 
            return c.getInt(i);
        
        return 0;
    }
    
    /**
     * Opens the database on each call, runs a single parameterized UPDATE and closes it again.
     * Rows are matched by key and exact date; if none match, nothing changes.
     */
    public static void updateNotificationLongData(int value, long date, final Context context, String key) {
        final NotificationsDbHelper mDbHelper = new NotificationsDbHelper(context);
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.execSQL("UPDATE notifications SET longdata1=? WHERE textdata1=? AND date=?",
                   new Object[] { value, key, date });
        db.close();
    }

    public static long getLongColumn(Cursor c, String col) {
        final int i = c.getColumnIndex(col);
        
        if(i >= 0) 
            return c.getLong(i);
        
        return 0;
    }

    public static String getStringColumn(Cursor c, String col) {
        final int i = c.getColumnIndex(col);
        
        if(i >= 0) 
            return c.getString(i);
        
        return "";
    }
    
    /**
     * Reads entry i of a ";"-separated list as an int. A null list, an index past the list, or a
     * non-numeric entry gives 0. For example, ("3;7", 1) gives 7.
     */
    public static int getIntFromList(int i, final String value) {
        int v = 0;
        String[] values;
        
        if(value == null) return v;
        
        values = value.split("[;]");
        
        if(i < value.length()) {
            try { 
                v = Integer.parseInt(values[i]);
            } catch(final Exception ignore){}
        }
        
        return v;
    }
    
    /**
     * Adds each string as an action; keys must not be null.
     */
    public static IntentFilter createIntentFilter(final String[] keys) {
        final IntentFilter f = new IntentFilter();
        
        for(final String key: keys) {
            f.addAction(key);
        }
        
        return f;
    }
    
    /**
     * Returns null for an empty s or one equal to from, and s otherwise. For example, ("A", "A")
     * gives null, and ("A", "B") gives "A".
     */
    public static String nullIfEmptyOrEqual(String s, String from) {
        return s == null || s.length() == 0 || (from != null && from.equals(s)) ? null:s;
    }
    
    /**
     * Returns the trimmed text of the first key whose extra is non-null. A value that trims to ""
     * still wins over later keys. If no key has a value, the result is "" when allowEmpty is set
     * and null otherwise.
     */
    public static String getNotificationText(final Notification n, final String[] keys, boolean allowEmpty) {
    	String text = null;
    	
    	for(String key:keys) {
	        Object textObject = n.extras.getCharSequence(key);
	       
	        if(textObject != null)
	            text = textObject.toString();
	        else 
	            text = null;
	        
	        if(text != null) {
	            text = text.trim();
	            break;
	        }
    	}
    	
        if(text == null && allowEmpty) text = ""; 
        
        return text;
    }
}
