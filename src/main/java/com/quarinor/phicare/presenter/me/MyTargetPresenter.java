/*
 * Loading runs in two steps: the member list from MemberManager yields the id of the myself
 * member, and that id is then sent in a JSON body to fetch its targets. Saving reuses the id found
 * by the last load. Both server requests join one CompositeSubscription, which attach ties to the
 * screen's DESTROY event. A load ends with showTargetInfo, giving the targets, or null when there
 * is no myself member or a step fails.
 */
package com.quarinor.phicare.presenter.me;

import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.data.remote.http.entry.BaseDataResponse;
import com.quarinor.account.data.remote.entry.ServiceResponse;
import com.quarinor.phicare.data.remote.http.entry.UserTargetInfo;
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
 * Loads and saves the targets of the user's own member ("myself") at the scale service:
 * health/target/get {memberId} (DataRepository.getTarget) and health/target/modify
 * {memberId, targetBfr, targetWeight} (DataRepository.modifyTarget).
 */
public class MyTargetPresenter implements TargetContract.TargetPresenter {

    private static final String TAG = "MyTargetPresenter";

    private final TargetContract.TargetView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * This is set by loadTargetInfo from the member list and kept between loads; saveTarget sends
     * nothing while it is still null.
     */
    private String memberId;

    public MyTargetPresenter(TargetContract.TargetView view) {
        this.view = view;
    }

    @Override
    public void attach(Observable<LifecycleEvent> lifecycle) {
        subscriptions.add(LifecycleEvent.endOnDestroy(lifecycle, subscriptions));
    }

    @Override
    public void loadTargetInfo() {
        MemberManager.getInstance(view.getContext()).loadMembers(
                new MemberManager.DataCallback<List<MemberInfo>>() {
                    @Override
                    public void onSuccess(List<MemberInfo> members) {
                        // There is no break, so if several members are marked myself, the last one
                        // in the list wins.
                        for (MemberInfo member : members) {
                            if (member.isMyself()) {
                                memberId = member.getMemberId();
                            }
                        }
                        if (memberId == null) {
                            view.showTargetInfo(null);
                        } else {
                            requestTargets();
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        Logger.e(TAG, "members failed: " + errorMsg);
                        view.showTargetInfo(null);
                    }
                });
    }

    private void requestTargets() {
        Map<String, Object> body = new LinkedHashMap<>();
        // The body has one field; the LinkedHashMap keeps fields in the order they are put.
        body.put("memberId", memberId);
        subscriptions.add(DataRepository.getInstance(view.getContext()).getTarget(
                JsonUtils.toJson(body), new Subscriber<BaseDataResponse<UserTargetInfo>>() {
                    // This stays null unless a reply has status "0", so a request that completes
                    // with another status still shows null targets.
                    private UserTargetInfo targets;

                    @Override
                    public void onNext(BaseDataResponse<UserTargetInfo> reply) {
                        if (reply != null && "0".equals(reply.getStatus())) {
                            targets = reply.getData();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // The view is answered on completion rather than in onNext, so it hears
                        // once per request, even when no reply item arrived.
                        view.showTargetInfo(targets);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "targets failed: " + e);
                        view.showTargetInfo(null);
                    }
                }));
    }

    @Override
    public void saveTarget(float targetBfr, int targetWeight) {
        // Without a member id from an earlier successful load there is nothing to save under, so
        // the network message is shown instead.
        if (memberId == null) {
            view.showToast(R.string.please_check_net);
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("memberId", memberId);
        // targetBfr is put in as a float and targetWeight as an int, after memberId in this order.
        body.put("targetBfr", targetBfr);
        body.put("targetWeight", targetWeight);
        subscriptions.add(DataRepository.getInstance(view.getContext()).modifyTarget(
                JsonUtils.toJson(body), new Subscriber<ServiceResponse>() {
                    // This is false until a reply has status "0"; onCompleted reports it, so a
                    // null reply or any other status gives onSaveResult(false).
                    private boolean saved;

                    @Override
                    public void onNext(ServiceResponse reply) {
                        saved = reply != null && "0".equals(reply.getStatus());
                    }

                    @Override
                    public void onCompleted() {
                        view.onSaveResult(saved);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "saving targets failed: " + e);
                        view.onSaveResult(false);
                    }
                }));
    }
}
