/*
 * Draws a horizontal bar in three stacked rows: optional text at the top, a background strip
 * carrying a thumb placed by a 0 to 100 progress, and an arrow at the bottom placed by its own 0
 * to 100 value. All sizes come from the drawables' intrinsic dimensions and the paint's text
 * metrics. onMeasure adds them up to get the wanted height, and onDraw places the rows upward from
 * the bottom of the measured height. Only setDrawThumb invalidates, so after changing the
 * progress, text or arrow the caller must trigger the redraw.
 */
package com.quarinor.phicare.ui.widgets.balance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.quarinor.phicare.R;
import com.quarinor.phicare.util.CommonUtils;

public class HealthProgress extends View {

    private static final String TAG = "HealthProgress";
    private Drawable mBackgroundDrawable;
    private Drawable mThumbDrawable;
    private Drawable mArrowsDrawable;
    /**
     * Counted only in the measured height, as the space kept between the text row and the thumb
     * row.
     */
    private int mTextMarginBottom = CommonUtils.dipToPx(6.0F);
    /**
     * Gap above the arrow row, used in the measured height and in the y positions of the thumb and
     * the background.
     */
    private int mArrowsMarginTop = CommonUtils.dipToPx(3.0F);
    private Paint mPaint;
    /**
     * Recomputed on every draw from the paint, so a setTextSize change takes effect at the next
     * draw.
     */
    private int mTextHeight;
    /**
     * Off by default: until setDrawThumb(true) is called, neither the thumb nor the text is drawn.
     */
    private boolean mDrawThumb = false;
    private int mProgress;
    private String mText;
    private int mTextSize;
    private int mTextColor;
    /**
     * onDraw clamps this field in place to 3..96 when it lies within 0..100, and skips the arrow
     * for values outside 0..100.
     */
    private int mArrowsProgress;

    public HealthProgress(Context context) {
        super(context);
        init();
    }

    public HealthProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HealthProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so the paint and the three drawables exist before any measure
     * or draw.
     */
    private void init() {
        mTextSize = (int) getResources()
                .getDimension(R.dimen.basic_data_health_progress_text_size);
        mTextColor = getResources().getColor(R.color.health_progress_text_color);
        mPaint = new Paint();
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mPaint.setAntiAlias(true);
        mBackgroundDrawable = getResources().getDrawable(R.drawable.health_percentage_bg);
        mThumbDrawable = getResources().getDrawable(R.drawable.health_percentage_thumb);
        mArrowsDrawable = getResources().getDrawable(R.drawable.icon_arrows);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec); //获取宽度
        // This is the mode of the height spec; the width is always taken as given.
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Wanted height is text height + thumb + 6 dip + arrow + 3 dip. For example, a 20 px text
        // line, a 30 px thumb and a 12 px arrow at density 2 give 20+30+12+12+6 = 80 px.
        int height = (int) (
                mPaint.descent() - mPaint.ascent() + mThumbDrawable.getIntrinsicHeight()
                        + mTextMarginBottom + mArrowsDrawable.getIntrinsicHeight()
                        + mArrowsMarginTop);
        // Unless the parent sets the height exactly, the computed height is used, including under
        // AT_MOST.
        if (MeasureSpec.EXACTLY != widthMode) { //高度不是精确值
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(width, heightSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw: ");
        mTextHeight = (int) (mPaint.descent() - mPaint.ascent());
        int backgroundY = getBackgroundY();
        mBackgroundDrawable.setBounds(0, backgroundY, getMeasuredWidth(),
                backgroundY + mBackgroundDrawable.getIntrinsicHeight());
        mBackgroundDrawable.draw(canvas);

        if (mDrawThumb) {
            // Computed before the range check because the text below reuses it to centre itself on
            // the thumb.
            float thumbX = getThumbX(mProgress);
            if (mProgress >= 0 && mProgress <= 100) {
                int thumbY = getThumbY();
                mThumbDrawable
                        .setBounds((int) thumbX, thumbY,
                                (int) thumbX + mThumbDrawable.getIntrinsicWidth(),
                                thumbY + mThumbDrawable.getIntrinsicHeight());
                mThumbDrawable.draw(canvas);
            }

            if (!TextUtils.isEmpty(mText) && mProgress >= 0 && mProgress <= 100) {
                // Using the full text height as the baseline puts the glyphs at the top of the
                // view and leaves room for the descent.
                int textY = mTextHeight;
                // Left edge of the thumb plus half its intrinsic width, with integer division,
                // gives the thumb's centre.
                int textX = (int) (thumbX + mThumbDrawable.getIntrinsicWidth() / 2);
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mText, textX, textY, mPaint);
            }
        }

        if (mArrowsProgress >= 0 && mArrowsProgress <= 100) {
            // Pulls extreme values in to 3 or 96 so the arrow stays clear of the bar's ends. The
            // clamped value is written back to the field.
            if (mArrowsProgress < 3) {
                mArrowsProgress = 3;
            }
            if (mArrowsProgress > 96) {
                mArrowsProgress = 96;
            }
            // Centres the arrow under the point where a thumb at that progress would be centred.
            float arrowsX = getThumbX(mArrowsProgress) + mThumbDrawable.getIntrinsicWidth() / 2
                    - mArrowsDrawable.getIntrinsicWidth() / 2;
            // The arrow row is pinned to the bottom edge of the measured height.
            int arrowsY = getMeasuredHeight() - mArrowsDrawable.getIntrinsicHeight();
            mArrowsDrawable
                    .setBounds((int) arrowsX, arrowsY,
                            (int) arrowsX + mArrowsDrawable.getIntrinsicWidth(),
                            arrowsY + mArrowsDrawable.getIntrinsicHeight());
            mArrowsDrawable.draw(canvas);
        }
    }

    public void setDrawThumb(boolean drawThumb) {
        mDrawThumb = drawThumb;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public void setArrowsProgress(int arrowsProgress) {
        mArrowsProgress = arrowsProgress;
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
        mPaint.setTextSize(textSize);
    }

    /**
     * Maps 0..100 to a left edge from 0 up to width minus thumb width, which keeps the thumb
     * inside the view. For example, width 330, thumb 30 and progress 50 give 300/100*50 = 150.
     */
    private float getThumbX(int progress) {
        return (getMeasuredWidth() - mThumbDrawable.getIntrinsicWidth()) / 100f * progress;
    }

    /**
     * Puts the thumb's bottom just above the arrow row and its 3 dip gap.
     */
    private int getThumbY() {
        return getMeasuredHeight() - mThumbDrawable.getIntrinsicHeight() - mArrowsDrawable
                .getIntrinsicHeight() - mArrowsMarginTop;
    }

    /**
     * Matches the background's centre to the thumb's centre. For example, height 80, arrow 12, gap
     * 6, thumb 30 and background 10 give 80-12-6-(30-10)/2-10 = 42, so the background spans
     * 42..52, and the thumb spans 32..62; both are centred at 47.
     */
    private int getBackgroundY() {
        return getMeasuredHeight() - mArrowsDrawable.getIntrinsicHeight() - mArrowsMarginTop
                - (mThumbDrawable.getIntrinsicHeight() - mBackgroundDrawable.getIntrinsicHeight())
                / 2 - mBackgroundDrawable.getIntrinsicHeight();
    }
}
