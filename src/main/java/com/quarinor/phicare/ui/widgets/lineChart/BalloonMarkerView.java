/*
 * Draws a chart marker in two parts: a point image centred on the highlighted position, and a
 * background drawable with formatted text. The text sits above that point, or below it when the
 * highlight is a DataLineHighlighter flagged as a minimum. refreshContent must run before draw,
 * since it sets both the text and the signed vertical gap that draw reads. Every position passes
 * through the private getOffsetForDrawingAtPoint, which shifts a box back inside the chart and
 * writes into the single shared mOffset object. Sizes and text style come from dimension and
 * colour resources through the setters, with defaults applied in the constructor.
 */
package com.quarinor.phicare.ui.widgets.lineChart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.text.TextPaint;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.quarinor.phicare.R;
import com.quarinor.phicare.util.BitmapUtils;
import com.quarinor.phicare.util.Logger;

import java.lang.ref.WeakReference;

public class BalloonMarkerView implements IMarker
{
    private Context mContext;

    private Drawable mLabelDrawable;

    private IAxisValueFormatter mAxisValueFormatter;

    private TextPaint mTextPaint;

    private Paint mPointPaint;

    private Bitmap mPointBitmap;

    private float mHorizontalPadding;

    private String mText;

    /**
     * Reused for every offset result, so each result must be read before the next offset call
     * overwrites it.
     */
    private MPPointF mOffset;

    /**
     * Held weakly so the marker does not keep the chart alive; when it is empty, offsets are
     * clamped only at the left and top edges.
     */
    private WeakReference<Chart> mWeakChart;

    /**
     * Unsigned distance between the point image and the label, read from a dimension resource.
     */
    private float mAbsGap;

    /**
     * Signed gap for the current highlight: negative puts the label above the point, positive puts
     * it below; refreshContent derives it from mAbsGap.
     */
    private float mGap;

    private float mLabelHeight;

    private float mLabelMinWidth;

    public BalloonMarkerView(Context context, @DrawableRes int labelId,
            @DrawableRes int pointId)
    {
        mContext = context;
        // Formats with no decimal digits until setValueFormatter replaces it.
        mAxisValueFormatter = new DefaultAxisValueFormatter(0);
        mLabelDrawable = mContext.getResources().getDrawable(labelId);
        Drawable drawable = mContext.getResources().getDrawable(pointId);
        mPointBitmap = BitmapUtils.drawableToBitmap(drawable);
        // The paint must exist before setDefaultValue runs, because the text setters write into
        // it.
        mTextPaint = new TextPaint();
        mPointPaint = new Paint();
        // DST_OVER draws the point image beneath pixels already in the target, so inside the layer
        // opened by DataLineChart.drawMarkers it lands under labels drawn earlier for other
        // highlights.
        PorterDuffXfermode foregroundXfermode = new
                PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        mPointPaint.setXfermode(foregroundXfermode);
        mOffset = new MPPointF();
        setDefaultValue();
    }

    private void setDefaultValue()
    {
        setTextSize(R.dimen.text_size_12sp);
        setTextColor(R.color.white);
        setGap(R.dimen.balloon_marker_gap);
        setTextPadding(R.dimen.balloon_marker_text_padding);
        setLabelHeight(R.dimen.balloon_marker_label_height);
        setLabelMinWidth(R.dimen.balloon_marker_label_min_width);
    }

    public float getMarkerHeight()
    {
        // Full vertical extent of label, gap and point image; for example, label 24, gap 4 and
        // image 12 give 40 pixels.
        return mLabelHeight + mAbsGap + mPointBitmap.getHeight();
    }

    public void setGap(@DimenRes int id)
    {
        mAbsGap = mContext.getResources().getDimension(id);
    }

    public void setLabelHeight(@DimenRes int id)
    {
        mLabelHeight = mContext.getResources().getDimension(id);
    }

    public void setLabelMinWidth(@DimenRes int id)
    {
        mLabelMinWidth = mContext.getResources().getDimension(id);
    }

    public void setTextPadding(@DimenRes int id)
    {
        mHorizontalPadding = mContext.getResources().getDimension(id);
    }

    public void setTextSize(@DimenRes int id)
    {
        float size = mContext.getResources().getDimension(id);
        mTextPaint.setTextSize(size);
    }

    public void setTextColor(@ColorRes int id)
    {
        int color = mContext.getResources().getColor(id);
        mTextPaint.setColor(color);
    }

    public void setChartView(Chart chartView)
    {
        mWeakChart = new WeakReference<Chart>(chartView);
    }

    public Chart getChartView()
    {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter)
    {
        // Null is ignored, so the formatter is never null when refreshContent calls it.
        if (valueFormatter != null)
        {
            mAxisValueFormatter = valueFormatter;
        }
    }

