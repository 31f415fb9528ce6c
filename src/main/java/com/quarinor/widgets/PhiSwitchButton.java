package com.quarinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * On/off switch drawn in code: a track with a round knob, on the left when off and on the right
 * when on. The track drawable gets the switch's drawable state, so a selector can colour it by
 * state_checked; without one the track is a grey (off) or green (on) pill. While on, the knob is
 * the "on" drawable when one is set, otherwise a white disc. A tap toggles the switch while it is
 * clickable, and the usual CompoundButton listener is told of every change.
 */
public class PhiSwitchButton extends CompoundButton {

    private static final int DEFAULT_WIDTH_DP = 51;
    private static final int DEFAULT_HEIGHT_DP = 31;
    private static final int TRACK_OFF_COLOR = 0xFFDDDDDD;
    private static final int TRACK_ON_COLOR = 0xFF4CD964;

    private Drawable mTrackDrawable;
    private Drawable mKnobOnDrawable;
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrackRect = new RectF();
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhiSwitchButton(Context context) {
        super(context);
        init();
    }

    public PhiSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhiSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setButtonDrawable(null);
        setClickable(true);
        mTrackPaint.setStyle(Paint.Style.FILL);
        mKnobPaint.setColor(Color.WHITE);
        mKnobPaint.setStyle(Paint.Style.FILL);
        mKnobBorderPaint.setColor(0x22000000);
        mKnobBorderPaint.setStyle(Paint.Style.STROKE);
        mKnobBorderPaint.setStrokeWidth(dp(0.5f));
    }

    /**
     * The knob shown while the switch is on; null goes back to the white disc.
     */
    public void setBitmapOn(Drawable drawable) {
        mKnobOnDrawable = drawable;
        invalidate();
    }

    /**
     * The track behind the knob, as a drawable resource (a selector may use state_checked).
     */
    public void setTrackResource(int resId) {
        mTrackDrawable = getResources().getDrawable(resId);
        if (mTrackDrawable != null) {
            mTrackDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mTrackDrawable != null && mTrackDrawable.isStateful()) {
            mTrackDrawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(dp(DEFAULT_WIDTH_DP)) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(dp(DEFAULT_HEIGHT_DP)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float height = bottom - top;
        if (mTrackDrawable != null) {
            mTrackDrawable.setBounds(left, top, right, bottom);
            mTrackDrawable.draw(canvas);
        } else {
            mTrackPaint.setColor(isChecked() ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
            mTrackRect.set(left, top, right, bottom);
            canvas.drawRoundRect(mTrackRect, height / 2f, height / 2f, mTrackPaint);
        }

        float inset = dp(2f);
        float radius = height / 2f - inset;
        float cy = top + height / 2f;
        float cx = isChecked() ? right - inset - radius : left + inset + radius;
        if (isChecked() && mKnobOnDrawable != null) {
            mKnobOnDrawable.setBounds(Math.round(cx - radius), Math.round(cy - radius),
                    Math.round(cx + radius), Math.round(cy + radius));
            mKnobOnDrawable.draw(canvas);
        } else {
            canvas.drawCircle(cx, cy, radius, mKnobPaint);
            canvas.drawCircle(cx, cy, radius, mKnobBorderPaint);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mTrackDrawable || who == mKnobOnDrawable;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
