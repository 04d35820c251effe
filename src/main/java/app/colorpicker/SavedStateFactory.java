/*
 * Parcel creator shared by two saved-state classes. The kind value is fixed at construction, and
 * both createFromParcel and newArray switch on it, so one instance always builds objects and
 * arrays of the same class.
 */
package app.colorpicker;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.BundleSavedState;

/**
 * Parcelable.Creator for the preference saved states; kind picks the class: 1 SavedState,
 * 16 BundleSavedState.
 */
public final class SavedStateFactory implements Parcelable.Creator {
    public final int kind;

    public SavedStateFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (kind) {
            case 1:
                return new SavedState(source);
            // Every kind other than 1 lands here, not only 16.
            default:
                return new BundleSavedState(source);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 1:
                return new SavedState[size];
            default:
                return new BundleSavedState[size];
        }
    }
}
