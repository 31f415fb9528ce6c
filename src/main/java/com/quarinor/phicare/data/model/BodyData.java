package com.quarinor.phicare.data.model;

import com.github.mikephil.charting.data.Entry;
import com.quarinor.account.DataCallback;
import com.quarinor.account.request.BodyDataRequester;

import java.util.ArrayList;
import java.util.List;

/**
 * One body metric of the user for the body-data charts: its values by day (x is the day number,
 * millis / day + 1, as DateUtils.toMillis reads it back), its name, unit and whether the user
 * may add a value.
 */
public class BodyData {

    /** The metrics; a name is also the field of the account server's body data. */
    public enum TYPE {
        weight, height, bmi, bfr
    }

    private static final long DAY_MILLIS = 24L * 3600L * 1000L;

    private final String type;
    private final String name;
    private final String description;
    private final String unit;
    private final boolean editable;
    private final List<Entry> data = new ArrayList<>();
    private Runnable onValueAdded;

    public BodyData(TYPE type, String name, String description, String unit, boolean editable) {
        this.type = type.name();
        this.name = name;
        this.description = description;
        this.unit = unit;
        this.editable = editable;
    }

    /** The values, oldest first. */
    public List<Entry> getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isEditable() {
        return editable;
    }

    public String getType() {
        return type;
    }

    /** Told after each value the user adds, to redraw the charts that show this metric. */
    public void setOnValueAdded(Runnable onValueAdded) {
        this.onValueAdded = onValueAdded;
    }

    /**
     * Today's value: it replaces a value of today or is added at the end, and goes to the
     * account server; callback (may be null) hears how that went.
     */
    public void addValue(float value, DataCallback callback) {
        float today = System.currentTimeMillis() / DAY_MILLIS + 1;
        if (!data.isEmpty() && data.get(data.size() - 1).getX() == today) {
            data.remove(data.size() - 1);
        }
        data.add(new Entry(today, value));
        if (onValueAdded != null) {
            onValueAdded.run();
        }
        final DataCallback result = callback;
        new BodyDataRequester().updateBodyData(type, value, new DataCallback() {
            @Override
            public void onSuccess(Object answer) {
                if (result != null) {
                    result.onSuccess(answer);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                if (result != null) {
                    result.onFailure(errorCode);
                }
            }
        });
    }

    /** Whether a value the user typed is plausible for the metric (kg, cm, BMI, %). */
    public static boolean isValueValid(String type, float value) {
        if (type == null) {
            return false;
        }
        switch (type) {
            case "weight":
                return value >= 2 && value <= 300;
            case "height":
                return value >= 30 && value <= 250;
            case "bmi":
                return value >= 5 && value <= 80;
            case "bfr":
                return value >= 1 && value <= 75;
            default:
                return value > 0;
        }
    }
}
