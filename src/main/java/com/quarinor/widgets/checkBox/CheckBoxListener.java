package com.quarinor.widgets.checkBox;

/**
 * Told when a PhiCheckBox changes state, whether by a tap or by setChecked.
 */
public interface CheckBoxListener {
    void onCheckedChanged(boolean isChecked, PhiCheckBox phiCheckBox);
}
