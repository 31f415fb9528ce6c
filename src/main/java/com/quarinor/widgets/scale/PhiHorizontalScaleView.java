package com.quarinor.widgets.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Horizontal ruler: values grow to the right, marks hang from the top edge with a label under
 * every tenth one, and the indicator is a vertical line in the middle.
 */
public class PhiHorizontalScaleView extends BaseScaleView {

    private static final int DEFAULT_HEIGHT_DP = 64;

    public PhiHorizontalScaleView(Context context) {
        super(context);
    }

    public PhiHorizontalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhiHorizontalScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as setRange.
     */
    public void setHorizontalRange(int min, int max) {
        setRange(min, max);
    }

    @Override
    protected float touchPosition(MotionEvent event) {
        // Dragging to the left brings higher values to the indicator.
        return -event.getX();
    }

    @Override
    protected float touchVelocity(VelocityTracker tracker) {
        return -tracker.getXVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(dp(DEFAULT_HEIGHT_DP)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getWidth() / 2f;
        float longMark = height * 0.45f;
        float midMark = height * 0.32f;
        float shortMark = height * 0.22f;
        // Only the marks that can be on screen are drawn.
        int first = Math.max(mMin, mMin + (int) Math.floor((mOffset - centerX) / mMarkSpacing));
        int last = Math.min(mMax, mMin + (int) Math.ceil((mOffset + centerX) / mMarkSpacing));
        for (int value = first; value <= last; value++) {
            float x = centerX + (value - mMin) * mMarkSpacing - mOffset;
            float length = value % 10 == 0 ? longMark : value % 5 == 0 ? midMark : shortMark;
            canvas.drawLine(x, top, x, top + length, mMarkPaint);
            if (value % 10 == 0) {
                canvas.drawText(String.valueOf(value), x,
                        top + longMark + mTextPaint.getTextSize() * 1.2f, mTextPaint);
            }
        }
        canvas.drawLine(centerX, top, centerX, top + height * 0.55f, mIndicatorPaint);
    }
}
