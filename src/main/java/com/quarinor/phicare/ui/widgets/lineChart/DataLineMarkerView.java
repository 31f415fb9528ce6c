/*
 * Layout-based marker that shows an entry's value in a text view over a background drawable and
 * paints a selection-circle image after the view content. refreshContent sets the text, either as
 * a plain number or as a percentage with a chosen number of decimals. getOffset positions the view
 * centred horizontally with its bottom on the highlighted point. draw translates the canvas by
 * that offset, draws the layout, then draws the circle image in the same translated space.
 */
package com.quarinor.phicare.ui.widgets.lineChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.quarinor.phicare.R;
import com.quarinor.phicare.util.BitmapUtils;

public class DataLineMarkerView extends MarkerView
{
    private RelativeLayout mMarkerContent;

    private Drawable mDrawable;

    private Rect mDrawableBoundsCache = new Rect();

    private TextView tvContent;

    /**
     * Decimal places passed to Format.formatDigit; setChartType changes it together with the type.
     */
    private int mDecimalCount = 1;

    private Type mType = Type.DECIMAL;

    /**
     * constructor
     * @param context
     * @param layoutResource
     */
    public DataLineMarkerView(Context context, int layoutResource)
    {
        super(context, layoutResource);
        mMarkerContent = (RelativeLayout) findViewById(R.id.marker_content);
        mMarkerContent.setBackground(getResources().getDrawable(R.drawable.weight_marker_bg));
        tvContent = (TextView) findViewById(R.id.tvContent);
        mDrawable = context.getResources().getDrawable(R.drawable.selected_circle_weight);
    }

    public void setChartType(Type type, int count)
    {
        mType = type;
        mDecimalCount = count;
    }

    public enum Type
    {
        PERCENTAGE, DECIMAL
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight)
    {
        if (e instanceof CandleEntry)
        {
            CandleEntry ce = (CandleEntry) e;
            // Candle entries always show their high value without a percent sign, whatever the
            // type.
            tvContent.setText("" + Format.formatDigit(ce.getHigh(), mDecimalCount));
        }
        else
        {
            switch (mType)
            {
                case DECIMAL:
                    tvContent.setText("" + Format.formatDigit(e.getY(), mDecimalCount));
                    break;
                case PERCENTAGE:
                    tvContent.setText(Format.formatDigit(e.getY(), mDecimalCount) + "%");
                    break;
                default:
            }
        }
        // The base refreshContent runs after the text is set, so the layout reflects the new text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset()
    {
        // Half the view's width to the left and its full height up, so the view sits centred above
        // the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY)
    {
        // The MarkerView implementation starts from getOffset and can shift it to keep the view
        // inside the chart.
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        float bitmapWidth = mDrawable.getIntrinsicWidth();
        float bitmapHeight = mDrawable.getIntrinsicHeight();
        // Keeps the drawable's current left and top but sizes it to its intrinsic width and height
        // before it is turned into a bitmap.
        mDrawable.copyBounds(mDrawableBoundsCache);
        mDrawable.setBounds(mDrawableBoundsCache.left, mDrawableBoundsCache.top,
                mDrawableBoundsCache.left + (int) bitmapWidth, mDrawableBoundsCache.top + (int)
                bitmapHeight);
        canvas.drawBitmap(BitmapUtils.drawableToBitmap(mDrawable),
                getWidth() / 2 - 15f, getHeight() - 12f, new Paint());
        canvas.restoreToCount(saveId);
    }
}
