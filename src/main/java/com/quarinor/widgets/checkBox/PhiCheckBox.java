package com.quarinor.widgets.checkBox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round check box drawn in code: an empty ring when unchecked, a filled disc with a white tick
 * when checked. The marker progress (0 to 1) scales the disc and draws the tick, so a change can
 * be animated. A tap toggles the box while it is enabled.
 */
public class PhiCheckBox extends View {

    private static final int DEFAULT_SIZE_DP = 22;
    private static final long ANIMATION_DURATION_MS = 200;
    private static final int CHECKED_COLOR = 0xFF26B8A5;
    private static final int UNCHECKED_COLOR = 0xFFCCCCCC;

    /**
     * The checked state. Setting it directly changes neither the marker nor the listener; set the
     * marker progress alongside it.
     */
    public boolean mChecked;

    private float mMarkerProgress;
    private CheckBoxListener mListener;
    private ValueAnimator mAnimator;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();

    public PhiCheckBox(Context context) {
        super(context);
        init();
    }

    public PhiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhiCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float stroke = dp(1.5f);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(UNCHECKED_COLOR);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(CHECKED_COLOR);
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setStrokeWidth(dp(2f));
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mTickPaint.setStrokeJoin(Paint.Join.ROUND);
        mTickPaint.setColor(Color.WHITE);
        setClickable(true);
    }

    public void setCheckBoxListener(CheckBoxListener listener) {
        mListener = listener;
    }

    /**
     * Draws the marker at this progress: 0 is unchecked, 1 fully checked. Values outside are
     * clamped. The checked state is not changed.
     */
    public void setCheckMarkerProgress(float progress) {
        cancelAnimation();
        mMarkerProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * Sets the state and moves the marker to it, animated or at once. The listener is told when
     * the state changes.
     */
    public void setChecked(boolean checked, boolean animate) {
        boolean changed = mChecked != checked;
        mChecked = checked;
        float target = checked ? 1f : 0f;
        if (animate) {
            cancelAnimation();
            mAnimator = ValueAnimator.ofFloat(mMarkerProgress, target);
            mAnimator.setDuration(ANIMATION_DURATION_MS);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mMarkerProgress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            setCheckMarkerProgress(target);
        }
        if (changed && mListener != null) {
            mListener.onCheckedChanged(checked, this);
        }
    }

    @Override
    public boolean performClick() {
        setChecked(!mChecked, true);
        return super.performClick();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(dp(DEFAULT_SIZE_DP));
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f - mRingPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        if (mMarkerProgress <= 0f) {
            return;
        }
        canvas.drawCircle(cx, cy, radius * mMarkerProgress, mFillPaint);

        // The tick runs from its left end down to the bottom point and up to the right end; the
        // progress draws that path from the start.
        float startX = cx - radius * 0.45f;
        float startY = cy;
        float midX = cx - radius * 0.1f;
        float midY = cy + radius * 0.35f;
        float endX = cx + radius * 0.5f;
        float endY = cy - radius * 0.3f;
        float first = (float) Math.hypot(midX - startX, midY - startY);
        float second = (float) Math.hypot(endX - midX, endY - midY);
        float drawn = (first + second) * mMarkerProgress;
        mTickPath.reset();
        mTickPath.moveTo(startX, startY);
        if (drawn <= first) {
            float f = drawn / first;
            mTickPath.lineTo(startX + (midX - startX) * f, startY + (midY - startY) * f);
        } else {
            float f = (drawn - first) / second;
            mTickPath.lineTo(midX, midY);
            mTickPath.lineTo(midX + (endX - midX) * f, midY + (endY - midY) * f);
        }
        canvas.drawPath(mTickPath, mTickPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
