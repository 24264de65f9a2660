/*
 * Lets a RecyclerView pull its parent LinearLayout upward when the list is already at its end.
 * Once the list can no longer scroll down and the finger keeps moving up, the drag distance
 * scrolls parentLayout instead, and list scrolling is disabled through the CustomLayoutManager. On
 * release, animateBack slides the parent back and re-enables scrolling. setParent must be called
 * and the layout manager must be a CustomLayoutManager. isIdle blocks touch handling while the
 * return animation runs.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class ScollRecyclerView extends RecyclerView{
    /**
     * Zero means no baseline; it is reset on up or cancel.
     */
    private float lastTouchY;
    private LinearLayout parentLayout;
    private boolean isOverScrolled = false;
    /**
     * False only while the return animation runs; handleTouch ignores all events during that time.
     */
    private boolean isIdle = true;
    private CustomLayoutManager customLayoutManager;

    public ScollRecyclerView(Context context) {
        super(context,null);
        init();
    }

    public ScollRecyclerView(Context context,AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {}

    public void setParent(LinearLayout layout) {
        this.parentLayout = layout;
    }

    /**
     * Animates over 200 ms by the parent's current scroll offset. The end handler then scrolls the
     * parent back to 0 and clears the overscroll flag. customLayoutManager is already set here,
     * because isOverScrolled only becomes true after it is assigned.
     */
    private void animateBack() {
        TranslateAnimation filingAnimation = new TranslateAnimation(0, 0, 0,parentLayout.getScrollY());
        filingAnimation.setDuration(200);
        filingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isIdle = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                parentLayout.clearAnimation();
                parentLayout.scrollBy(0, -parentLayout.getScrollY());
                isOverScrolled = false;
                isIdle = true;
                customLayoutManager.setScrollEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        parentLayout.startAnimation(filingAnimation);
    }

    private void handleTouch(MotionEvent event) {
        if (!isIdle) {
            return;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Without a baseline, the current Y is used, so the first move gives dy 0.
                float preY = lastTouchY != 0 ? lastTouchY : event.getY();
                float nowY = event.getY();
                // Positive when the finger moves up; for example, from 500 to 480 gives dy 20, and
                // the parent scrolls 20 px.
                int dy = (int) (preY - nowY);
                lastTouchY = nowY;
                // False means the list is already at its bottom, so further upward drags go to the
                // parent.
                if (!canScrollVertically(1)) {
                    if (null != parentLayout && dy > 0) {
                        if (null == customLayoutManager) {
                            // The cast requires the layout manager to be a CustomLayoutManager.
                            customLayoutManager = (CustomLayoutManager) getLayoutManager();
                        }
                        customLayoutManager.setScrollEnabled(false);
                        isOverScrolled = true;
                        parentLayout.scrollBy(0, dy);
                        return;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_UP : {
                lastTouchY = 0;
                if (isOverScrolled) {
                    animateBack();
                    return;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base RecyclerView handling always runs after this, and its result is what gets
        // returned.
        handleTouch(event);
        return super.onTouchEvent(event);}
}
