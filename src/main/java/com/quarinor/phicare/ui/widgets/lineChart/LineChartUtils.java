package com.quarinor.phicare.ui.widgets.lineChart;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Helpers for chart entries.
 */
public final class LineChartUtils {

    private LineChartUtils() {
    }

    /**
     * The index of the entry for x in a list sorted by x, or -1 when there is none.
     *
     * The entry with the x closest to the value is found first (on a tie, the later one). Then
     * UP moves on to the first entry whose x is at least the value, and DOWN back to the last
     * entry whose x is at most the value; when no such entry exists the result is -1. Any other
     * rounding keeps the closest entry. A null or empty list gives -1.
     */
    public static int getEntryIndexForValue(List<? extends Entry> entries, float x,
            DataSet.Rounding rounding) {
        if (entries == null || entries.isEmpty()) {
            return -1;
        }
        int low = 0;
        int high = entries.size() - 1;
        while (low < high) {
            int mid = (low + high) >>> 1;
            float d1 = entries.get(mid).getX() - x;
            float d2 = entries.get(mid + 1).getX() - x;
            if (Math.abs(d2) <= Math.abs(d1)) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        int closest = low;
        int last = entries.size() - 1;
        String mode = rounding == null ? "" : rounding.name();
        if ("UP".equals(mode)) {
            if (entries.get(closest).getX() < x) {
                while (closest <= last && entries.get(closest).getX() < x) {
                    closest++;
                }
                return closest <= last ? closest : -1;
            }
            while (closest > 0 && entries.get(closest - 1).getX() >= x) {
                closest--;
            }
            return closest;
        }
        if ("DOWN".equals(mode)) {
            if (entries.get(closest).getX() > x) {
                while (closest >= 0 && entries.get(closest).getX() > x) {
                    closest--;
                }
                return closest;
            }
            while (closest < last && entries.get(closest + 1).getX() <= x) {
                closest++;
            }
            return closest;
        }
        return closest;
    }
}
