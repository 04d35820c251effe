/*
 * Runs once just before the next draw to recompute the dragged child's offset from its new layout
 * position, then restarts any running settle animation so it animates from that offset.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.meltara.notificationbutton.DragLinearLayout;

/**
 * Recomputes the dragged item's offset once before the next draw and restarts
 * a running settle animation.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final ViewTreeObserver observer;

    public final DragLinearLayout layout;

    @Override
    public final boolean onPreDraw() {
        // Removing itself first makes the listener fire only for this one draw.
        observer.removeOnPreDrawListener(this);

        DragState state = layout.dragState;
        
        int targetY = state.targetY;
        
        View child = state.view;
        
        int childTop = child.getTop();
        
        // Re-anchors the child to its target after layout moved it, e.g. target 300, new top 250
        // and extra offset 10 give offsetY 60.
        int offset = targetY - childTop;
        
        int selfOffsetY = state.extraOffsetY;
        
        int combined = offset + selfOffsetY;
        
        state.offsetY = combined;
        
        ValueAnimator selfAnimator = layout.dragState.settleAnimator;
        
        if (selfAnimator != null) {
            int logLevel = DragLinearLayout.logLevel;
            Log.d("DragLinearLayout", "Updating settle animation");

            // Listeners are removed before cancel so their cancel and end callbacks do not run
            // while the new animation is started.
            selfAnimator.removeAllListeners();
            selfAnimator.cancel();
            layout.startSettleAnimation();
        }

        // Returning true lets the pending draw go ahead.
        return true;
    }

    public PreDrawListener(final DragLinearLayout drag, final ViewTreeObserver observer) {
        this.observer = observer;
        this.layout = drag;
    }
}
