/*
 * Shows notification items in a list that fades and tilts rows entering its top and bottom edges,
 * draws a row of dots under the list, and turns touches into list selection or pull-to-act drags.
 * Scroll callbacks record the visible range and mark fully shown items as seen. Drawing reads that
 * range to enlarge the dots of items in view, counts unseen items and pushes the count to the
 * matching overlay button. Touch handling shares drag state with backgroundLayout, which must be
 * assigned before touches arrive, while dataSource and adapter supply the items and the
 * pending-refresh flag. Edge effects and custom ordering only run after enableCustomDrawingOrder.
 */
package com.meltara.notificationbutton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import app.ui.ButtonItem;
import app.ui.NotificationTag;
import app.ui.NotificationData;
import app.settings.AppSettings;
import unnamed.NotificationButtonWidget;
import unnamed.NotificationUtils;
import app.ui.NotificationListAdapter;
import app.ui.OverlayView;

public class NotificationsListView extends ListView implements AbsListView.OnScrollListener
{
    public final Context context;
    /**
     * Set by enableCustomDrawingOrder; while false, updateChildEffects leaves every child
     * untouched.
     */
    public boolean orderEnabled;
    public NotificationButtonWidget dataSource;
    public NotificationListAdapter adapter;
    public BackgroundLayout backgroundLayout;
    /**
     * Half-open range of adapter positions from the last onScroll, used to draw the dots of items
     * in view larger.
     */
    public int firstVisible, lastVisible;
    public int numActiveDots;
    /**
     * Pixels for 1 dp as returned by NotificationUtils.dpToPx; every size in this class is a
     * multiple of it.
     */
    public final int density;
    public float scaleFactor;
    /**
     * scrollRange and minScroll track the highest end and lowest start position seen in onScroll;
     * minScroll starts at 0xFFFF so the first real position replaces it.
     */
    public int scrollRange;
    public int minScroll;
    /**
     * Height in pixels of the 80 dp edge zone in which rows are faded and tilted;
     * getChildDrawingOrder also splits children by it.
     */
    public final float bottomLimit;
    public final Paint dotPaint;
    /**
     * Item total from the previous onScroll; -1 until the first call, so no shift is applied then.
     */
    public int previousTotal;
    /**
     * -1 until the first draw, then 0 when there are fewer than two items, otherwise the pixel
     * width of the dot row; touch hit-testing skips the dots while it is -1.
     */
    public int dotsWidth;
    /**
     * Dot row geometry saved by dispatchDraw: the centre y, the centre x of the first dot and the
     * step between dots, read back by dispatchTouchEvent.
     */
    public int dotsY, dotsStartX, dotSpacing;
    /**
     * True while a finger that went down on the dot row is held, so moves keep changing the
     * selection.
     */
    public boolean dragging;

    @Override
    public void setSelection(int position)
    {
        super.setSelection(position);
    }

