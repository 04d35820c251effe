/*
 * Builds an unchecked exception whose message ends with the parcel's current read position and
 * total size, so the failing header can be located in the data.
 */
package safeparcel;

import android.os.Parcel;

/**
 * Thrown by the length-prefixed parcel readers in AppSettings when a field or object header does
 * not fit the parcel.
 */
public class ParcelParseException extends RuntimeException {
    public ParcelParseException(String message, Parcel parcel) {
        super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
    }
}
