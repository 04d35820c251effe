package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

/**
 * Each accessor casts its argument to Icon, so any other object throws ClassCastException.
 */
public abstract class IconAccess {
   
    public static int getIconType(Object obj) {
        return ((Icon) obj).getType();
    }

    public static int getIconResId(Object obj) {
        return ((Icon) obj).getResId();
    }

    public static String getIconResPackage(Object obj) {
        return ((Icon) obj).getResPackage();
    }

    public static Uri getIconUri(Object obj) {
        return ((Icon) obj).getUri();
    }
}
