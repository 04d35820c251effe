/*
 * Starts a drag when a finger goes down on one child of a DragLinearLayout. On ACTION_DOWN, unless
 * a drag is already running, it ends any settle animation for that child and snapshots the child
 * into a bitmap drawable placed at the child's bounds. It then fills the shared DragState with the
 * child's index, top and height and marks dragging as started. The touch is never consumed, so the
 * event keeps going to other handlers.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.meltara.notificationbutton.DragLinearLayout;

/**
 * Handles the start of dragging.
 */
public final class DragTouchListener implements View.OnTouchListener {
    public final DragLinearLayout dragLayout;
    public final View child;

    public DragTouchListener(DragLinearLayout dragLayout, View child) {
        this.dragLayout = dragLayout;
        this.child = child;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            final DragState dragState = dragLayout.dragState;
            if (dragState.dragging) {
                // There is already a view under dragging, wait until it is released
                return false;
            }

            // User may grab the item that is being settled, in which case we cancel the animation
            final int oldPosition = dragLayout.indexOfChild(child);
            // childAnimators is indexed by child position, so the lookup uses the child's current
            // index. Ending the animator jumps the child to its final animated value before its
            // top and bitmap are captured below.
            final AnimatorHolder holder = ((AnimatorHolder) (dragLayout.childAnimators.get(oldPosition)));
            final ValueAnimator settleAnimator = holder.animator;
            if (settleAnimator != null) {
                settleAnimator.end();
            }

            final View view = child;
            dragState.draggedView = view;
            // Saved so DragState.reset can put the visibility back when the drag ends.
            dragState.draggedVisibility = view.getVisibility();

            final DragLinearLayout layout = dragState.dragLayout;
            final int top = view.getTop();
            final int left = view.getLeft();
            Canvas canvas;
            // Snapshot the size of the child. Example: a child at left 0, top 120, 400 by 80 px
            // gets bounds Rect(0, 120, 400, 200), so the drawable covers the child in the layout's
            // coordinates.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            view.draw(canvas);
            final BitmapDrawable dragDrawable = new BitmapDrawable(layout.getResources(), bitmap);
            dragDrawable.setBounds(new Rect(left, top, left + view.getWidth(), top + view.getHeight()));
            dragState.dragDrawable = dragDrawable;

            dragState.draggedIndex = oldPosition;
            dragState.draggedTop = child.getTop();
            dragState.draggedHeight = child.getHeight();

            dragState.scrollOffset = 0;
            dragState.translationY = 0;
            dragState.settleAnimator = null;
            dragState.dragging = true;
            // Keeps the enclosing scroll view from taking over the gesture as a scroll while the
            // drag runs.
            if (dragLayout.scrollView != null) {
                dragLayout.scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }

        // Returns false on every action, including ACTION_DOWN, so this listener never consumes
        // the touch.
        return false;
    }
}
