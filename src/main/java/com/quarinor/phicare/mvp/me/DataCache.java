/*
 * Serves the body-data screen as its presenter. The first loadData builds four series (weight,
 * height, BMI, body fat) and each later call reuses them; every call hands them to the view and
 * asks BodyDataRequester for those metrics over MONTHS months. A reply replaces every series'
 * points through fill, which turns each record's date into a day number, keeps one point per day
 * and sorts by day; the view then redraws. Requests live in one CompositeSubscription, which
 * bindLifecycle ends on DESTROY.
 */
package com.quarinor.phicare.mvp.me;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.quarinor.account.DataCallback;
import com.quarinor.account.request.BodyDataRequester;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.model.BodyData;
import com.quarinor.phicare.ui.LifecycleEvent;
import com.quarinor.phicare.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps one BodyData a metric (weight, height, BMI, body fat). The view gets them at once, and
 * the account server's body data of the last year (BodyDataRequester) fills them in; a value the
 * user adds redraws them. Each record of the reply maps metric names to values; its "date" (ms)
 * gives the day, a record without one counts as today's.
 */
public class DataCache implements BodyDataContract.Presenter {

    private static final String TAG = "DataCache";

    /** How many months of body data are asked for: the longest range shown (a year). */
    static final int MONTHS = 12;

    /**
     * Milliseconds in a day (86,400,000), used to turn record times into whole day numbers.
     */
    private static final long DAY_MILLIS = 24L * 3600L * 1000L;

    private final BodyDataContract.View view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Built by the first loadData and reused afterwards, so the view keeps the same series objects
     * across reloads and only their points change.
     */
    private List<BodyData> bodyData;

    public DataCache(BodyDataContract.View view) {
        this.view = view;
    }

    @Override
    public void bindLifecycle(Observable<LifecycleEvent> lifecycle) {
        // The lifecycle's own subscription goes into the set it ends, so a DESTROY also cuts off a
        // body-data request still running.
        subscriptions.add(LifecycleEvent.endOnDestroy(lifecycle, subscriptions));
    }

    @Override
    public void loadData() {
        // The series and their value listeners are made only once, so a second loadData does not
        // attach a listener twice.
        if (bodyData == null) {
            bodyData = createBodyData(view.getContext());
            for (BodyData data : bodyData) {
                data.setOnValueAdded(new Runnable() {
                    @Override
                    public void run() {
                        view.onDataRefresh();
                    }
                });
            }
        }
        // The view gets the series before the reply arrives; they stay empty until onSuccess fills
        // them.
        view.showBodyData(bodyData);
        // The metric type names are both the fields asked of the server and the keys fill looks up
        // in each record.
        List<String> fields = new ArrayList<>();
        for (BodyData data : bodyData) {
            fields.add(data.getType());
        }
        subscriptions.add(new BodyDataRequester().queryBodyData(fields, MONTHS,
                new DataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The reply is cast to a list without a check; fill skips any element that
                        // is not a Map.
                        fill((List<?>) data);
                        view.onDataRefresh();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        Logger.e(TAG, "body data failed: " + errorCode);
                        // On failure the series keep the points they had, and only a toast tells
                        // the user.
                        view.showToast(R.string.please_check_net);
                    }
                }));
    }

    private static List<BodyData> createBodyData(Context context) {
        String description = context.getString(R.string.body_data_empty_description);
        List<BodyData> list = new ArrayList<>();
        list.add(new BodyData(BodyData.TYPE.weight, context.getString(R.string.weight).trim(),
                description, context.getString(R.string.kg), true));
        list.add(new BodyData(BodyData.TYPE.height, context.getString(R.string.height),
                description, context.getString(R.string.cm), true));
        // BMI has no unit, and body fat shows "%".
        list.add(new BodyData(BodyData.TYPE.bmi, context.getString(R.string.bmi), description,
                "", false));
        list.add(new BodyData(BodyData.TYPE.bfr, context.getString(R.string.bfr), description,
                "%", false));
        return list;
    }

    /** Puts each record's values into the metrics' series, one value a day, oldest first. */
    private void fill(List<?> records) {
        // Every series is emptied first, so a reply replaces the old points instead of adding to
        // them; a null reply leaves all of them empty.
        for (BodyData data : bodyData) {
            data.getData().clear();
        }
        if (records == null) {
            return;
        }
        // Days count from the epoch plus one, with long division done before the addition:
        // 90,000,000 ms gives 1 + 1 = 2.
        float today = System.currentTimeMillis() / DAY_MILLIS + 1;
        for (Object record : records) {
            if (!(record instanceof Map)) {
                continue;
            }
            Map<?, ?> values = (Map<?, ?>) record;
            Object date = values.get("date");
            // A record without a numeric date falls on today; any time within one day maps to that
            // day's number.
            float day = date instanceof Number ? ((Number) date).longValue() / DAY_MILLIS + 1
                    : today;
            for (BodyData data : bodyData) {
                Object value = values.get(data.getType());
                // A metric missing from the record, or not a number, leaves that series without a
                // point for the day.
                if (value instanceof Number) {
                    putValue(data.getData(), day, ((Number) value).floatValue());
                }
            }
        }
        // Records may come in any order, and sorting by x puts each series oldest first.
        for (BodyData data : bodyData) {
            Collections.sort(data.getData(), new Comparator<Entry>() {
                @Override
                public int compare(Entry a, Entry b) {
                    return Float.compare(a.getX(), b.getX());
                }
            });
        }
    }

    /**
     * Keeps one point per day, so a later record for a day overwrites the earlier value: two
     * records of day 19000 with 70 and then 71 end as a single point of 71. The exact float
     * comparison holds because day numbers are whole and small enough for a float.
     */
    private static void putValue(List<Entry> entries, float day, float value) {
        for (Entry entry : entries) {
            if (entry.getX() == day) {
                entry.setY(value);
                return;
            }
        }
        entries.add(new Entry(day, value));
    }
}
