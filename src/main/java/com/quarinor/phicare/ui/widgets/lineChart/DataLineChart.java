/*
 * Configures a line chart for dated readings: a custom x-axis renderer, month/day labels, a filled
 * bezier line and a BalloonMarkerView drawn for each highlight. highlightMaxMinValues picks the
 * largest and smallest values from a start index and highlights both, tagging the minimum so its
 * label drops below the line. Taps go through LineTouchListener, which shares mLastHighlights with
 * that method, so tapping a point already highlighted changes nothing. Markers are drawn into
 * their own canvas layer so the marker's blend mode only mixes with marker pixels.
 */
package com.quarinor.phicare.ui.widgets.lineChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.quarinor.phicare.R;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.DateUtils;
import com.quarinor.phicare.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DataLineChart extends LineChart
{
    public static final String TAG = "DataLineChart";

    private int mMinIndex;

    private Drawable mExtremeCircle;

    private DataLineXAxisRenderer mDateLineXAxisRenderer;

    /**
     * Current highlights, written by highlightMaxMinValues and by tap handling, and read to ignore
     * repeated taps.
     */
    private List<Highlight> mLastHighlights;

    private DataLine.Range mRange;

    private BalloonMarkerView mMarkerView;

    public DataLineChart(Context context)
    {
        super(context);
    }

    public DataLineChart(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public DataLineChart(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init()
    {
        // super.init() must run first, since it creates the view port handler, x axis and
        // transformer that the renderer is built from.
        super.init();
        mDateLineXAxisRenderer = new DataLineXAxisRenderer(mViewPortHandler, mXAxis,
                mLeftAxisTransformer);
        mDateLineXAxisRenderer.setLineChart(this);
        mXAxisRenderer = mDateLineXAxisRenderer;
        mLastHighlights = new ArrayList<>();
        // 3f is passed as the drag trigger distance of the base touch listener.
        this.setOnTouchListener(new LineTouchListener(this, this.getViewPortHandler().getMatrixTouch(), 3f));
        mMarkerView = new BalloonMarkerView(getContext(),
                R.drawable.weight_marker_bg,
                R.drawable.selected_circle_weight);
        // The marker keeps a weak reference to this chart so it can clamp its drawing inside the
        // chart bounds.
        mMarkerView.setChartView(this);
        setMarker(mMarkerView);
    }

    public void customChartFeature()
    {
        // reset
        clear();
        // 禁用描述文本
        setNoDataText("");
        Description description = getDescription();
        description.setEnabled(false);
        // 关闭图例
        getLegend().setEnabled(false);
        setDragEnabled(false);
        setScaleYEnabled(false);
        // 缩放
        setScaleXEnabled(false);
        // 取消双击缩放
        setDoubleTapToZoomEnabled(false);
        setBackgroundColor(Color.WHITE);
        YAxis yAxis = getAxisLeft();
        // 关闭Y轴
        yAxis.setEnabled(false);
        // Extra top and bottom spacing widens the y range beyond the data as percentages of the
        // range, leaving room for labels above the maximum and below the minimum.
        yAxis.setSpaceTop(63);
        yAxis.setSpaceBottom(79);
        YAxis yAxisRight = getAxisRight();
        yAxisRight.setEnabled(false);
        // 配置x轴
        XAxis xAxis = getXAxis();
        // 显示表格线
        xAxis.setDrawGridLines(true);
        // Grid lines are dashed, with dashes and gaps 2 units long.
        xAxis.setGridDashedLine(new DashPathEffect(new float[] { 2, 2 }, 0));
        xAxis.setGridLineWidth(0.5f);
        // x轴的位置
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 这个是描述X轴的横线
        xAxis.setAxisLineWidth(0);
        xAxis.setAxisLineColor(getResources().getColor(R.color.transparent));
        xAxis.setTextSize(CommonUtils.scaleTextSize(getContext(), 10));
        xAxis.setTextColor(getResources().getColor(R.color.chart_x_axis_text));
        // Granularity 1 keeps axis labels at least one x unit apart.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value, AxisBase axis)
            {
                // The x value is rounded up to a whole number, turned into milliseconds by
                // DateUtils.toMillis and shown as month/day without leading zeros, such as "3/7".
                long millis = (long) Math.ceil(value);
                DateTime time = new DateTime(DateUtils.toMillis(millis));
                Logger.d(TAG, "getFormattedValue:" + value + " date:" + time.toString
                        ("yyyy-MM-dd"));
                return time.getMonthOfYear() + "/" + time.getDayOfMonth();
            }
        });
    }

    public void customLineFeature(LineDataSet set)
    {
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(getResources().getColor(R.color
                .weight_line_color));
        set.setLineWidth(1f);
        // Circles are off and the highlight colour is transparent, so a selected point is shown
        // only by the marker.
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        set.setCircleRadius(2.5f);
        set.setCircleColor(getResources().getColor(R.color.weight_line_color));

        set.setDrawFilled(true);
        set.setFillDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.data_line_fade_color));
        set.setHighlightEnabled(true);
        set.setHighLightColor(Color.TRANSPARENT);
        set.setDrawValues(false);
        set.setValueTextSize(CommonUtils.scaleTextSize(getContext(), 10));
        set.setValueTextColor(getResources().getColor(R.color.chart_x_axis_text));
        // One decimal digit for value text, used only if drawing values is turned on.
        set.setValueFormatter(new DefaultValueFormatter(1));
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
    }

    public void setMarkerValueFormatter(IAxisValueFormatter valueFormatter)
    {
        if (mMarkerView != null)
        {
            // The marker ignores a null formatter and keeps its previous one.
            mMarkerView.setValueFormatter(valueFormatter);
        }
    }

    @Override
    protected void drawMarkers(Canvas canvas)
    {
        // 在单独的图层上绘制 marker
        int count = canvas.saveLayer(0, 0, mViewPortHandler.getChartWidth(),
                mViewPortHandler.getChartHeight(), null,
                Canvas.ALL_SAVE_FLAG);
        super.drawMarkers(canvas);
        canvas.restoreToCount(count);
    }

    public void setMinIndex(int minIndex)
    {
        mMinIndex = minIndex;
    }

    public Drawable getExtremeCircle()
    {
        return mExtremeCircle;
    }

    public void setDataRange(DataLine.Range range)
    {
        mRange = range;
        // Forwarded to the x-axis renderer; mRange only keeps a copy here.
        mDateLineXAxisRenderer.setDataRange(range);
    }

    public void setExtremeCircle(Drawable extremeCircle)
    {
        mExtremeCircle = extremeCircle;
    }

    /*
     * 根据最初选定的索引高亮
     */
    public void highlightMaxMinValues(List<Entry> entries, int minIndex)
    {
        // A null or empty list, or an index outside it, highlights nothing and leaves previous
        // highlights in place.
        if (entries != null && entries.size() != 0 && minIndex >= 0 && minIndex <
                entries.size())
        {
            float insideMin =
                    entries.get(minIndex).getY();
            float insideMax = insideMin;
            int insideMinIndex = minIndex;
            int insideMaxIndex = minIndex;
            // Scans from minIndex to the end. Ties move the chosen index to the later entry, and
            // because of the else-if, a value that raises the maximum is never tested as a
            // minimum. For example, y values 5, 3, 8, 3 with start index 1 give the maximum 8 at
            // index 2 and the minimum 3 at index 3.
            for (int index = minIndex + 1; index < entries.size(); index++)
            {
                float y = entries.get(index).getY();
                if (y >= insideMax)
                {
                    insideMax = y;
                    insideMaxIndex = index;
                }
                else if (y <= insideMin)
                {
                    insideMin = y;
                    insideMinIndex = index;
                }
            }
            mLastHighlights.clear();
            // Both highlights point at data set 0, the first set in the chart data.
            DataLineHighlighter max = new DataLineHighlighter(entries.get(insideMaxIndex).getX(),
                    entries.get(insideMaxIndex).getY(), 0);
            mLastHighlights.add(max);
            // When all scanned values are equal, only one highlight is made, and its label sits
            // above the point.
            if (insideMin != insideMax)
            {
                DataLineHighlighter min = new DataLineHighlighter(entries.get(insideMinIndex).getX(),
                        entries.get(insideMinIndex).getY(), 0);
                min.setMinValue(true);
                mLastHighlights.add(min);
            }
            DataLineHighlighter[] array = new DataLineHighlighter[mLastHighlights.size()];
            mLastHighlights.toArray(array);
            // The highlights are handed to the chart as DataLineHighlighter instances, so the
            // marker receives them and can read the minimum flag.
            highlightValues(array);
        }
    }

    class LineTouchListener extends BarLineChartTouchListener
    {
        public LineTouchListener(BarLineChartBase<? extends BarLineScatterCandleBubbleData<?
                extends IBarLineScatterCandleBubbleDataSet<? extends Entry>>> chart,
                Matrix touchMatrix,
                float dragTriggerDist)
        {
            super(chart, touchMatrix, dragTriggerDist);
        }

        @Override
        protected void performHighlight(Highlight h, MotionEvent e)
        {
            // A null highlight, or one matching any current highlight, leaves the chart unchanged.
            // Any other highlight replaces all current ones, and the true flag notifies the
            // chart's selection listener.
            if (h != null && !containsHighlight(h))
            {
                mChart.highlightValue(h, true);
                mLastHighlights.clear();
                mLastHighlights.add(h);
            }
        }

        private boolean containsHighlight(Highlight h)
        {
            for (Highlight highlight : mLastHighlights)
            {
                // Matches on exact x and y values and ignores the data set index.
                if (highlight.getX() == h.getX() && highlight.getY() == h.getY())
                {
                    return true;
                }
            }
            return false;
        }
    }
}
