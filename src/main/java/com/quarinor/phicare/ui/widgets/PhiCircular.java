/*
 * Draws a circular progress arc with a percentage label, sized from the display rather than from
 * its parent. onMeasure records the display width and height that onDraw uses for its geometry, so
 * a measure pass must come before drawing, and setPowerValue supplies the percent value both the
 * arc and the label show.
 */
package com.quarinor.phicare.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.quarinor.phicare.R;

public class PhiCircular extends View {
    private Paint paint;
    /**
     * Percentage shown; it is not clamped to any range.
     */
    private int powerValue = 0;
    private int height;
    private int width;

    public PhiCircular(Context context) {
        this(context, null);
    }

    public PhiCircular(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhiCircular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        // The stroke style with width 15 draws only the ring outline of the arc.
        paint.setStrokeWidth(15);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(context.getResources().getColor(R.color.progress_background));
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's limits: the view claims the full display width and one third of its
        // height, e.g. 1080x1920 gives 1080x640.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        this.setMeasuredDimension(width, height/3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A square of side width/2 centred at (width/2 - 5, height/6 + 15); for 1080x1920 that
        // spans x 265..805 and y 65..605.
        RectF oval = new RectF(width/2 - width/4 - 5,
                height/6+20 - width/4 - 5,
                width/2 + width/4 - 5,
                height/6+20 + width/4 - 5);

        // Starts at 12 o'clock (-90 degrees) and sweeps clockwise; integer division truncates, so
        // 33 gives 11880/100 = 118 degrees.
        canvas.drawArc(oval , -90, powerValue*360/100, false, paint);

        Paint textPaint=new Paint();
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(150);
        // The baseline sits at height/6, just above the ring's centre at height/6 + 15.
        canvas.drawText(powerValue+"%",width/2,height/6,textPaint);

        super.onDraw(canvas);
    }

    /**
     * Only stores the value; it shows on the next onDraw, as this method does not request a
     * redraw.
     */
    public void setPowerValue(int powerValue) {
        this.powerValue = powerValue;
    }
}
