/*
 * Turns pinch gestures into a zoom level for a ScalableLinearLayout. Each step multiplies the
 * stored scale by the detector's factor and clamps the result to the range 0.5 to 5.0.
 */
package app.ui;

import android.view.ScaleGestureDetector;

import com.meltara.notificationbutton.NotificationsListView;
import com.meltara.notificationbutton.ScalableLinearLayout;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ScalableLinearLayout layout;

    public ScaleListener(ScalableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        ScalableLinearLayout layout = this.layout;
        float oldScale = layout.scale;
        layout.scale *= detector.getScaleFactor();
        // Clamping after the multiply keeps the scale in range; for example, 4.0 times 1.5 gives
        // 6.0, which is stored as 5.0.
        layout.scale = Math.max(0.5f, Math.min(layout.scale, 5.0f));
        NotificationsListView listView = layout.listView;
        if (listView != null) {
            float currentScale = layout.scale;
            // The list is told only when clamping left a real change, so pinching at a limit does
            // no work.
            if (oldScale != currentScale) {
                listView.setScaleFactor(currentScale);
            }
        }
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }
}
