/*
 * A custom ring view. onDraw strokes a full track in the background colour, then an arc of
 * progress percent of 360 degrees starting at startAngle. Progress can be set directly or
 * animated: setProgressAnim records a start and an end, and startCustomAnimation drives
 * setProgress between them with a ValueAnimator, forwarding its start and end to a view Animation
 * listener. The defaults give a ring 4 dp thick that starts at the top (-90 degrees) and runs
 * clockwise.
 */
package smart.booster.antivirus.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * Ring that shows a progress of 0 to 100 as an arc over a full-circle track.
 */
public class CircleProgressBar extends View {

    private int progress = 0;
    private int circlePaintColor = 0xFF00C8C3;
    private int circleProgressBgColor = 0x3D56B2BA;
    /**
     * Stroke width in pixels; the constructor sets it from 4 dp, but setCircleWidth takes raw
     * pixels.
     */
    private float circleWidth;
    private int startAngle = -90;
    private boolean clockwise = true;

    private int animFrom = 0;
    private int animTo = 0;
    /**
     * Tells setProgressAnim whether animTo holds an earlier target. Nothing clears it, so later
     * animations start from the last target rather than the current progress.
     */
    private boolean animTargetSet = false;
    private long animationDuration = 1000;
    private Animation.AnimationListener animationListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels: at density 3, the stroke is 12 px.
        circleWidth = 4 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller side and is centred along the longer one.
        float size = Math.min(getWidth(), getHeight());
        // A stroke is centred on its path, so the oval is inset by half the width to keep the
        // whole stroke inside. A 100x100 view with width 12 gives an oval from 6 to 94.
        float left = (getWidth() - size) / 2 + circleWidth / 2;
        float top = (getHeight() - size) / 2 + circleWidth / 2;
        oval.set(left, top, left + size - circleWidth, top + size - circleWidth);
        paint.setStrokeWidth(circleWidth);

        paint.setColor(circleProgressBgColor);
        canvas.drawArc(oval, 0, 360, false, paint);

        paint.setColor(circlePaintColor);
        // Progress is not clamped: 50 sweeps 180 degrees, and 150 sweeps 540, which draws the full
        // circle.
        float sweep = 360f * progress / 100;
        // A negative sweep makes the arc run counter-clockwise from startAngle.
        canvas.drawArc(oval, startAngle, clockwise ? sweep : -sweep, false, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setCirclePaintColor(int color) {
        circlePaintColor = color;
        invalidate();
    }

    public void setCircleProgressBgColor(int color) {
        circleProgressBgColor = color;
        invalidate();
    }

    public void setCircleWidth(int width) {
        circleWidth = width;
        invalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
        invalidate();
    }

    /**
     * Sets the end of the next custom animation. Its start is the previous target, or the current
     * progress when there is none, so setProgressAnim(0) then setProgressAnim(x) runs from 0 to x.
     */
    public void setProgressAnim(int target) {
        animFrom = animTargetSet ? animTo : progress;
        animTo = target;
        animTargetSet = true;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Runs the progress from the start to the end set by setProgressAnim. The listener gets
     * onAnimationStart and onAnimationEnd (with a null Animation).
     */
    public void startCustomAnimation() {
        // Each call builds a new animator from the start, end and duration held at that moment;
        // changing them later does not affect an animator already started.
        ValueAnimator animator = ValueAnimator.ofInt(animFrom, animTo);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt yields Integer values, so the cast holds; each frame redraws through
                // setProgress's invalidate.
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        // The listener is captured now, so setting another listener later does not redirect this
        // animation's callbacks.
        final Animation.AnimationListener listener = animationListener;
        // Only start and end are forwarded, so onAnimationRepeat is never called; a cancelled
        // animator still reaches onAnimationEnd.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    // No Animation object exists here, so null is passed; a listener that
                    // dereferences its argument would throw.
                    listener.onAnimationStart(null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }
            }
        });
        animator.start();
    }
}
