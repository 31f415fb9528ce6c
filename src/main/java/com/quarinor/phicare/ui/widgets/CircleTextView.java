package com.quarinor.phicare.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Round badge with centred text, such as a count. It is at least as wide as it is tall, so short
 * text sits in a circle. The circle takes the colour of a plain colour background (red when there
 * is no background); any other background drawable is drawn as it is.
 */
public class CircleTextView extends TextView {

    private static final int DEFAULT_CIRCLE_COLOR = 0xFFFF4E4E;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mDrawCircle;

    public CircleTextView(Context context) {
        super(context);
        init(null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mCirclePaint.setStyle(Paint.Style.FILL);
        setGravity(Gravity.CENTER);
        if (attrs == null) {
            setTextColor(Color.WHITE);
        }
        updateCircle(getBackground());
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // The View constructor sets the XML background before this class's fields exist; init
        // reads it then.
        if (mCirclePaint != null) {
            updateCircle(background);
        }
    }

    /**
     * A plain colour (or no) background becomes the circle's colour; the view then draws no
     * rectangle behind it.
     */
    private void updateCircle(Drawable background) {
        if (background == null) {
            mCirclePaint.setColor(DEFAULT_CIRCLE_COLOR);
            mDrawCircle = true;
        } else if (background instanceof ColorDrawable) {
            mCirclePaint.setColor(((ColorDrawable) background).getColor());
            mDrawCircle = true;
            super.setBackground(null);
        } else {
            mDrawCircle = false;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width < height && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                    ? MeasureSpec.getSize(widthMeasureSpec) : Integer.MAX_VALUE;
            // Measured again at the new width, so the text is laid out and centred in it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(height, maxWidth),
                    MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawCircle) {
            float width = getWidth();
            float height = getHeight();
            float radius = Math.min(width, height) / 2f;
            if (width > height) {
                // Longer text gets a pill: a rounded rectangle with round ends.
                mRect.set(0, 0, width, height);
                canvas.drawRoundRect(mRect, radius, radius, mCirclePaint);
            } else {
                canvas.drawCircle(width / 2f, height / 2f, radius, mCirclePaint);
            }
        }
        super.onDraw(canvas);
    }
}
