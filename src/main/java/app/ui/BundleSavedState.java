/*
 * Saved preference state that carries an extra Bundle alongside the base state written by
 * Preference.BaseSavedState.
 */
package app.ui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import app.colorpicker.SavedStateFactory;

public final class BundleSavedState extends Preference.BaseSavedState {
    public Bundle bundle;

        public static final Parcelable.Creator<BundleSavedState> CREATOR = new SavedStateFactory(16);
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The bundle is written after the base state, so anything reading this parcel must
            // read the base state first.
            dest.writeBundle(bundle);
        }

        public BundleSavedState(Parcel source) {
            super(source);
        }
}
