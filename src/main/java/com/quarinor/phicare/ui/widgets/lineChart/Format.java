package com.quarinor.phicare.ui.widgets.lineChart;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for the charts. Values are rounded half up on their decimal form, so 0.125f
 * to 2 digits gives 0.13. The text always uses '.' as the decimal point, whatever the locale, so
 * it can be read back with Float.valueOf.
 */
public final class Format {

    private Format() {
    }

    /**
     * The value rounded to digits decimals (a negative count is taken as 0). NaN and infinities
     * come back unchanged.
     */
    public static float formatNumber(float value, int digits) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return round(value, digits).floatValue();
    }

    /**
     * The value rounded to digits decimals, as text without trailing zeros but with at least one
     * decimal, as Java prints a float: 52f gives "52.0", 100.254f to 2 digits "100.25", -0.5f
     * "-0.5". NaN and infinities print as Java prints them.
     */
    public static String formatDigit(float value, int digits) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        BigDecimal rounded = round(value, digits).stripTrailingZeros();
        if (rounded.scale() < 1) {
            rounded = rounded.setScale(1);
        }
        return rounded.toPlainString();
    }

    private static BigDecimal round(float value, int digits) {
        // Float.toString gives the shortest decimal that reads back as the float, so 0.125f is
        // rounded as 0.125 and not as its binary expansion.
        return new BigDecimal(Float.toString(value)).setScale(Math.max(0, digits),
                RoundingMode.HALF_UP);
    }
}
