package com.quarinor.widgets.scale;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * A ruler of whole values from a minimum to a maximum that the user drags or flings under a
 * fixed indicator in the middle of the view. When the ruler comes to rest it snaps to the nearest
 * mark. Subclasses choose the direction and draw the marks.
 *
 * The ruler's position is its offset: the distance in pixels from the minimum's mark to the
 * indicator, so the value at the indicator is minimum + offset / mark spacing.
 */
public abstract class BaseScaleView extends View {

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_FLINGING = 2;
    private static final int STATE_SETTLING = 3;
    private static final int SETTLE_DURATION_MS = 150;

    protected static final int MARK_COLOR = 0xFFCCCCCC;
    protected static final int TEXT_COLOR = 0xFF999999;
    protected static final int INDICATOR_COLOR = 0xFF26B8A5;

    protected int mMin = 0;
    protected int mMax = 100;
    protected float mOffset;
    protected float mMarkSpacing;
    protected final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private float mDownPosition;
    private float mLastPosition;
    private int mState = STATE_IDLE;
    private OnScrollListener mListener;

    public BaseScaleView(Context context) {
        super(context);
        init(context);
    }

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mMarkSpacing = dp(8);
        mMarkPaint.setColor(MARK_COLOR);
        mMarkPaint.setStrokeWidth(dp(1));
        mMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mIndicatorPaint.setColor(INDICATOR_COLOR);
        mIndicatorPaint.setStrokeWidth(dp(2));
        mIndicatorPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The values the ruler shows, both included. A max below min is taken as min. The value at
     * the indicator stays where it was, moved into the new range when outside it.
     */
    public void setRange(int min, int max) {
        int value = getValueAtIndicator();
        mMin = min;
        mMax = Math.max(min, max);
        stopScrolling();
        mOffset = offsetOf(value);
        invalidate();
    }

    /**
     * Moves the ruler to the value at once, clamped into the range. The listener is not told.
     */
    public void setCurrentValue(int value) {
        stopScrolling();
        mOffset = offsetOf(value);
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    /**
     * The value at the indicator: the mark nearest to it.
     */
    protected int getValueAtIndicator() {
        int value = mMin + Math.round(mOffset / mMarkSpacing);
        return Math.max(mMin, Math.min(mMax, value));
    }

    /**
     * Where along the scrolling direction a touch is, growing the way that brings higher values
     * to the indicator.
     */
    protected abstract float touchPosition(MotionEvent event);

    /**
     * The tracker's velocity along the same direction as touchPosition.
     */
    protected abstract float touchVelocity(VelocityTracker tracker);

    private float offsetOf(int value) {
        int clamped = Math.max(mMin, Math.min(mMax, value));
        return (clamped - mMin) * mMarkSpacing;
    }

    private float maxOffset() {
        return (mMax - mMin) * mMarkSpacing;
    }

    private void stopScrolling() {
        mScroller.forceFinished(true);
        mState = STATE_IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float position = touchPosition(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownPosition = position;
                mLastPosition = position;
                if (mState == STATE_FLINGING || mState == STATE_SETTLING) {
                    // Catching a moving ruler starts a drag at once.
                    mState = STATE_DRAGGING;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mState != STATE_DRAGGING && Math.abs(position - mDownPosition) > mTouchSlop) {
                    // The drag starts at the edge of the slop, so only the slop is lost.
                    mState = STATE_DRAGGING;
                    mLastPosition = mDownPosition
                            + (position > mDownPosition ? mTouchSlop : -mTouchSlop);
                }
                if (mState == STATE_DRAGGING) {
                    scrollRulerBy(position - mLastPosition);
                    mLastPosition = position;
                    notifyListener(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                float velocity = touchVelocity(mVelocityTracker);
                if (mState == STATE_DRAGGING && Math.abs(velocity) > mMinFlingVelocity) {
                    mState = STATE_FLINGING;
                    mScroller.fling(Math.round(mOffset), 0, Math.round(velocity), 0, 0,
                            Math.round(maxOffset()), 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settle();
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = Math.max(0f, Math.min(maxOffset(), mScroller.getCurrX()));
            if (mState == STATE_FLINGING) {
                notifyListener(true);
            }
            postInvalidateOnAnimation();
        } else if (mState == STATE_FLINGING) {
            settle();
        } else if (mState == STATE_SETTLING) {
            mOffset = offsetOf(getValueAtIndicator());
            mState = STATE_IDLE;
            invalidate();
            notifyListener(false);
        }
    }

    /**
     * Snaps to the nearest mark; the listener hears the final value once the ruler is there.
     */
    private void settle() {
        float target = offsetOf(getValueAtIndicator());
        int distance = Math.round(target - mOffset);
        if (distance == 0) {
            mOffset = target;
            mState = STATE_IDLE;
            invalidate();
            notifyListener(false);
        } else {
            mState = STATE_SETTLING;
            mScroller.startScroll(Math.round(mOffset), 0, distance, 0, SETTLE_DURATION_MS);
            postInvalidateOnAnimation();
        }
    }

    private void scrollRulerBy(float delta) {
        mOffset = Math.max(0f, Math.min(maxOffset(), mOffset + delta));
        invalidate();
    }

    private void notifyListener(boolean scrolling) {
        if (mListener != null) {
            int value = getValueAtIndicator();
            mListener.onScroll(scrolling, value);
            mListener.onScrollChanged(scrolling, value);
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mScroller.forceFinished(true);
        recycleVelocityTracker();
        super.onDetachedFromWindow();
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Hears the value at the indicator while the ruler moves (scrolling true) and once more when
     * it has come to rest on a mark (scrolling false). Both methods are called each time;
     * override the one you need.
     */
    public abstract static class OnScrollListener {

        public void onScroll(boolean scrolling, int value) {
        }

        public void onScrollChanged(boolean scrolling, int value) {
        }
    }
}
