/*
 * Draws a vertical ruler and turns vertical drags into scale movement through BaseScaleView, which
 * supplies mOffset, mMarkSpacing, mMin, mMax and the paints. touchPosition and touchVelocity hand
 * the base class raw Y values, so dragging down moves higher values toward the indicator. onDraw
 * draws only the marks within half a view height of the centre line. The measured width is the
 * default dp width plus horizontal padding, and the height comes from the parent's spec.
 */
package com.quarinor.widgets.scale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Vertical ruler: values grow upwards, marks stick out from the left edge with a label beside
 * every tenth one, and the indicator is a horizontal line in the middle.
 */
public class PhiVerticalScaleView extends BaseScaleView {

    private static final int DEFAULT_WIDTH_DP = 80;

    public PhiVerticalScaleView(Context context) {
        super(context);
        init();
    }

    public PhiVerticalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhiVerticalScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Left alignment makes each label start at its x position, so labels begin just to the right
     * of the long marks.
     */
    private void init() {
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Same as setRange.
     */
    public void setVerticalRange(int min, int max) {
        setRange(min, max);
    }

    @Override
    protected float touchPosition(MotionEvent event) {
        // Dragging down brings higher values, which sit above, to the indicator.
        return event.getY();
    }

    @Override
    protected float touchVelocity(VelocityTracker tracker) {
        return tracker.getYVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(dp(DEFAULT_WIDTH_DP)) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float longMark = width * 0.4f;
        float midMark = width * 0.28f;
        float shortMark = width * 0.18f;
        // ascent is negative and descent positive, so this centres the text on the mark. For
        // example, ascent -20 and descent 5 give an offset of 7.5.
        float textOffsetY = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        // With mMin 0, mOffset 125, spacing 10 and centerY 100, first is floor(25 / 10) = 2 and
        // last is ceil(225 / 10) = 23. mMin and mMax clamp both ends.
        int first = Math.max(mMin, mMin + (int) Math.floor((mOffset - centerY) / mMarkSpacing));
        int last = Math.min(mMax, mMin + (int) Math.ceil((mOffset + centerY) / mMarkSpacing));
        for (int value = first; value <= last; value++) {
            // The mark whose distance equals mOffset sits on centerY. Larger values are drawn
            // higher because their y values are smaller.
            float y = centerY - ((value - mMin) * mMarkSpacing - mOffset);
            float length = value % 10 == 0 ? longMark : value % 5 == 0 ? midMark : shortMark;
            canvas.drawLine(left, y, left + length, y, mMarkPaint);
            if (value % 10 == 0) {
                canvas.drawText(String.valueOf(value), left + longMark + dp(6), y + textOffsetY,
                        mTextPaint);
            }
        }
        // A little longer than the long marks, but short of the labels.
        canvas.drawLine(left, centerY, left + longMark + dp(3), centerY, mIndicatorPaint);
    }
}
