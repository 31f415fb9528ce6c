package com.belnelia.inner.logic.utils.apk.parser.utils.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * 转译器
 * 
 */
class NumericEntityEscaper extends CodePointTranslator {
    private final int below;
    private final int above;
    private final boolean between;

    public NumericEntityEscaper() {
        // By default every non-negative code point is escaped.
        this(0, Integer.MAX_VALUE, true);
    }

    private NumericEntityEscaper(int below, int above, boolean between) {
        this.below = below;
        this.above = above;
        this.between = between;
    }

    /**
     * Matches code points below the given value.
     */
    public static NumericEntityEscaper below(int codePoint) {
        return outsideOf(codePoint, Integer.MAX_VALUE);
    }

    public static NumericEntityEscaper between(int codePointLow, int codePointHigh) {
    	return new NumericEntityEscaper(codePointLow, codePointHigh, true);
    }

    public static NumericEntityEscaper above(int codePoint) {
        // Matches code points above the given value.
        return outsideOf(0, codePoint);
    }

    public static NumericEntityEscaper outsideOf(int codePointLow, int codePointHigh) {
    	return new NumericEntityEscaper(codePointLow, codePointHigh, false);
    }

    @Override
    public boolean translateCodePoint(int codePoint, Writer out) throws IOException {
        // In between mode the range is inclusive at both ends. Otherwise only code points strictly
        // outside it match.
        boolean valid = between?codePoint >= below && codePoint <= above:codePoint < below || codePoint > above;
        if (valid) {
            out.write("&#");
            // Decimal form, e.g. code point 233 becomes "&#233;".
            out.write(Integer.toString(codePoint, 10));
            out.write(';');
            return true;
        }
        return false;
    }
}
