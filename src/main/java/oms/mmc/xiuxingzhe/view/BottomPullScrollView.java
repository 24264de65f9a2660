/*
 * ScrollView that lets its child be pulled up past the bottom edge and springs it back on release.
 * handleTouch runs on every touch before ScrollView's own handling. When the view is scrolled to
 * the end, each move scrolls the child's content by the finger's delta. contentBounds turns
 * non-empty on the first pull and marks the content as moved. enabled blocks pulling while the
 * return animation runs. The child is taken in onFinishInflate; until one exists, touches go
 * straight to ScrollView.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class BottomPullScrollView extends ScrollView {
    /**
     * Snapshot of the child's layout box taken on the first pull; empty means the content is not
     * pulled.
     */
    private Rect contentBounds = new Rect();
    private View contentView;
    /**
     * Y of the previous event; 0 doubles as "no anchor recorded".
     */
    private float startY;
    private boolean enabled = true;
    private View authorizedUnitView;

    public BottomPullScrollView(Context context){
        super(context, null);
        initViews();
    }

    public BottomPullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BottomPullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        authorizedUnitView=findViewById(R.id.xiuxing_maintab_authorized_unit);
    }

    private void handleTouch(MotionEvent ev) {
        if (enabled) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 当前点y坐标
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                startY = 0;

                // 回弹
                if (isContentMoved()) {
                    startReturnAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float nowY = ev.getY();
                // After ACTION_UP, or if ACTION_DOWN never arrived, there is no anchor, so this
                // move anchors here and yields a delta of 0.
                if(startY==0){
                    startY=ev.getY();
                }
                // Positive when the finger moves up: from y 500 to 480 gives 20, and scrollBy(0,
                // 20) shifts the content up by 20 px.
                int deltaY = (int) (startY - nowY);

                // Each move uses the distance since the previous event, not since ACTION_DOWN.
                startY = nowY;

                if (isAtBottom()) {
                    // 记录移动前对象
                    if (contentBounds.isEmpty()) {
                        contentBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                                contentView.getBottom());
                    }

                    contentView.scrollBy(0, deltaY);
                }
                break;
            default:
                break;
            }
        }
    }

    private void startReturnAnimation() {
        // Translates the child down by its current scroll offset over 200 ms, visually undoing the
        // pull before onAnimationEnd resets the real offset.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, contentView.getScrollY());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Touches are ignored while the child animates back.
                enabled = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.clearAnimation();
                // Scrolling by minus the current offset leaves the child's scrollY at 0.
                contentView.scrollBy(0, -contentView.getScrollY());
                contentBounds.setEmpty();

                enabled = true;
            }
        });
        contentView.startAnimation(animation);
    }

    private boolean isContentMoved() {
        return !contentBounds.isEmpty();
    }

    private boolean isAtBottom() {
        // With content 1500 px tall in an 800 px view, bottom is 700. Content shorter than the
        // view gives a negative bottom that scrollY never equals, so no pull happens.
        int bottom = contentView.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY(); // 向ScrollView底部滑动，scrollY在增加。ScrollView放不下时，scrollY为0。

        return scrollY == bottom;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // contentView is null when the view was not inflated with a child.
        if (contentView == null) {
            return super.onTouchEvent(ev);
        }

        handleTouch(ev);

        // ScrollView still handles every event, so ordinary scrolling continues alongside the
        // pull.
        return super.onTouchEvent(ev);
    }
}
