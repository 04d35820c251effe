/*
 * Parcelable that holds a version code, a v2 and a ue. ParcelWriter writes them as numbered fields
 * inside a framed record. CREATOR is a ParcelableCreator built with selector 11.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ResolutionParcel extends ParcelBase{

   public final v2 connectionResult;
   public final int versionCode;
   public final ue resolution;

    public ResolutionParcel(int mainVersionCode, v2 connectionResult, ue resolution) {
        versionCode = mainVersionCode;
        this.connectionResult = connectionResult;
        this.resolution = resolution;
    }

    public static final Parcelable.Creator<ResolutionParcel> CREATOR = new ParcelableCreator((byte) 11);
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field 1 is the version int with a 4-byte header. Fields 2 and 3 nest the two parcelables
        // with the caller's flags, and endHeader closes the record at the saved position.
        int headerPosition = ParcelWriter.beginHeader(dest, 20293);
        ParcelWriter.writeFieldHeader(dest, 1, 4);
        dest.writeInt(versionCode);
        ParcelWriter.writeParcelable(dest, 2, connectionResult, flags);
        ParcelWriter.writeParcelable(dest, 3, resolution, flags);
        ParcelWriter.endHeader(dest, headerPosition);
    }
}
