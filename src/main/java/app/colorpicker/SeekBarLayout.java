/*
 * Wrapper layout that forwards max, progress and listener calls to an inner SeekBar kept in public
 * fields, next to two step buttons and a label. The constructor creates none of these views, so
 * seekBar and labelView must be assigned before any setter or getProgress is called. The max and
 * progress fields cache the last values set through this class.
 */
package app.colorpicker;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarLayout extends LinearLayout {
   public boolean hasTouchscreen;
   public int max;
   public int unit;
   public int progress;
   public SeekBar seekBar;
   public ImageButton decreaseButton;
   public ImageButton increaseButton;
   public TextView labelView;

   public SeekBarLayout(final Context context) {
      super(context);
   }

   /**
    * Reads the live SeekBar value rather than the cached progress field, so drags and button steps
    * are included.
    */
   public final int getProgress() {
      return seekBar.getProgress();
   }

   @Override
   public final void setId(final int value) {
      super.setId(value);
   }

   public final void setMax(final int value) {
      max=value;
      seekBar.setMax(value);
   }

   public final void setOnProgressChangeListener(final SeekBar.OnSeekBarChangeListener value) {
   }

   public final void setOnSeekBarChangeListener(final SeekBar.OnSeekBarChangeListener listener) {
      seekBar.setOnSeekBarChangeListener(listener);
   }

   public final void setProgress(final int value) {
      progress=value;
      seekBar.setProgress(value);
   }

   /**
    * Both setText overloads make the label visible first; this one takes a string resource id.
    */
   public final void setText(final int value) {
      labelView.setVisibility(View.VISIBLE);
      labelView.setText(value);
   }

   public final void setText(final String value) {
      labelView.setVisibility(View.VISIBLE);
      labelView.setText(value);
   }
}
