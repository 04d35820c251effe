package app.ui;

import com.meltara.notificationbutton.DragLinearLayout;

/**
 * Checks the scroll progress and updates the drag position while auto-scrolling.
 */
public final class ScrollRunnable implements Runnable {
    public final DragLinearLayout dragLayout;
    public final int startScrollY;
    public final int scrollDelta;

    public ScrollRunnable(DragLinearLayout dragLayout, int startScrollY, int scrollDelta) {
        this.dragLayout = dragLayout;
        this.startScrollY = startScrollY;
        this.scrollDelta = scrollDelta;
    }

    @Override
    public void run() {
        final DragState s = dragLayout.dragState;
        // Does nothing once autoScrolling is cleared. It moves the drag by scrollDelta only if the
        // scroll position changed since startScrollY.
        if (s.autoScrolling) {
            final int currentScrollY = dragLayout.scrollView.getScrollY();
            if (startScrollY != currentScrollY) {
                // We are still scrolling, update virtual drag state
                dragLayout.updateDrag(s.scrollOffset + scrollDelta);
            }
        }
    }
}
