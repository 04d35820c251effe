/*
 * Long-click handler whose kind picks the behavior: kind 0 leaves the event unconsumed, and any
 * other kind opens the view's context menu and consumes it.
 */
package app.colorpicker;

import android.view.View;

public final class LongClickMenuListener implements View.OnLongClickListener {
   public final int kind;

   public LongClickMenuListener(final int kind) {
      this.kind=kind;
   }

   @Override
   public final boolean onLongClick(final View view) {
      switch (kind) {
         case 0:
            return false;

         default:
            view.showContextMenu();
            return true;
      }
   }
}
