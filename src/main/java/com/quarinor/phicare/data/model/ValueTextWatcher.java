/*
 * Rewrites an EditText's text after each change when it starts with a dot or has more than one
 * decimal.
 */
package com.quarinor.phicare.data.model;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number field to one decimal: "65.25" becomes "65.2" and a leading "." becomes "0.".
 */
public class ValueTextWatcher implements TextWatcher {

    private final EditText editText;

    public ValueTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String fixed = text;
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        int dot = fixed.indexOf('.');
        // For "65.25" the dot is at 2, and 5 - 2 - 1 = 2 decimals exceeds 1, so substring(0, 4)
        // keeps "65.2".
        if (dot >= 0 && fixed.length() - dot - 1 > 1) {
            fixed = fixed.substring(0, dot + 2);
        }
        // setText calls the field's watchers again; the second pass finds nothing to change, which
        // stops the repeat.
        if (!fixed.equals(text)) {
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }
}
