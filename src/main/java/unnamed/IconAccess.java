/*
 * Static accessors that cast an untyped object to android.graphics.drawable.Icon and read its
 * type, resource id, resource package or URI; any other object throws ClassCastException.
 */
package unnamed;

import android.graphics.drawable.Icon;
import android.net.Uri;

public abstract class IconAccess {
   
    public static int getIconType(Object icon) {
        return ((Icon) icon).getType();
    }

    public static int getIconResId(Object icon) {
        return ((Icon) icon).getResId();
    }

    public static String getIconResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }

    public static Uri getIconUri(Object icon) {
        return ((Icon) icon).getUri();
    }
}
