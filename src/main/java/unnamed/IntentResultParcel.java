/*
 * Parcelable that holds a status code, a version code and an Intent. ParcelWriter writes them as
 * numbered fields inside a framed record. CREATOR is a ParcelableCreator built with selector 8.
 */
package unnamed;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class IntentResultParcel extends ParcelBase {
    
    public static final Parcelable.Creator<IntentResultParcel> CREATOR = new ParcelableCreator((byte) 8);
   
    public final int statusCode;
    public final int versionCode;
    public final Intent intent;

    public IntentResultParcel(int statusCode, int versionCode, Intent intent) {
        this.statusCode = statusCode;
        this.versionCode = versionCode;
        this.intent = intent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // endHeader needs the position that beginHeader returns to close the record. Fields 1 and
        // 2 get a 4-byte header for one writeInt each, and field 3 nests the intent.
        int headerPosition = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeFieldHeader(dest, 1, 4);
        dest.writeInt(statusCode);
        ParcelWriter.writeFieldHeader(dest, 2, 4);
        dest.writeInt(versionCode);
        ParcelWriter.writeParcelable(dest, 3, intent, flags);
        ParcelWriter.endHeader(dest, headerPosition);
    }
}