    @Override
    public MPPointF getOffset()
    {
        return mOffset;
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY)
    {
        return null;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        float value;
        // Candle entries show their high value; every other entry shows its y value.
        if (e instanceof CandleEntry)
        {
            CandleEntry ce = (CandleEntry) e;
            value = ce.getHigh();
        }
        else
        {
            value = e.getY();
        }
        // Defaults to placing the label above the point; only a highlight flagged as a minimum
        // flips it below.
        mGap = -mAbsGap;
        if (highlight instanceof DataLineHighlighter)
        {
            if (((DataLineHighlighter) highlight).isMinValue())
            {
                mGap = mAbsGap;
            }
        }
        // The formatter receives a null axis, so any formatter passed to setValueFormatter must
        // accept that.
        mText = mAxisValueFormatter.getFormattedValue(value, null);
        // Null or empty output falls back to the raw float text.
        if (mText == null || mText.length() == 0)
        {
            mText = String.valueOf(value);
        }
        Logger.e("BalloonMarkerView", "refreshContent");
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY)
    {
        float left;
        float top;
        float width;
        float height;

        // draw Bitmap
        width = mPointBitmap.getWidth();
        height = mPointBitmap.getHeight();
        // The point image is centred on (posX, posY), then nudged back inside the chart if it
        // overhangs.
        left = posX - width / 2;
        top = posY - height / 2;
        MPPointF pointOffset = getOffsetForDrawingAtPoint(width, height, left, top);
        float bitmapLeft = left + pointOffset.x;
        float bitmapTop = top + pointOffset.y;
        canvas.save();
        canvas.translate(bitmapLeft, bitmapTop);
        canvas.drawBitmap(mPointBitmap, 0, 0, mPointPaint);
        canvas.restore();

        // draw label text
        float textWidth = mTextPaint.measureText(mText);
        // Full line height from ascent to descent, used to centre the text vertically in the
        // label.
        float textHeight = mTextPaint.descent() - mTextPaint.ascent();
        float padding = mHorizontalPadding;
        width = textWidth + padding * 2;

        // Below the minimum width, this label's padding is recomputed so the text stays centred.
        // For example, a min width of 60 with text 40 wide gives padding 10.
        if (width < mLabelMinWidth)
        {
            width = mLabelMinWidth;
            padding = (width - textWidth) / 2;
        }
        height = mLabelHeight;
        left = posX - width / 2;
        // When mGap <= 0 the label's bottom meets the image's top; otherwise the label's top meets
        // the image's bottom.
        if (mGap <= 0)
        {
            top = bitmapTop - height;
        }
        else
        {
            top = bitmapTop + mPointBitmap.getHeight();
        }
        // Adding the signed gap pushes the label further from the point in either direction; with
        // a gap of 4 above, the top ends 4 pixels higher.
        top += mGap;
        drawDrawable(canvas, mLabelDrawable, width, height, left, top);

        canvas.save();
        // Recomputed with the same box that drawDrawable used, so text and background shift
        // together when clamped.
        MPPointF textOffset = getOffsetForDrawingAtPoint(width, height, left, top);
        float textX = left + textOffset.x + padding;
        // Ascent is negative, so subtracting it moves the baseline down; label height 30, text
        // height 16 and ascent -12 give a baseline at top + 7 + 12 = top + 19.
        float textY = top + textOffset.y + (height - textHeight) / 2 - mTextPaint.ascent();
        canvas.drawText(mText, textX, textY, mTextPaint);
        canvas.restore();
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, float width,
            float height, float left, float top)
    {
        MPPointF point = getOffsetForDrawingAtPoint(width, height, left, top);
        float x = left + point.x;
        float y = top + point.y;
        canvas.save();
        canvas.translate(x, y);
        // Bounds are set on each call because the same drawable is resized to each label's width.
        drawable.setBounds(0, 0, (int) width, (int) height);
        drawable.draw(canvas);
        canvas.restore();
    }

    /*
     * drawable 和 text 都调用这个方法.
     */
    private MPPointF getOffsetForDrawingAtPoint(float width, float height,
            float posX, float posY)
    {

        // The offset starts at zero, then each axis is shifted just enough to bring the box in.
        // For example, posX -6 gives x 6, and a chart width of 300 with posX 280 and width 40
        // gives -20. The left and top checks take precedence over the right and bottom ones.
        MPPointF offset = getOffset();
        offset.x = 0;
        offset.y = 0;

        Chart chart = getChartView();
        if (offset.x + posX < 0)
        {
            offset.x = -posX;
        }
        else if (chart != null && posX + width + offset.x > chart.getWidth())
        {
            offset.x = chart.getWidth() - posX - width;
        }

        if (offset.y + posY < 0)
        {
            offset.y = -posY;
        }
        else if (chart != null && posY + height + offset.y > chart.getHeight())
        {
            offset.y = chart.getHeight() - posY - height;
        }

        return offset;
    }
}
