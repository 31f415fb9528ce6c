/*
 * Builds three NumberPickers side by side in code and keeps them consistent. Year and month share
 * one change listener that recomputes how many days the chosen month has and shrinks or widens the
 * day wheel to match. getCurrentValue hands the three wheel values to BirthdayPicker.format, so
 * both birthday widgets produce the same text form.
 */
package com.quarinor.widgets.birthday;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Three spinning wheels for year, month and day, built in code. Starts on 1990-01-01; the day
 * wheel follows the length of the chosen month, and years run from 1900 to this year.
 */
public class BirthdayInfoSpinnerView extends LinearLayout {

    private static final int MIN_YEAR = 1900;
    private static final int DEFAULT_YEAR = 1990;

    private NumberPicker mYearPicker;
    private NumberPicker mMonthPicker;
    private NumberPicker mDayPicker;

    public BirthdayInfoSpinnerView(Context context) {
        super(context);
        init(context);
    }

    public BirthdayInfoSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BirthdayInfoSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        // The upper bound is at least DEFAULT_YEAR, so the starting value of 1990 fits even if the
        // device clock reports an earlier year.
        mYearPicker = addPicker(context, MIN_YEAR, Math.max(thisYear, DEFAULT_YEAR), DEFAULT_YEAR);
        mMonthPicker = addPicker(context, 1, 12, 1);
        // January has 31 days, so the day wheel needs no correction until the year or month
        // changes.
        mDayPicker = addPicker(context, 1, 31, 1);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        mYearPicker.setOnValueChangedListener(listener);
        mMonthPicker.setOnValueChangedListener(listener);
    }

    private NumberPicker addPicker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Blocking focus keeps the picker's inner text field from being focused for typing, so
        // values change only by spinning.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 gives each of the three wheels an equal share of the row.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(picker, params);
        return picker;
    }

    /**
     * Keeps the day inside the chosen month, e.g. 31 becomes 29 for February of a leap year.
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time so only the fields set next count. The month wheel is
        // 1-based and Calendar is 0-based, so (2000, 2) becomes set(2000, 1, 1) and gives a
        // maximum of 29.
        calendar.clear();
        calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day is lowered before the range shrinks; day 31 in February 2001 becomes 28.
        if (mDayPicker.getValue() > maxDay) {
            mDayPicker.setValue(maxDay);
        }
        mDayPicker.setMaxValue(maxDay);
    }

    /**
     * The chosen date as "yyyy-MM-dd", for example 1990-01-01.
     */
    public String getCurrentValue() {
        return BirthdayPicker.format(mYearPicker.getValue(), mMonthPicker.getValue(),
                mDayPicker.getValue());
    }
}
