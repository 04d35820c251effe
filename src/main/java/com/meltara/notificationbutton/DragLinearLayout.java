/*
 * Reorders rows through two touch paths: onInterceptTouchEvent takes a gesture away from a child
 * once a detected row's finger passes the touch slop, while onTouchEvent starts at once on a down
 * that reaches the layout itself. Both call startDrag, then updateDrag for each move, then
 * settleDraggedView on release. DragState holds the drag data shared with the listener classes
 * built here: dragging marks a detected row, autoScrolling a started drag, and a non-null
 * settleAnimator a release still animating. A neighbour can only be swapped when childAnimators
 * has an entry at its index. dispatchDraw paints the row's snapshot over the children, shifted by
 * scrollOffset.
 */
package com.meltara.notificationbutton;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ui.AnimatorHolder;
import app.ui.DragAnimationUpdateListener;
import app.ui.DragAnimatorListener;
import app.ui.DragPreDrawListener;
import app.ui.DragState;
import app.ui.ScrollRunnable;
import app.ui.SettleOnPreDrawListener;

/**
 * A vertical LinearLayout whose rows can be reordered by dragging. A DragTouchListener on a row's
 * handle starts the detection; once the finger moves past the touch slop, the row's snapshot
 * follows it, neighbours swap places as it passes their middle, and on release it settles into its
 * new slot. Each swap is reported to the OnViewSwapListener.
 */
public class DragLinearLayout extends LinearLayout {

    /** Told of each swap of the dragged row with a neighbour, before the views move. */
    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    /** Rows closer than this to an edge of the scroll view scroll it while dragged. */
    private static final int SCROLL_AREA_DP = 48;
    /** Largest scroll step per update, in pixels. */
    private static final float MAX_SCROLL_SPEED = 16f;

    /**
     * Shared with the pre-draw, animator and scroll listeners created below, which all receive
     * this layout.
     */
    public final DragState dragState;
    /** One holder per draggable row, keyed by its child index: the row's running swap animator. */
    public final SparseArray childAnimators = new SparseArray();
    /**
     * When null, scrollContainer does nothing and the drag never scrolls.
     */
    public ScrollView scrollView;
    /**
     * Held from startDrag until settling ends; null when the layout had no transition to remove.
     */
    public LayoutTransition savedTransition;
    /** The distance that a swap animation crosses in its nominal 150 ms. */
    public final int referenceDistance;
    /**
     * When null, swaps still happen but go unreported.
     */
    public OnViewSwapListener swapListener;

