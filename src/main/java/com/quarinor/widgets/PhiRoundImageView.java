/*
 * Clips the ImageView's normal drawing to a circle: each onDraw rebuilds the path from the current
 * size and padding, clips the canvas, draws, then restores the canvas.
 */
package com.quarinor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image inside a circle: the largest circle that fits the view, centred.
 * Used for avatars.
 */
public class PhiRoundImageView extends ImageView {

    private final Path mClipPath = new Path();

    public PhiRoundImageView(Context context) {
        super(context);
    }

    public PhiRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhiRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // When padding leaves no room, the image is drawn unclipped.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        // For a 100x80 view with padding 10 on each side, the content is 80x60, so the centre is
        // (50, 40) and the radius is 30.
        mClipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving and restoring keeps the clip from applying to anything drawn after onDraw.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
