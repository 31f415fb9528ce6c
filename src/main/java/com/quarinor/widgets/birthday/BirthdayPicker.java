package com.quarinor.widgets.birthday;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog for a birthday, written and read as "yyyy-MM-dd" (for example 2000-01-31).
 * Dates after today cannot be picked.
 */
public class BirthdayPicker {

    private static final int DEFAULT_YEAR = 1990;

    private final Context mContext;
    private int mYear = DEFAULT_YEAR;
    private int mMonth = Calendar.JANUARY;
    private int mDay = 1;
    private OnBirthdayPickedListener mListener;

    public BirthdayPicker(Context context) {
        mContext = context;
    }

    /**
     * The date the picker opens on. Text that is not a "yyyy-MM-dd" date, such as an empty
     * string, leaves the default of 1990-01-01.
     */
    public BirthdayPicker setBirthday(String birthday) {
        int[] date = parse(birthday);
        if (date != null) {
            mYear = date[0];
            mMonth = date[1] - 1;
            mDay = date[2];
        }
        return this;
    }

    public BirthdayPicker setOnBirthdayPickedListener(OnBirthdayPickedListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Opens the dialog. The listener hears the date only when the user confirms it.
     */
    public void showPicker() {
        DatePickerDialog dialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        mYear = year;
                        mMonth = month;
                        mDay = dayOfMonth;
                        if (mListener != null) {
                            mListener.onBirthdayPicked(format(year, month + 1, dayOfMonth));
                        }
                    }
                }, mYear, mMonth, mDay);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Zero-padded, e.g. (2000, 1, 5) gives "2000-01-05". month is 1-based.
     */
    static String format(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * {year, month (1-based), day} from "yyyy-MM-dd", or null when the text is not such a date.
     * Anything after the date, such as a time, is ignored.
     */
    static int[] parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("[ T]")[0].split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                return null;
            }
            return new int[] {year, month, day};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Hears the picked date as "yyyy-MM-dd".
     */
    public interface OnBirthdayPickedListener {
        void onBirthdayPicked(String selectedDate);
    }
}
