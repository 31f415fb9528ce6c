package com.quarinor.phicare.ui.widgets;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Multi-line text view for long mixed Chinese and Latin text, such as the health guide. Lines are
 * broken simply, filling each line as far as it goes, so a long Latin word or number does not
 * leave a ragged gap after Chinese text.
 */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
        init();
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }
    }

    /**
     * Shows the text; null shows nothing.
     */
    public void setMText(CharSequence text) {
        setText(text == null ? "" : text);
    }
}
