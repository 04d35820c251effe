/*
 * Lets a view be swiped sideways: moves shift it through translationX, rightward drags fade it,
 * and on release a long enough drag or a horizontal fling reports a toggle to callback before the
 * view animates back. Per-gesture state (downX, downTime, velocityTracker, swiping,
 * translationOffset) lives in fields and is reset on release, so one instance follows one touch
 * stream at a time. When adapter is set, its pendingRefresh flag stays true from down until up or
 * cancel, and its showIcons flag is cleared on release.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import unnamed.NotificationUtils;

public final class TouchListener implements View.OnTouchListener {
    
    public final int                  touchSlop;
    public final int                  minFlingVelocity;
    public final int                  maxFlingVelocity;
    public final Context              context;
    public final long                 animationDuration;
    
    public NotificationListAdapter adapter;
    
    public View               view;
    public boolean            locked;
    /**
     * Values under 2 count as unmeasured; onTouch reads the view's width again on each event until
     * it is at least 2.
     */
    public int                viewWidth=1;
    public long               downTime;
    public float              downX;
    public float              startAlpha;
    public VelocityTracker    velocityTracker;
    public boolean            swiping;
    /**
     * Last drag distance in pixels, which is also the view's current translationX while swiping.
     */
    public float              translationOffset;
    public final OnToggleCallback callback;
    // true when the last swipe went to the right
    public boolean             dismissed = false;
    
    public TouchListener(View view, OnToggleCallback callback) {

        context = view.getContext();
        ViewConfiguration vc = ViewConfiguration.get(context);
        this.touchSlop = vc.getScaledTouchSlop();
        // The system minimum is multiplied by the pixel size of 3 dp, so a fling must be much
        // faster than a normal fling to count.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity()*NotificationUtils.dpToPx(context, 3);
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.adapter = null;
        this.locked = false;
        this.callback = callback;
        view.setTranslationX(0);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view gets every event first, even while locked, so its own press and click handling
        // keeps working.
        v.onTouchEvent(event);
        // While locked is true, swiping is off and the event is left unconsumed.
        if ( locked ) return false;
        
        // Event x is local to the view, which sits translationOffset pixels off; adding it gives x
        // as if the view were untranslated, and the shift is taken off again in the down and move
        // paths and once a release finds a tracker.
        event.offsetLocation(translationOffset, 0);
        float translation = translationOffset;
        
        if (viewWidth < 2) viewWidth = view.getWidth();
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                startAlpha = view.getAlpha();
                downX = event.getRawX();
                view.setTranslationX(0);
                downTime = event.getEventTime();
                event.offsetLocation(-translation, 0);
                if ( adapter != null ) {
                	adapter.pendingRefresh = true;
                }
                // Returning true on down is what makes Android send the later move and up events
                // here.
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                
                if ( adapter != null ) adapter.pendingRefresh = false;
                
                // An up or cancel with no move before it never created a tracker. The tap was
                // already passed to the view above, so it is consumed here and not passed twice.
                if (velocityTracker == null) return true;
                
                float deltaX = event.getRawX() - downX;
                
                event.offsetLocation(-translation, 0);
                velocityTracker.addMovement(event);
                // Units of 250 mean the velocities are pixels per 250 ms.
                velocityTracker.computeCurrentVelocity( 250);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                dismissed = false;
                boolean dismiss = false;
                // dismiss when dragged far enough or flung horizontally
                if ((Math.abs(deltaX)) > viewWidth * 0.4) {
                    // Example: with viewWidth 1000, a drag of +450 passes 400 and sets dismissed
                    // true, while -450 dismisses with dismissed false.
                    dismiss = true;
                    dismissed = deltaX > 0;
                } else if ( (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity) && velocityY < velocityX && Math.abs(deltaX) > NotificationUtils.dpToPx(context, 16)) {
                    dismiss = true;
                    dismissed = velocityTracker.getXVelocity() > 0;
                }

                long duration = animationDuration;
                
                // A cancel never toggles, even when the thresholds were met.
                if (dismiss && event.getAction() != MotionEvent.ACTION_CANCEL ) {
                	// A right swipe passes false to the callback and a left swipe passes true.
                	boolean newState = !dismissed;
                	callback.onToggle(newState);
                	if ( adapter != null ) {
                		adapter.showIcons = false;
                	}
                    // After a toggle the view waits 500 ms before sliding back, while an ordinary
                    // release slides back at once.
                    view.animate().translationX(0).alpha(startAlpha)
                    .setStartDelay(500)
                    .setDuration(duration)
                    .setListener(
                    	 new IndexedAnimatorListener(0)
                    );
                    
                } else {
                    view.animate().translationX(0).alpha(startAlpha).setDuration(duration).setListener(
                        new IndexedAnimatorListener(1) );
                }
                // The tracker goes back to the pool and is nulled, so the next move obtains a
                // fresh one.
                velocityTracker.recycle();
                velocityTracker = null;
                translationOffset = 0;
                downX = 0;
                swiping = false;
                // a swipe dragged back to its start counts as a click: the view's own click was
                // cancelled when the swipe began, while an unswiped tap was clicked by the view
                if ( Math.abs(deltaX) < 8 && event.getActionMasked()!=MotionEvent.ACTION_CANCEL ) {
                	// Example: a 300 ms swipe that ends 5 px from its start counts as a click.
                	if ( event.getEventTime() - downTime < 500 && !dismiss && translation != 0 ) {
                		v.performClick();
                	}
	            }
                // A toggle has already cleared showIcons, so the broadcast is sent only when a
                // release does not toggle and showIcons was set elsewhere during the gesture.
                if ( adapter != null && adapter.showIcons ) {
                	adapter.showIcons = false;
                	NotificationUtils.sendBroadcastAction( context, "notificationbutton.updatenotifications" );
                }
                
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                
                float deltaX = event.getRawX() - downX;
                
                // The tracker is created on the first move, which is why a bare tap reaches
                // release without one.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                
                velocityTracker.addMovement(event);
                event.offsetLocation(-translation, 0);

                // Swiping starts once per gesture, when the finger has moved at least touchSlop
                // pixels sideways.
                if (Math.abs(deltaX) >= touchSlop && !swiping) {
                    swiping = true;

                    // Stops the parent, such as a scrolling list, from taking over the gesture
                    // while the view is dragged.
                    view.getParent().requestDisallowInterceptTouchEvent(true);

                    // cancel the pending press on the views once swiping starts
                    final MotionEvent cancelEvent = MotionEvent.obtain(event);
                    // The cancel keeps the pointer index of the current event and is sent to both
                    // views so neither keeps a pending press or click.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                        (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    v.onTouchEvent(cancelEvent);
                }

                if (swiping) {
            		
            		translationOffset = deltaX;
            		
                    view.setTranslationX( translationOffset );
                	
                    if ( deltaX > 0 ) {
                		// Example: viewWidth 1000 and deltaX 250 give 1 - 500/1000 = 0.5, so the
                		// second value below is 128; a drag of 500 or more gives 0.
                		deltaX = Math.max(0, Math.min(1,  1 - ((Math.abs(deltaX)*2) / viewWidth)));
                    	
                	    int[] colorInfo = {Math.round(startAlpha * 255), Math.round((1-deltaX) * 255)};
              		    int toColor = NotificationUtils.fadeValue(colorInfo[0], colorInfo[1]);
              		    float alpha = (float) toColor / 255;

              		    view.setAlpha( alpha );

                    }
                    
                    return true;
                    
                }
                
                // A move within touchSlop is left unconsumed.
                return false;
                
            }
            
        }
        
        // Any other action, such as a second pointer going down, is not handled.
        return false;
    }

}