    private final int touchSlop;
    private final int scrollAreaHeight;
    /**
     * Y of the down event in this layout's coordinates, the zero point of every drag offset; -1
     * while no touch is tracked.
     */
    private int downY = -1;
    /**
     * Only this pointer drives the drag, so a second finger neither moves the row nor ends it.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * The last posted scroll step, kept so the next update can remove it before posting another.
     */
    private ScrollRunnable scrollRunnable;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.dragState = new DragState(this);
        float density = getResources().getDisplayMetrics().density;
        // 20 dp rounded to the nearest pixel: at density 2.0 this is 20 * 2 + 0.5 = 40.5,
        // truncated to 40.
        this.referenceDistance = (int) (20 * density + 0.5f);
        // At density 3.0, 48 dp gives 144.5, truncated to 144 pixels of edge zone.
        this.scrollAreaHeight = (int) (SCROLL_AREA_DP * density + 0.5f);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContainerScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        this.swapListener = listener;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // The holders are keyed by child index, so they are dropped together with the children
        // those indexes named.
        this.childAnimators.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touch listener on a handle has already marked the row as detected.
                this.downY = (int) event.getY(0);
                this.activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Before a row is detected, or with no tracked pointer, moves pass through to the
                // children untouched.
                if (!this.dragState.dragging || this.activePointerId == MotionEvent.INVALID_POINTER_ID)
                    break;
                int index = event.findPointerIndex(this.activePointerId);
                // The slop applies in both directions; a pointer index below 0 means the tracked
                // pointer is absent from this event.
                if (index >= 0 && Math.abs(event.getY(index) - this.downY) > this.touchSlop) {
                    startDrag();
                    // Returning true takes the rest of the gesture from the child, which receives
                    // ACTION_CANCEL, and later events go to onTouchEvent.
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_POINTER_UP:
                // Only the lifting of the tracked pointer ends the gesture; any other finger
                // lifting is ignored.
                if (event.getPointerId(event.getActionIndex()) != this.activePointerId)
                    break;
                // the active pointer went up: as a cancel
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release seen here ends a detection that never became a drag, so the row is
                // undetected unless a settle from an earlier drag still owns the state.
                onTouchEnd();
                if (this.dragState.dragging && this.dragState.settleAnimator == null)
                    this.dragState.reset();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DragState s = this.dragState;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The layout claims a down only for a detected row with no settle running;
                // returning false lets the gesture go elsewhere.
                if (!s.dragging || s.settleAnimator != null)
                    return false;
                this.downY = (int) event.getY(0);
                this.activePointerId = event.getPointerId(0);
                // No slop check here: with the down already delivered to the layout, the drag
                // starts immediately.
                startDrag();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Moves count only after startDrag has set autoScrolling.
                if (!s.autoScrolling || this.activePointerId == MotionEvent.INVALID_POINTER_ID)
                    break;
                int index = event.findPointerIndex(this.activePointerId);
                if (index < 0)
                    break;
                // The offset is relative to the down point: down at y 300 and now at 340 moves the
                // row 40 px down.
                updateDrag((int) event.getY(index) - this.downY);
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerId(event.getActionIndex()) != this.activePointerId)
                    break;
                // the active pointer went up: as a cancel
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onTouchEnd();
                // A started drag animates into its slot, a detected but unstarted row is reset,
                // and the event is consumed in every case.
                if (s.autoScrolling)
                    settleDraggedView();
                else if (s.dragging)
                    s.reset();
                return true;
            default:
                break;
        }
        return false;
    }

    private void onTouchEnd() {
        // Restores the no-touch markers that the move branches check before using the pointer.
        this.downY = -1;
        this.activePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    /** The detected row becomes the dragged one: it is hidden and its snapshot is drawn instead. */
    private void startDrag() {
        // A layout transition fights the drag animation; it comes back when the row has settled.
        this.savedTransition = getLayoutTransition();
        if (this.savedTransition != null)
            setLayoutTransition(null);
        // INVISIBLE keeps the row's space in the layout while dispatchDraw paints dragDrawable in
        // its place.
        this.dragState.draggedView.setVisibility(View.INVISIBLE);
        this.dragState.autoScrolling = true;
        // Stops ancestors such as the scroll view from intercepting the moves that follow.
        requestDisallowInterceptTouchEvent(true);
    }

    /** Moves the dragged row to offset pixels from where it started, swapping it past neighbours. */
    public void updateDrag(int offset) {
        DragState s = this.dragState;
        s.scrollOffset = offset;
        // Gap between where the snapshot is drawn and the row's current top: draggedTop 100, row
        // now at 160 after a swap, offset 80 gives 100 - 160 + 80 = 20.
        s.translationY = s.draggedTop - s.draggedView.getTop() + offset;
        invalidate();

        // The snapshot's top in this layout's coordinates, used both for edge scrolling and for
        // the swap tests.
        int currentTop = s.draggedTop + offset;
        scrollContainer(currentTop);

        int belowPosition = s.draggedIndex + 1;
        int abovePosition = s.draggedIndex - 1;
        View belowView = childAnimators.get(belowPosition) != null ? getChildAt(belowPosition) : null;
        View aboveView = childAnimators.get(abovePosition) != null ? getChildAt(abovePosition) : null;
        // A swap down needs the snapshot's bottom past the middle of the row below: a row at top
        // 200 and height 60 needs a bottom above 230. A swap up needs the top above the middle of
        // the row above.
        boolean isBelow = belowView != null && currentTop + s.draggedHeight > belowView.getTop() + belowView.getHeight() / 2;
        boolean isAbove = aboveView != null && currentTop < aboveView.getTop() + aboveView.getHeight() / 2;
        if (!isBelow && !isAbove)
            return;

        View switchView = isBelow ? belowView : aboveView;
        int originalPosition = s.draggedIndex;
        int switchPosition = isBelow ? belowPosition : abovePosition;
        ValueAnimator running = ((AnimatorHolder) childAnimators.get(switchPosition)).animator;
        // A swap animation still running on the neighbour is ended so its getY is final before it
        // is read as the start point.
        if (running != null)
            running.end();
        // Read before the reorder, so SettleOnPreDrawListener can move the neighbour from where it
        // was drawn to its new slot.
        float switchViewStartY = switchView.getY();
        if (this.swapListener != null)
            this.swapListener.onSwap(s.draggedView, originalPosition, switchView, switchPosition);

        if (isBelow) {
            // Swapping down from 2 to 3: removing index 2 shifts the row below to 2, which is
            // switchPosition - 1; the two are then added back in exchanged order.
            removeViewAt(originalPosition);
            removeViewAt(switchPosition - 1);
            addView(belowView, originalPosition);
            addView(s.draggedView, switchPosition);
        } else {
            // Swapping up from 3 to 2: removing index 2 shifts the dragged row to 2, which is
            // originalPosition - 1, before both are added back exchanged.
            removeViewAt(switchPosition);
            removeViewAt(originalPosition - 1);
            addView(s.draggedView, switchPosition);
            addView(aboveView, originalPosition);
        }
        s.draggedIndex = switchPosition;

        // New positions are only known after the next layout, so the follow-up work waits for the
        // first pre-draw of each moved view.
        ViewTreeObserver dragObserver = s.draggedView.getViewTreeObserver();
        dragObserver.addOnPreDrawListener(new DragPreDrawListener(this, dragObserver));
        ViewTreeObserver switchObserver = switchView.getViewTreeObserver();
        switchObserver.addOnPreDrawListener(new SettleOnPreDrawListener(this, switchObserver, switchView, switchViewStartY, originalPosition));
    }

    /** Scrolls the container while the dragged row is near one of its edges. */
    private void scrollContainer(int currentTop) {
        ScrollView container = this.scrollView;
        if (container == null)
            return;
        int startScrollY = container.getScrollY();
        // Distance of the row's top from the scroll view's visible top: layout top 0, scroll 500
        // and row top 520 give 20, inside the upper zone.
        int absTop = getTop() - startScrollY + currentTop;
        int height = container.getHeight();
        int delta;
        // The step grows towards the edge: with a 144 px zone and absTop 72, smootherStep gives
        // 0.5 and the step is -8 px, while at the edge itself it is -16.
        if (absTop < this.scrollAreaHeight)
            delta = (int) (-MAX_SCROLL_SPEED * smootherStep(this.scrollAreaHeight, 0, absTop));
        else if (absTop > height - this.scrollAreaHeight)
            delta = (int) (MAX_SCROLL_SPEED * smootherStep(height - this.scrollAreaHeight, height, absTop));
        else
            delta = 0;
        // Each update replaces the pending step, so at most one ScrollRunnable is queued; it is
        // posted even when delta is 0.
        container.removeCallbacks(this.scrollRunnable);
        container.smoothScrollBy(0, delta);
        this.scrollRunnable = new ScrollRunnable(this, startScrollY, delta);
        container.post(this.scrollRunnable);
    }

    /** 0 at edge0, 1 at edge1, with a smooth start and end. */
    private static float smootherStep(float edge0, float edge1, float x) {
        // The ratio is clamped to 0..1 even when edge0 is larger than edge1, as in the upper zone,
        // then fed to 6t^5 - 15t^4 + 10t^3.
        x = Math.max(0f, Math.min((x - edge0) / (edge1 - edge0), 1f));
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    /** Animates the released row from where it is drawn into its slot. */
    public void settleDraggedView() {
        DragState s = this.dragState;
        // Duration scales so that referenceDistance takes 150 ms, bounded to 150..300: with a 40
        // px reference, a 100 px gap gives 375, cut to 300, and a 20 px gap gives 75, raised to
        // 150.
        long duration = Math.min(300L, Math.max(150L, (long) (Math.abs(s.translationY) * 150f / this.referenceDistance)));
        // Ending at scrollOffset - translationY brings the gap computed in updateDrag to zero, so
        // the snapshot lands on the row's slot.
        s.settleAnimator = ValueAnimator.ofFloat(s.scrollOffset, s.scrollOffset - s.translationY).setDuration(duration);
        s.settleAnimator.addUpdateListener(new DragAnimationUpdateListener(this));
        s.settleAnimator.addListener(new DragAnimatorListener(this));
        // While settleAnimator is non-null, the touch handlers refuse a new drag and dispatchDraw
        // keeps painting the snapshot.
        s.settleAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the snapshot lies on top, and only while a drag runs or
        // settles with a snapshot present.
        super.dispatchDraw(canvas);
        DragState s = this.dragState;
        if (s.dragging && (s.autoScrolling || s.settleAnimator != null) && s.dragDrawable != null) {
            canvas.save();
            // The canvas shift by the finger offset moves the snapshot without changing its
            // bounds.
            canvas.translate(0, s.scrollOffset);
            s.dragDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
