/*
 * Lets the user drag the layout's first child off an edge with ViewDragHelper and closes the
 * hosting Activity once the child has fully left the screen. Bits in edgeFlags choose which
 * directions a drag may move the child, and the drag callback enforces them. On release, the child
 * either settles back to the origin or slides a full width or height away. computeScroll drives
 * that settle frame by frame and finishes the Activity when it ends off screen. While the child is
 * displaced, dispatchDraw dims the uncovered strip, fading as the child moves farther.
 */
package net.telnelix.app.views;

import android.animation.IntEvaluator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlideExit extends FrameLayout {
    private ViewDragHelper dragHelper;
    private View capturedView;
    /**
     * Direction bits: 0x01 lets the child move left, 0x02 right, 0x04 up, 0x08 down; read by
     * initDragHelper and the two clamp methods.
     */
    private int edgeFlags;
    private Paint dimPaint;
    private Activity activity;
    /**
     * Maps the fraction of the child that has moved to a number from 0 to 100, which dispatchDraw
     * turns into the dim alpha.
     */
    private IntEvaluator evaluator;

    public SlideExit(Context context) {
        this(context, null);
    }

    public SlideExit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideExit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Any context that is not an Activity makes this cast throw ClassCastException.
        activity = (Activity) context;
        // Runs during construction, so the tracked edges come from edgeFlags as it stands at that
        // moment.
        initDragHelper();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // the child the layout wraps is the view that slides
        capturedView = getChildAt(0);
    }

    private void initDragHelper() {
        dimPaint = new Paint();
        evaluator = new IntEvaluator();
        // dragCallback is a field initializer, which Java runs right after super() and before this
        // body, so it is already set here.
        dragHelper = ViewDragHelper.create(this, dragCallback);

        // Each slide direction tracks drags that begin at the opposite edge; sliding up starts
        // from the bottom edge. The edges are enabled together, since each call replaces the last.
        int trackedEdges = 0;
        if ((edgeFlags & 0x04) == 0x04) { // slide to top
            trackedEdges |= ViewDragHelper.EDGE_BOTTOM;
        }

        if ((edgeFlags & 0x08) == 0x08) {// slide to bottom
            trackedEdges |= ViewDragHelper.EDGE_TOP;
        }

        if ((edgeFlags & 0x01) == 0x01) {// slide to left
            trackedEdges |= ViewDragHelper.EDGE_RIGHT;
        }

        if ((edgeFlags & 0x02) == 0x02) {// slide to right
            trackedEdges |= ViewDragHelper.EDGE_LEFT;
        }
        dragHelper.setEdgeTrackingEnabled(trackedEdges);
    }

    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the child captured in onFinishInflate can be dragged; touches on any other
            // child never start a drag.
            return child == capturedView;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // horizontal ----------------------------------------->>
            float threshold = getMeasuredWidth() / 3;
            // Skipped when the child was not moved sideways.
            if (capturedView.getLeft() != 0) {
                if (capturedView.getLeft() < -threshold) {
                    dragHelper.smoothSlideViewTo(capturedView, -getMeasuredWidth(), 0);
                } else if (capturedView.getLeft() > threshold) {
                    dragHelper.smoothSlideViewTo(capturedView, getMeasuredWidth(), 0);
                } else {
                    dragHelper.smoothSlideViewTo(capturedView, 0, 0);
                }
            }

            // vertical ------------------------------------------->>
            threshold = getMeasuredHeight() / 4;
            // Vertical uses a quarter of the height: on 1920 px, a top past ±480 slides out. It
            // decides only when the horizontal check above does not slide the view out.
            if (capturedView.getTop() != 0 && Math.abs(capturedView.getLeft()) <= getMeasuredWidth() / 3) {
                // When both checks run, this later smoothSlideViewTo sets the final settle target,
                // which also brings left back to 0.
                if (capturedView.getTop() < -threshold) {
                    dragHelper.smoothSlideViewTo(capturedView, 0, -getMeasuredHeight());
                } else if (capturedView.getTop() > threshold) {
                    dragHelper.smoothSlideViewTo(capturedView, 0, getMeasuredHeight());
                } else {
                    dragHelper.smoothSlideViewTo(capturedView, 0, 0);
                }
            }
            // Schedules the frame whose computeScroll advances the settle.
            ViewCompat.postInvalidateOnAnimation(SlideExit.this);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // A top is kept only in an allowed direction: with only 0x04 set, a drag to top -50
            // stays at -50 but one to 50 is pinned to 0.
            if (
                    ((edgeFlags & 0x04) == 0x04 && top < 0)
                            ||
                            ((edgeFlags & 0x08) == 0x08 && top > 0)
            ) {
                return top;
            } else {
                return 0;
            }
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Same rule as the vertical clamp, with 0x01 allowing negative lefts and 0x02 positive
            // ones.
            if (
                    ((edgeFlags & 0x01) == 0x01 && left < 0)
                            ||
                            ((edgeFlags & 0x02) == 0x02 && left > 0)
            ) {
                return left;
            } else {
                return 0;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Redraws on every move so the dim in dispatchDraw follows the child.
            ViewCompat.postInvalidateOnAnimation(SlideExit.this);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range marks the axis as draggable, which ViewDragHelper checks before it
            // takes over a drag past touch slop.
            return 1;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return 1;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // An edge drag captures the child even when the touch did not start on it; the
            // edgeFlags parameter hides the field here.
            dragHelper.captureChildView(capturedView, pointerId);
        }
    };

    @Override
    public void computeScroll() {
        // Each call advances the settle one step and posts another frame while it is still moving.
        // Once it stops, a child exactly a full width or height away finishes the Activity, and a
        // child back at 0 does nothing.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (Math.abs(capturedView.getLeft()) == getMeasuredWidth() ||
                Math.abs(capturedView.getTop()) == getMeasuredHeight()) {
            activity.finish();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once the helper detects a drag, it claims the gesture and the children stop receiving
        // it.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, which processTouchEvent needs
        // to track the drag.
        return true;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painted after the children so the dim lies over them.
        super.dispatchDraw(canvas);
        if (capturedView.getTop() > 0) {
            // top
            Integer alpha = evaluator.evaluate(capturedView.getTop() / (float)capturedView.getMeasuredHeight()*1.0f,0,100);
            dimPaint.setColor(Color.argb(100 - alpha,0,0,0));
            canvas.drawRect(0, 0, capturedView.getMeasuredWidth(), capturedView.getTop(), dimPaint);
        } else if (capturedView.getTop() < 0) {
            // With the child moved up, the uncovered strip runs from the child's bottom edge to
            // the layout's bottom.
            Integer alpha = evaluator.evaluate(-capturedView.getTop() / (float)capturedView.getMeasuredHeight()*1.0f,0,100);
            dimPaint.setColor(Color.argb(100 - alpha,0,0,0));
            canvas.drawRect(0,
                    capturedView.getMeasuredHeight() + capturedView.getTop(),
                    getMeasuredWidth(),
                    getMeasuredHeight(),
                    dimPaint);
        }

        if(capturedView.getLeft()>0){
            // left
            Integer alpha = evaluator.evaluate(capturedView.getLeft()*1.0f / capturedView.getMeasuredWidth(),0,100);
            dimPaint.setColor(Color.argb(100 - alpha,0,0,0));
            canvas.drawRect(0, 0, capturedView.getLeft(),
                    getMeasuredHeight(), dimPaint);
        }else if(capturedView.getLeft()<0){
            Integer alpha = evaluator.evaluate(-capturedView.getLeft() / (float)capturedView.getMeasuredWidth()*1.0f,0,100);
            dimPaint.setColor(Color.argb(100 - alpha,0,0,0));
            // With the child moved left, the uncovered strip runs from the child's right edge to
            // the layout's right edge.
            canvas.drawRect(capturedView.getLeft() + getMeasuredWidth(), 0,
                    getMeasuredWidth(),
                    getMeasuredHeight(),
                    dimPaint);
        }
    }

}
