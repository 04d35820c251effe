/*
 * Holds a name and a version and writes them to a Parcel. The version is longVersion unless that
 * is -1, in which case intVersion is used; equals, hashCode and toString all go through this
 * effective version. The no-argument constructor gives a fixed name with effective version 1.
 */
package telemetry;

import android.os.Parcel;
import android.os.Parcelable;

import app.colorpicker.SavedStateFactory;

import com.google.android.gms.internal.play_billing.d0_2;

import parcel.ParcelableBase;

import java.util.Arrays;

public final class ClientInfo extends ParcelableBase {

    public static final Parcelable.Creator<ClientInfo> CREATOR = new SavedStateFactory(5);
    public final String name;
    public final long longVersion;
    public final int intVersion;

    public ClientInfo(String name, int intVersion, long longVersion) {
        this.name = name;
        this.intVersion = intVersion;
        this.longVersion = longVersion;
    }

    public ClientInfo() {
        this.name = "CLIENT_TELEMETRY";
        this.longVersion = 1L;
        this.intVersion = -1;
    }

    public final long getVersion() {
        long v = longVersion;
        // Example: intVersion 5 with longVersion -1 gives 5, so it equals an object with the same
        // name and longVersion 5.
        return v == -1L ? intVersion : v;
    }

    @Override
    public final boolean equals(Object obj) {

        if ((obj instanceof ClientInfo)) {
            ClientInfo feature = (ClientInfo) obj;
            // Names match when both are null or equal; either mismatch in name or effective
            // version makes the objects unequal.
            if (((name == null || !name.equals(feature.name)) && (name != null || feature.name != null))
                    || getVersion() != feature.getVersion())
                return false;
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {

        // Hashes the same name and effective version that equals compares, so equal objects hash
        // alike.
        return Arrays.hashCode(new Object[]{name, getVersion()});
    }

    @Override
    public final String toString() {
        androidx.activity.f_2 toStringHelper = new androidx.activity.f_2(this);
        toStringHelper.c(name, "name");
        toStringHelper.c(getVersion(), "version");
        return toStringHelper.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Writes the name, then the raw intVersion, then the effective version rather than
        // longVersion itself, between the start and end calls.
        int start = d0_2.F0(parcel, 20293);
        d0_2.D0(parcel, 1, name);
        d0_2.M0(parcel, 2, 4);
        parcel.writeInt(intVersion);
        long version = getVersion();
        d0_2.M0(parcel, 3, 8);
        parcel.writeLong(version);
        d0_2.L0(parcel, start);
    }
}
