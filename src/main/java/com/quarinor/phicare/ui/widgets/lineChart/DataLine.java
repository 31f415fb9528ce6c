/*
 * Lists the three time spans a data line chart can show, each with a month count, a label count
 * and a maximum day count.
 */
package com.quarinor.phicare.ui.widgets.lineChart;

/**
 * 数据折线图
 */

public class DataLine
{
    public enum Range
    {
        // 月线
        MONTH(1, 5, 28),
        // 季线
        SEASON(3, 7, 90),
        // 年线
        YEAR(12, 13, 360);
        public int monthCount;

        public int labelCount;

        public int maxDayCount;

        Range(int monthCount, int labelCount, int maxDayCount)
        {
            this.monthCount = monthCount;
            this.labelCount = labelCount;
            this.maxDayCount = maxDayCount;
        }
    }
}