    public NotificationsListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        density = NotificationUtils.dpToPx(context, 1);
        // The cast below requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The view is its own scroll listener, which keeps firstVisible, lastVisible and the seen
        // flags current.
        this.setOnScrollListener(this);
        scrollRange = 0;
        minScroll = 0xFFFF;
        previousTotal = -1;
        scaleFactor = 1.0f;
        bottomLimit = density * 80;
        dotPaint = new Paint();
        dotsWidth = -1;
    }

    public final void enableCustomDrawingOrder()
    {
        // Both the edge effects and the order in getChildDrawingOrder depend on this switch.
        orderEnabled = true;
        setChildrenDrawingOrderEnabled(true);
    }

    /// Fades, shrinks and tilts the items that are partly scrolled out at the top or bottom edge
    public final void updateChildEffects()
    {
        if(orderEnabled)
        {
            final int n = this.getChildCount();

            for(int i = 0; i < n; ++i)
            {
                final View c = this.getChildAt(i);
                if(c != null)
                {
                    final int height = c.getHeight();
                    final int parentHeight = this.getHeight();
                    final float itemBottom = c.getTop() + height;
                    // Top edge: the row starts above the list and its bottom is still inside the
                    // zone. Example with density 2 (zone 160), height 200, top -100: itemBottom
                    // 100, delta 0.625, invDelta 0.375, giving alpha 0.625, scale 0.8875, a
                    // downward shift of 60 and a 7.5 degree tilt around the row's bottom.
                    if(height > 0 && c.getTop() < 0 && itemBottom < bottomLimit)
                    {
                        final float minHeight = Math.min(bottomLimit, height);
                        final float delta = itemBottom / minHeight;
                        final float invDelta = 1.f - delta;
                        c.setAlpha(1.f - invDelta);
                        c.setPivotX(c.getWidth() / 2);
                        c.setPivotY(height);
                        c.setScaleX(1 - invDelta * .3f);
                        c.setScaleY(1 - invDelta * .3f);
                        c.setTranslationY(minHeight * (invDelta));
                        c.setRotationX(20.0f * (invDelta));
                    }
                    else if(height > 0 && itemBottom - height >= 0 && (c.getTop() > parentHeight - Math.min(height, bottomLimit)))
                    {
                        final float distFromBottom = parentHeight - c.getTop();
                        final float minHeight = Math.min(bottomLimit, height);
                        final float delta = distFromBottom / minHeight;
                        final float invDelta = 1.f - delta;
                        c.setAlpha(1.f - invDelta);
                        c.setPivotX(c.getWidth() / 2);
                        c.setPivotY(0);
                        c.setScaleX(1 - invDelta * .3f);
                        c.setScaleY(1 - invDelta * .3f);
                        c.setTranslationY(-minHeight * (invDelta));
                        c.setRotationX(1.0f - 20.0f * (invDelta));
                    }
                    else
                    {
                        // Rows outside both zones get their transforms reset, since recycled views
                        // may still carry an edge effect.
                        c.setPivotX(0);
                        c.setScaleX(1);
                        c.setScaleY(1);
                        c.setAlpha(1);
                        c.setTranslationY(0);
                        c.setRotationX(0);
                    }
                }
            }
        }
    }

    public void setNumOfActiveDots(final int num)
    {
        // Also copied to backgroundLayout when present; dispatchTouchEvent copies it again when a
        // bottom drag starts.
        numActiveDots = num;
        if(backgroundLayout != null)
        {
            backgroundLayout.notificationCount = num;
        }
    }

    @Override
    public final void dispatchDraw(final Canvas canvas)
    {
        // Effects are applied on every frame, before and after the children are drawn, so
        // transforms follow each scroll step.
        updateChildEffects();
        super.dispatchDraw(canvas);
        updateChildEffects();
        // Reset each frame; it stays 0 with at most one item, so dispatchTouchEvent cannot match
        // the dot row.
        dotsWidth = 0;
        if(dataSource != null && dataSource.items != null)
        {
            int unseenCount = 0;
            int h = 0;
            // With zero or one item no dots are drawn and unseenCount stays 0, so the overlay
            // button receives 0.
            if(dataSource.items.size() > 1)
            {
                /// One dot per item, shrunk to fit into 80% of the width
                final int r = 6 * density * 2;
                int width = r;
                final float maxWidth = canvas.getWidth() * 0.8f;
                float diff = width * dataSource.items.size();
                // When the row would pass 80% of the canvas width, each slot shrinks by the
                // overflow per item; the compound assignment truncates to int. Example, density 3,
                // 30 items, width 1080: slot 36, row 1080 over limit 864, slot becomes 28 and row
                // 840.
                if(diff > maxWidth)
                {
                    width -= (diff - maxWidth) / dataSource.items.size();
                    diff = width * dataSource.items.size();
                }
                dotsWidth = (int) diff;
                dotSpacing = width;
                // x is the centre of the first dot: with the numbers above, 540 - 420 + 14 = 134.
                int x = canvas.getWidth() / 2 - dotsWidth / 2 + width / 2;
                // The row sits one slot plus 2 dp above the bottom of the canvas.
                h = canvas.getHeight() - width - density * 2;
                dotsStartX = x;
                dotsY = h;
                int index = 0;
                for(final NotificationTag item : dataSource.items)
                {
                    int color = 0xC01FD239;
                    final NotificationData n = item.data;
                    // Seen or read items use their own colour, white when none is set, with the
                    // alpha byte replaced by 0x70; other items keep the fixed colour and are
                    // counted as unseen.
                    if(n.seen || n.read)
                    {
                        color = n.color;
                        if(color == 0)
                        {
                            color = 0xFFFFFFFF;
                        }
                        color &= 0x00FFFFFF;
                        color |= 0x70000000;
                    }
                    else
                    {
                        ++unseenCount;
                    }
                    // Items in the visible range get 1.1 times the base radius, others 0.7; the
                    // base is half a slot minus 2 dp, 8 px in the example, so 8.8 and 5.6.
                    final boolean visible = index >= firstVisible && index < lastVisible;
                    dotPaint.setColor(color);
                    canvas.drawCircle(x, h, (width / 2 - density * 2) * (visible ? 1.1f : 0.7f), dotPaint);
                    x += width;
                    ++index;
                }
            }
            // The unseen count goes to the overlay button with the same buttonId, only while the
            // overlay exists and its buttons are not hidden.
            if(NotificationsService.overlayView != null)
            {
                if(!AppSettings.hideOverlayButtons)
                {
                    final int buttonId = dataSource.buttonId;
                    ButtonItem target = null;
                    {
                        for(final ButtonItem b : OverlayView.items)
                        {
                            if(b.buttonId == buttonId)
                            {
                                target = b;
                                break;
                            }
                        }
                    }
                    if(target != null)
                    {
                        target.newCount = unseenCount;
                        if(dataSource.showNumberOfNew)
                        {
                            // displayCount changes only when the widget asks for the number of new
                            // items; newCount is always updated.
                            target.displayCount = unseenCount;
                        }
                        NotificationsService.overlayView.invalidate();
                    }
                }
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent event)
    {
        // Dot hits are only tested once dots have been drawn, so dotSpacing is never 0 when
        // divided by.
        if(dotSpacing > 0)
        {
            final int r = 12 * density;
            if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // A press counts as on the dots when it is lower than a third of 12 dp above the
                // dot centre line and within the row's x range. The index is the rounded offset
                // over the spacing: with start 134 and spacing 28, x 200 gives 66/28 = 2.36, item
                // 2.
                if(dotsWidth != -1 && dotsY > 0 && event.getY() > dotsY - r / 3 && event.getX() > dotsStartX && event.getX() < dotsStartX + dotsWidth)
                {
                    setSelection(Math.round((event.getX() - (dotsStartX)) / (float) dotSpacing));
                    // The press is consumed and never reaches the list.
                    return dragging = true;
                }
            }
        }
        if(dragging && event.getAction() == MotionEvent.ACTION_MOVE)
        {
            setSelection(Math.round((event.getX() - (dotsStartX)) / (float) dotSpacing));
            return dragging = true;
        }
        // Release or cancel ends a dot drag and is consumed too.
        if(dragging && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL))
        {
            return !(dragging = false);
        }
        // From here on backgroundLayout is dereferenced unchecked, so it must be assigned before
        // any touch that is not on the dots.
        if(dataSource != null) /// If data source defined
        {
            if(!NotificationUtils.isEmpty(dataSource.newTitles) && backgroundLayout.bottomDragOffset == 0) /// Bullet items exists
            {
                if(event.getAction() == MotionEvent.ACTION_DOWN && getFirstVisiblePosition() == 0) /// We're at the beginning
                {
                    final View view = getChildAt(0);
                    if(view != null && view.getTop() >= 0) /// Not a partially painted/hidden view
                    {
                        // The drag key comes from filterBulletList; an empty result starts no
                        // drag.
                        String s = NotificationButtonWidget.filterBulletList(dataSource.newTitles);
                        if(!NotificationUtils.isEmpty(s))
                        {
                            backgroundLayout.topDragActive = true;
                            backgroundLayout.topDragStartY = event.getRawY();
                            backgroundLayout.topDragOffset = 0;
                            backgroundLayout.dragKey = s;
                            backgroundLayout.invalidate();
                        }
                    }
                }
            }
            if(event.getAction() == MotionEvent.ACTION_UP && backgroundLayout.topDragActive)
            {
                backgroundLayout.topDragActive = false;
                backgroundLayout.invalidate();
                // The offset only equals 135 dp by being clamped there during a move, so the close
                // broadcast fires only when the pull reached the full distance and the drag was
                // not dropped.
                if(backgroundLayout.topDragOffset == 135 * density)
                {
                    final Intent intent = dataSource.createCloseIntent(0, backgroundLayout.dragKey);
                    context.sendBroadcast(intent);
                }
            }
            // Moves are ignored while the adapter has a refresh pending. The offset is the
            // downward distance from the start; past 183 dp the drag is dropped, below 0 it clamps
            // to 0 and is dropped if a bottom drag is active, and it never exceeds 135 dp.
            if(event.getAction() == MotionEvent.ACTION_MOVE && backgroundLayout.topDragActive && adapter != null && !adapter.pendingRefresh)
            {
                backgroundLayout.topDragOffset = Math.round(event.getRawY() - backgroundLayout.topDragStartY);
                if(backgroundLayout.topDragOffset > 183 * density)
                {
                    backgroundLayout.topDragActive = false;
                }
                if(backgroundLayout.topDragOffset < 0)
                {
                    backgroundLayout.topDragOffset = 0;
                    if(backgroundLayout.bottomDragActive)
                    {
                        backgroundLayout.topDragActive = false;
                    }
                }
                if(backgroundLayout.topDragOffset > 135 * density)
                {
                    backgroundLayout.topDragOffset = 135 * density;
                }
                backgroundLayout.invalidate();
            }
        }
        // A bottom drag can only start while no top offset is showing and the last adapter item is
        // fully inside the list.
        if(dataSource != null && backgroundLayout.topDragOffset == 0)
        {
            if(event.getAction() == MotionEvent.ACTION_DOWN && getLastVisiblePosition() == getCount() - 1) /// We're at the end
            {
                final View view = getChildAt(getChildCount() - 1);
                if(view != null)
                {
                    final int h = view.getHeight();
                    if(view.getTop() + h <= getHeight())
                    {
                        String s = NotificationButtonWidget.filterBulletList(dataSource.newTitles);
                        // iconMode receives countItems of the filtered titles, and the active dot
                        // count is refreshed before the drag is drawn.
                        backgroundLayout.iconMode = dataSource.countItems(s);
                        backgroundLayout.notificationCount = numActiveDots;
                        backgroundLayout.bottomDragActive = true;
                        backgroundLayout.bottomDragStartY = event.getRawY();
                        backgroundLayout.bottomDragOffset = 0;
                        backgroundLayout.dragKey = s;
                        backgroundLayout.invalidate();
                    }
                }
            }
        }
        // Bottom drags mirror top drags: releasing at exactly 135 dp broadcasts
        // notificationbutton.next, with the drag key as KEY when one is set.
        if(event.getAction() == MotionEvent.ACTION_UP && backgroundLayout.bottomDragActive)
        {
            backgroundLayout.bottomDragActive = false;
            backgroundLayout.invalidate();
            if(backgroundLayout.bottomDragOffset == 135 * density)
            {
                final Intent intent = new Intent("notificationbutton.next");
                if(backgroundLayout.dragKey != null)
                {
                    intent.putExtra("KEY", backgroundLayout.dragKey);
                }
                context.sendBroadcast(intent);
            }
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE && backgroundLayout.bottomDragActive && adapter != null && !adapter.pendingRefresh)
        {
            // Upward distance, so the offset grows as the finger rises; the same 183 dp drop and
            // 135 dp clamp apply.
            backgroundLayout.bottomDragOffset = Math.round(backgroundLayout.bottomDragStartY - event.getRawY());
            if(backgroundLayout.bottomDragOffset > 183 * density)
            {
                backgroundLayout.bottomDragActive = false;
            }
            if(backgroundLayout.bottomDragOffset < 0)
            {
                backgroundLayout.bottomDragOffset = 0;
                if(backgroundLayout.topDragActive)
                {
                    backgroundLayout.bottomDragActive = false;
                }
            }
            if(backgroundLayout.bottomDragOffset > 135 * density)
            {
                backgroundLayout.bottomDragOffset = 135 * density;
            }
            backgroundLayout.invalidate();
        }
        // Everything except dot gestures still reaches the list, so it keeps scrolling under a
        // pull.
        return super.dispatchTouchEvent(event);
    }

    /// Children above the fade zone keep their order, the rest are drawn in reverse
    @Override
    public final int getChildDrawingOrder(final int childCount, final int i)
    {
        // Counts the leading children that end inside the zone, stopping at the first that reaches
        // past it; null children are counted. Example with 5 children and 2 leading: i 0,1,2,3,4
        // map to 0,1,4,3,2, so the first child below the zone is drawn last, on top of those after
        // it.
        int before = 0;
        for(int j = 0; j < childCount; ++j)
        {
            final View c = this.getChildAt(j);
            if(c != null)
            {
                final int top = c.getTop();
                if(top + c.getHeight() > bottomLimit)
                {
                    break;
                }
            }
            ++before;
        }
        if(i < before)
        {
            return i;
        }
        return childCount - i + before - 1;
    }

    @Override
    public final void measureChildren(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
    {
        // Keeps the widest range of positions seen; both bounds shift at the end when the item
        // total changes.
        minScroll = Math.min(minScroll, firstVisibleItem);
        scrollRange = Math.max(scrollRange, firstVisibleItem + visibleItemCount);

        if(dataSource != null)
        {
            firstVisible = firstVisibleItem;
            lastVisible = firstVisibleItem + visibleItemCount;
            int first = firstVisibleItem;
            View view = this.getChildAt(0);
            // A first row cut off at the top, ending inside the list and shorter than it, is not
            // counted as seen.
            if(view != null && view.getTop() < 0 && view.getBottom() < getHeight() && view.getHeight() < getHeight())
            {
                first += 1;
            }
            int fullyVisibleCount = visibleItemCount;
            // getChildAt takes a child index, so this is the last attached row; if it runs past
            // the bottom it is not counted.
            view = this.getChildAt(visibleItemCount - 1);
            if(view != null && view.getBottom() > getHeight())
            {
                fullyVisibleCount -= 1;
            }
            // Items are only marked seen while Notifications.foreground is set.
            if(Notifications.foreground)
            {
                /// Mark the items in view as seen
                final int last = firstVisible + fullyVisibleCount - 1;
                if(dataSource.items != null && dataSource.items.size() != 0)
                {
                    for(; first <= last; ++first)
                    {
                        if(first < dataSource.items.size())
                        {
                            dataSource.items.get(first).data.seen = true;
                        }
                    }
                }
            }
        }
        // When items were added or removed, minScroll moves by the difference and scrollRange by
        // its negative: from 10 to 13 items, minScroll gains 3 and scrollRange loses 3.
        if(totalItemCount != previousTotal && previousTotal != -1)
        {
            minScroll += (totalItemCount - previousTotal);
            scrollRange -= (totalItemCount - previousTotal);
        }
        previousTotal = totalItemCount;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState)
    {
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void onViewAdded(final View child)
    {
        super.onViewAdded(child);
        // A newly attached row gets its edge effect at once, before it is first drawn.
        updateChildEffects();
    }

    public void setScaleFactor(final float scale)
    {
        // scaleFactor is not read in this class; invalidateViews makes the list rebind and redraw
        // every row.
        scaleFactor = scale;
        invalidateViews();
    }
}
