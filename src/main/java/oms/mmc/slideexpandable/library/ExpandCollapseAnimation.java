/*
 * Slides a view in or out of a LinearLayout by animating its bottomMargin between minus its height
 * and 0. The constructor sets the starting margin and makes the view visible. Each frame sets the
 * margin and requests layout, and the last frame snaps to the exact end and hides a collapsed
 * view.
 */
package oms.mmc.slideexpandable.library;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 通过修改 bottomMargin 展开或收起视图的动画
 * 
 */
public class ExpandCollapseAnimation extends Animation {
    private View animatedView;
    private LinearLayout.LayoutParams layoutParams;

    private int viewHeight;
    private int animationMode;

    /**
     * @param view 执行动画的视图
     * @param mode 0 为展开，其他值为收起
     */
    public ExpandCollapseAnimation(View view, int mode) {
        animatedView = view;
        // Requires a measured view; with height 0 the margin never moves.
        viewHeight = animatedView.getMeasuredHeight();
        layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        animationMode = mode;

        if (animationMode == 0) {
            layoutParams.bottomMargin = -viewHeight;
        } else {
            layoutParams.bottomMargin = 0;
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.0f) {
            if (animationMode == 0) {
                // With height 100 and time 0.25, expanding gives -100 + 25 = -75 and collapsing
                // gives -25.
                layoutParams.bottomMargin = -viewHeight + (int) (viewHeight * interpolatedTime);
            } else {
                layoutParams.bottomMargin = -(int) (viewHeight * interpolatedTime);
            }
            Log.d("ExpandCollapseAnimation", "anim height " + layoutParams.bottomMargin);
        } else {
            // The last frame pins the exact end value so rounding leaves no gap.
            if (animationMode == 0) {
                layoutParams.bottomMargin = 0;
            } else {
                layoutParams.bottomMargin = -viewHeight;
                animatedView.setVisibility(View.GONE);
            }
        }
        animatedView.requestLayout();
    }
}
