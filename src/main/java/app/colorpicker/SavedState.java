/*
 * Preference saved state that carries one extra Bundle: writeToParcel appends it after the
 * parent's data, and the Parcel constructor reads it back in that same order.
 */
package app.colorpicker;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public final class SavedState extends Preference.BaseSavedState {
   public Bundle state;
   public static final Parcelable.Creator<SavedState> CREATOR=new SavedStateFactory(1);

   @Override
   public final void writeToParcel(final Parcel out, final int flags) {
      super.writeToParcel(out,flags);
      out.writeBundle(state);
   }

   public SavedState(final Parcel source) {
      super(source);
      state = source.readBundle(getClass().getClassLoader());
   }

   /**
    * Leaves state null until a caller assigns it.
    */
   public SavedState(final Parcelable superState) {
      super(superState);
   }
}
