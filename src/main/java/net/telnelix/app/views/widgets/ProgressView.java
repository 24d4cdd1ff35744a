/*
 * Draws a ring of dots that turns around the view's centre while the ring radius and dot size
 * pulse. A ValueAnimator steps an angle from 0 to 359 degrees every six seconds. The constructor
 * reads colour and dot count from attributes. initPaint then converts the dp sizes to pixels and
 * builds the animator, and onLayout fits the ring radius into the padded area. Each onDraw
 * recomputes the sizes from the current angle before drawing each dot. Attaching to a window
 * starts the animation and detaching ends it.
 */
package net.telnelix.app.views.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import net.telnelix.app.R;
import net.telnelix.app.util.DimenUtil;

public class ProgressView extends View {

    /**
     * Default ARGB fill, replaced by the color attribute when the layout sets one.
     */
    private int color = 0xFFFF9966;
    /**
     * Must be positive, because onDraw divides 360 by it.
     */
    private int dotCount = 5;
    /**
     * After onLayout and after each updateAnimatedSizes call, this holds the current ring radius
     * in pixels rather than dp.
     */
    private int radius = 14;    // in dp
    private int dotRadius = 3;  // in dp

    private Paint paint;

    /**
     * Current animation position in degrees, 0 to 359. The update listener writes it, and onDraw
     * and updateAnimatedSizes read it.
     */
    private int angle = 0;

    private ValueAnimator animator;

    /**
     * Ring radius at angle 0, the smallest point of the pulse; set in onLayout.
     */
    private int minRadius;
    private int maxRadius; // in px, calculated
    /**
     * Dot radius in pixels at the peak of the pulse; the smallest dot is four fifths of it.
     */
    private int baseDotRadius;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ProgressView);

        color = a.getColor(R.styleable.ProgressView_color, color);
        dotCount = a.getInt(R.styleable.ProgressView_dotCount, dotCount);

        // Recycle only after both values are read; the TypedArray must not be used afterwards.
        a.recycle();

        // Runs after the attributes are read, so the paint gets the configured colour.
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);

        // maxRadius starts as the 14 dp default in pixels; onLayout may shrink it.
        maxRadius = DimenUtil.dpToPx(getContext(), radius);
        baseDotRadius = DimenUtil.dpToPx(getContext(), dotRadius);

        initAnimator();
    }

    private void initAnimator() {
        // A linear run from 0 to 359 over 6000 ms, restarted without end, gives one full turn
        // every six seconds at constant speed.
        animator = ValueAnimator.ofInt(0, 359);
        animator.setDuration(6000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (int) animation.getAnimatedValue();
                invalidate(); //  <-- triggers onDraw
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Content size inside the padding. Half the smaller side, less one dot radius, is the
        // largest ring whose dots stay inside it.
        final int pHor = getWidth() - getPaddingLeft() - getPaddingRight();
        final int pVert = getHeight() - getPaddingBottom() - getPaddingTop();

        // For a 100 by 60 px content area and a 6 px dot, maxR is min(50, 30) - 6 = 24.
        final int maxR = Math.min(pHor / 2, pVert / 2) - baseDotRadius;
        radius = maxRadius <= maxR ? maxRadius : maxR;

        // Rounds dotCount * dotRadius / pi to the nearest int. With 5 dots and dotRadius 3 this is
        // 15 / 3.14 = 4.77, plus 0.5, truncated to 5.
        minRadius = (int) ((double) (dotCount * dotRadius) / Math.PI + 0.5); // adjust the radius automatically
        if (radius < minRadius) {
            // A ring below the minimum is set to four fifths of it, e.g. 5 * 4 / 5 = 4 with
            // integer division.
            radius = minRadius * 4 / 5;
        }
        // The result replaces maxRadius, so a later layout starts from this value rather than from
        // the dp default.
        maxRadius = radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Spacing in whole degrees: 5 dots give 72. A dotCount of zero makes this integer division
        // throw ArithmeticException.
        final int dotAngle = 360 / dotCount;
        double tmpAngle;

        for (int i = 0; i < dotCount; i++) {
            // Each dot sits at its slot angle plus the animated offset. For example, dot 2 at
            // angle 30 lands at 174 degrees; sums above 360 are fine for sin and cos.
            tmpAngle = (dotAngle * i + angle);
            updateAnimatedSizes();
            // Degrees are converted to radians for drawDot.
            drawDot(canvas, tmpAngle * 2.0 * Math.PI / 360);
        }
    }

    private void updateAnimatedSizes() {
        // The ratio is 1 at angle 0, 0.5 at 90, 0 at 180 and back near 1 at 359, so the ring is
        // smallest at angle 0 and largest at 180.
        final float ratio = Math.abs(angle * 1.0f / 180.0f - 1f);
        radius = interpolate(ratio, maxRadius, minRadius);
        // Dot size pulses in step with the ring, between baseDotRadius and four fifths of it.
        dotRadius = interpolate(ratio, baseDotRadius, baseDotRadius * 4 / 5);
    }

    private Integer interpolate(float fraction, Integer start, Integer end) {
        // Linear blend truncated to int: interpolate(0.5f, 24, 5) = 24 + 0.5 * (5 - 24) = 14.5,
        // giving 14.
        return (int) (start + fraction * (end - start));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the turn whenever the view joins a window; onDetachedFromWindow ends it.
        startAnimation(); // Start the animation
    }

    private void drawDot(Canvas canvas, double angle) {
        // Angle 0 is straight above the centre and larger angles move clockwise, because screen y
        // grows downward. The centre is half the full view size, with padding not taken into
        // account.
        canvas.drawCircle(
                (float) (getWidth() / 2 + radius * Math.sin(angle)),
                (float) (getHeight() / 2 - radius * Math.cos(angle)),
                dotRadius, paint);
    }

    public void startAnimation() {
        animator.start();
    }

    public void stopAnimation() {
        animator.end();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ending the animator stops its update callbacks from invalidating the detached view.
        stopAnimation(); // for cleanup
    }
}
