/*
 * Clips a ripple effect onto a RelativeLayout. An expanding radial-gradient circle is drawn from
 * the touch point, and its radius is driven by an ObjectAnimator on the "radius" property, which
 * reaches setRadius. Touch events feed setPressed, which coordinates the shared flags isPressing,
 * isAnimating, longPress and animationCancelled. A press starts a slow grow. A release either
 * restarts the grow at normal speed or, if it has finished, fires the OnRippleClickListener and
 * resets. Dragging outside the recorded bounds cancels the ripple so no click fires.
 */
package oms.mmc.xiuxingzhe.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;

@SuppressLint("ClickableViewAccessibility")
public class RippleView extends RelativeLayout {

    /**
     * Duration in ms of a normal grow; a long-press grow uses 2500 ms instead.
     */
    private final static int ANMATION_TIME = 250;

    //初始半径
    private final static int INITIAL_RADIUS = 28;

    private Paint paint;
    private RadialGradient gradient;
    //涟漪起点x坐标
    private float downX;
    //涟漪起点y坐标
    private float downY;
    //当前涟漪半径
    private float radius;
    //最大涟漪半径
    private float maxRadius;
    private float density;

    private ObjectAnimator animator;
    private boolean isAnimating = false;

    private boolean isPressing;

    private boolean hoverEnabled = true;
    private boolean longPress;
    private boolean animationCancelled;

    private int rippleColor;  //色值
    private float alphaFactor;  //透明度因子


    /**
     * View bounds in parent coordinates, captured on ACTION_DOWN; the ACTION_MOVE check compares
     * against it.
     */
    private Rect bounds;
    private Path clipPath = new Path();

    public interface OnRippleClickListener {
        void onClick(View v);
    }

    private OnRippleClickListener clickListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

        // init has already set the defaults (black, 0.2), so each missing attribute falls back to
        // them.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        rippleColor = ta.getColor(R.styleable.RippleView_rippleColor, rippleColor);
        alphaFactor = ta.getFloat(R.styleable.RippleView_alphaFactor, alphaFactor);
        hoverEnabled = ta.getBoolean(R.styleable.RippleView_hover, hoverEnabled);
        ta.recycle();
    }

    /**
     * Rounds to the nearest pixel; at density 3, 28 dp gives 84.5, which truncates to 84.
     */
    private int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void init() {
        if (NetworkUtil.isHoneycombOrHigher()) {
            // A software layer lets the canvas clipPath used in onDraw work where the hardware
            // renderer lacks it.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        density = getContext().getResources().getDisplayMetrics().density;

        //遮罩层
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(100);

        setColorAndAlpha(0xff000000, 0.2f);
    }

    public void setColorAndAlpha(int color, float alpha) {

        rippleColor = color;
        alphaFactor = alpha;
    }


    /**
     * Scales only the alpha channel. For 0xff000000 with factor 0.2, alpha is round(255 × 0.2) =
     * 51, giving 0x33000000.
     */
    public int withAlpha(int color, float alphaFactor) {
        int alpha = Math.round(Color.alpha(color) * alphaFactor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public void startRippleAnimation() {

        //最大半径取，最大值（view的宽/高，刚好包含瞬时点击事件的半径）
        float targetRadius = Math.max((float) Math.sqrt(downX * downX + downY * downY), maxRadius);

        if (isAnimating) {
            animator.cancel();
        }

        // Continues from the current radius, so a restarted grow does not jump back to the initial
        // size.
        animator = ObjectAnimator.ofFloat(this, "radius",
                radius == 0 ? dpToPx(INITIAL_RADIUS) : radius, targetRadius);

        animator.setDuration(longPress ? 2500 : ANMATION_TIME);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            // animation started
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            // animation ended
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                // isPressed reflects the value setPressed passed to super, so the click fires here
                // only after the finger has lifted.
                if (!isPressed()) {
                    resetRipple();
                    if (clickListener != null)
                        clickListener.onClick(RippleView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * Setting longPress back to true makes the next press start with the slow grow again.
     */
    public void resetRipple() {
        isPressing = false;
        longPress = true;

        setRadius(0);
        setSelected(false);
        ViewHelper.setAlpha(this, 1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode()) return;

        canvas.save(Canvas.CLIP_SAVE_FLAG);

        clipPath.reset();
        clipPath.addCircle(downX, downY, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);

        canvas.restore();
        // Fills the circle with the gradient paint at the touch point; at radius 0 nothing is
        // visible.
        canvas.drawCircle(downX, downY, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The diagonal is the smallest radius that covers the view from any corner; 300×400 gives
        // 500.
        maxRadius = (float) Math.sqrt(w * w + h * h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("TouchEvent",String.valueOf(event.getActionMasked()));
        Log.d("mIsAnimating",String.valueOf(isAnimating));
        Log.d("mAnimationIsCancel",String.valueOf(animationCancelled));

        boolean superOnTouchEvent = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled()) {
            //perform click
            setPressed(false);
            return superOnTouchEvent;
        }
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled()) {
            // Converts the local touch point to parent coordinates so it matches bounds. The
            // result is stored in animationCancelled, which later stops the release from firing a
            // click.
            if (animationCancelled = !bounds.contains(getLeft() + (int) event.getX(), getTop() + (int) event.getY())) {
                setRadius(0);
                if(null != animator) {
                    animator.cancel();
                }
                setSelected(false);
            }

            // Consumes moves even when super does not, so later events keep arriving.
            return superOnTouchEvent ? superOnTouchEvent : true;
        }
        else  if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
            downX = event.getX();
            downY = event.getY();

            // After a cancelled drag, bounds is not refreshed and the down event is not forced as
            // consumed.
            if (!animationCancelled) {
                bounds = new Rect(getLeft(), getTop(), getRight(), getBottom());
                return superOnTouchEvent ? superOnTouchEvent : true;
            }
        }

        return superOnTouchEvent;
    }

    public void setHover(boolean hover) {
        hoverEnabled = hover;
    }

      public void setMyOnClickListener(OnRippleClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        setPressed(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        // A repeated press while a ripple is active is ignored. longPress = true makes the first
        // grow use the slow 2500 ms duration.
        if (pressed) {
            if (isPressing) {
                return;
            }
            isPressing = true;
            longPress = true;
            setSelected(true);
            startRippleAnimation();
        } else {
            // If the grow already finished, the release fires the click directly unless a drag
            // cancelled it; a cancelled drag only clears the flag.
            if (!isAnimating && isPressing) {
                if (null != clickListener &&!animationCancelled) {
                    clickListener.onClick(RippleView.this);
                } else {
                    animationCancelled = false;
                }
                resetRipple();
            } else if (isAnimating && longPress) {
                longPress = false;
                startRippleAnimation();
                animationCancelled = false;
            }
            Logger.d("pressed","pressed....not  "+longPress);
        }

        // Runs last, so the pressed state is updated before the restarted animation ends.
        super.setPressed(pressed);
    }

    /**
     * Called on every animation frame via the "radius" property. It rebuilds the gradient so the
     * faded colour sits at the centre and the full colour at the edge. At radius 0 it only
     * redraws.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        if (this.radius > 0) {
            gradient = new RadialGradient(downX, downY, this.radius,
                    withAlpha(rippleColor, alphaFactor),
                    rippleColor, Shader.TileMode.MIRROR);
            paint.setShader(gradient);
        }
        invalidate();
    }
}
