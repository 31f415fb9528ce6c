/*
 * Builds a JSON body from the current member's id and a month count, asks the repository for the
 * trend points, and hands them to the view between showLoading and hideLoading. Each request
 * subscription and the lifecycle subscription share one CompositeSubscription, so ending it on
 * DESTROY also drops a reply that has not yet arrived.
 */
package com.quarinor.phicare.balance.wfc;

import android.content.Context;

import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.remote.http.entry.DataTrendsResponse;
import com.quarinor.phicare.ui.LifecycleEvent;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the current member's trend points of the last months from the scale service
 * (health/trends/list {memberId, monthCount}, DataRepository.getDataTrends).
 */
public class DataTrendsPresenter {

    private static final String TAG = "DataTrendsPresenter";

    private final DataRepository repository;
    private final DataTrendsContract.View view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public DataTrendsPresenter(DataRepository repository, DataTrendsContract.View view) {
        this.repository = repository;
        this.view = view;
    }

    /** Ends the running request when the page sends DESTROY. */
    public void bindLifecycle(Observable<LifecycleEvent> lifecycle) {
        subscriptions.add(LifecycleEvent.endOnDestroy(lifecycle, subscriptions));
    }

    /** Loads the points of the last monthCount months. */
    public void loadData(Context context, int monthCount) {
        // LinkedHashMap iterates in insertion order, so memberId comes before monthCount in the
        // map.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("memberId", MemberManager.getInstance(context).getCurrentMemberId());
        body.put("monthCount", monthCount);
        // A null repository from the constructor falls back to the shared instance, which is
        // looked up again on each load.
        DataRepository source = repository != null ? repository
                : DataRepository.getInstance(context);
        view.showLoading();
        subscriptions.add(source.getDataTrends(JsonUtils.toJson(body),
                new Subscriber<DataTrendsResponse>() {
                    // Stays null unless a reply had status "0", and onCompleted decides on that.
                    private List<DataTrendsResponse.Data> points;

                    @Override
                    public void onNext(DataTrendsResponse reply) {
                        // A reply with any other status, or a null reply, is skipped; if no reply
                        // is kept, the network message follows in onCompleted.
                        if (reply != null && "0".equals(reply.getStatus())) {
                            points = reply.getData();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        view.hideLoading();
                        // For example, status "3" leaves points null and shows please_check_net,
                        // while status "0" with an empty list draws an empty chart.
                        if (points == null) {
                            view.showMessage(R.string.please_check_net);
                        } else {
                            view.updateChart(points);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "trends failed: " + e);
                        view.hideLoading();
                        view.showMessage(R.string.please_check_net);
                    }
                }));
    }
}
