package com.quarinor.phicare.mvp.me;

import android.content.Context;

import com.quarinor.phicare.data.model.BodyData;
import com.quarinor.phicare.ui.LifecycleEvent;

import java.util.List;

import rx.Observable;

/**
 * The body-data charts: one series a metric.
 */
public interface BodyDataContract {

    interface View {
        Context getContext();

        void showToast(int resId);

        /** The metrics to show; their values may still be on the way. */
        void showBodyData(List<BodyData> data);

        /** The values of the metrics shown have changed. */
        void onDataRefresh();
    }

    interface Presenter {
        /** Ends the running request when the screen sends DESTROY. */
        void bindLifecycle(Observable<LifecycleEvent> lifecycle);

        void loadData();
    }
}
