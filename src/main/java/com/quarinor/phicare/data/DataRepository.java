/*
 * Single entry point for app data. Each call is forwarded either to LocalDataRepository, which
 * keeps flags and user fields in preferences, or to a RemoteDataSource, here an HttpRemoteData,
 * which reports to the given RxJava Observer. Remote methods return the Subscription so callers
 * can unsubscribe, and results come only through the Observer. getInstance(Context) must run once
 * before peekInstance returns anything.
 */
package com.quarinor.phicare.data;

import android.content.Context;

import com.quarinor.phicare.data.local.LocalDataRepository;
import com.quarinor.phicare.data.remote.RemoteDataSource;
import com.quarinor.phicare.data.remote.http.HttpRemoteData;

import java.io.File;
import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;

/**
 * 动作请求仓库。
 */
public class DataRepository {
    public static final String TAG = "DataRepository";
    /**
     * Holds the one repository; the Context given on its first creation is the one both sources
     * are built from.
     */
    private static DataRepository instance = null;
    private RemoteDataSource remoteSource;
    private LocalDataRepository localSource;
    private ArrayList<DataListener> unusedList;

    /**
     * Private so that getInstance is the only way to build the repository. The local source is
     * built first, then the HTTP source, both from the same context.
     */
    private DataRepository(Context context) {
        localSource = new LocalDataRepository(context);
        remoteSource = new HttpRemoteData(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument. Since the instance is static, whatever context it was built with stays
     * referenced as long as it does.
     */
    public static DataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DataRepository(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once. It never creates the repository, so callers
     * without a context must check for null.
     */
    public static DataRepository peekInstance() {
        return instance;
    }

    /**
     * 获取本地资源接口。
     *
     * @return 返回本地资源接口。
     */
    public LocalDataRepository getLocalSource() {
        return localSource;
    }

    public RemoteDataSource getRemoteSource() {
        return remoteSource;
    }

    /**
     * The preference methods write straight through to LocalDataRepository, so a value set here is
     * what the matching is-method returns next, until it is set again.
     */
    public void setPushEnabled(boolean flag) {
        localSource.setPushEnabled(flag);
    }

    public boolean isPushEnabled() {
        return localSource.isPushEnabled();
    }

    public void setNetTipEnabled(boolean flag) {
        localSource.setNetTipEnabled(flag);
    }

    public boolean isNetTipEnabled() {
        return localSource.isNetTipEnabled();
    }

    /**
     * Every remote method hands its arguments and Observer to the remote source unchanged. The
     * listener is a raw Observer, so its result type is not checked at compile time.
     */
    public Subscription queryPage(String memberId, String userId, int pageNo, Observer listener) {
        return remoteSource.queryPage(memberId, userId, pageNo, listener);
    }

    /**
     * True until setFirstLoad(false) has been stored.
     */
    public boolean isFirstLoad() {
        return localSource.isFirstLoad();
    }

    public void setFirstLoad(boolean flag) {
        localSource.setFirstLoad(flag);
    }

    public Subscription queryHermes(String fileId, Observer listener) {
        return remoteSource.queryHermes(fileId, listener);
    }

    public Subscription requestWxAccessToken(String appId, String appSecret, String code, Observer listener) {
        return remoteSource.requestWxAccessToken(appId, appSecret, code, listener);
    }

    public Subscription requestWxUserInfo(String accessToken, String openId, Observer listener) {
        return remoteSource.requestWxUserInfo(accessToken, openId, listener);
    }

    /**
     * These three only read stored values, falling back to false, "" and "" when none were saved.
     * This class offers no setters for them.
     */
    public boolean isRememberMe() {
        return localSource.isRememberMe();
    }

    public String getPhoneNumber() {
        return localSource.getPhoneNumber();
    }

    public String getPassword() {
        return localSource.getPassword();
    }

    /**
     * The json methods pass a request body already serialized by the caller; this class neither
     * builds nor checks it.
     */
    public Subscription getBindState(String json, Observer listener) {
        return remoteSource.getBindState(json, listener);
    }

    public Subscription getHeatState(String json, Observer listener) {
        return remoteSource.getHeatState(json, listener);
    }

    public Subscription getWeightHistory(String json, Observer listener) {
        return remoteSource.getWeightHistory(json, listener);
    }

    public Subscription activateKCode(String json, Observer listener) {
        return remoteSource.activateKCode(json, listener);
    }

    public Subscription setAutoHeat(String json, Observer listener) {
        return remoteSource.setAutoHeat(json, listener);
    }

    public Subscription lockBalance(String json, Observer listener) {
        return remoteSource.lockBalance(json, listener);
    }

    public Subscription unlockBalance(String json, Observer listener) {
        return remoteSource.unlockBalance(json, listener);
    }

    public Subscription reportIp(String ip, Observer listener) {
        return remoteSource.reportIp(ip, listener);
    }

    public Subscription unbindBalance(String json, Observer listener) {
        return remoteSource.unbindBalance(json, listener);
    }

    public Subscription uploadBalanceLocation(String json, Observer listener) {
        return remoteSource.uploadBalanceLocation(json, listener);
    }

    public Subscription startHeating(String json, Observer listener) {
        return remoteSource.startHeating(json, listener);
    }

    /**
     * The File object itself is passed on; reading and sending its bytes happens in the remote
     * source.
     */
    public Subscription uploadFile(File file, Observer listener) {
        return remoteSource.uploadFile(file, listener);
    }

    /**
     * defValue is handed on as the fallback for a key with no stored value in the user_info
     * preferences.
     */
    public String getUserInfo(String key, String defValue) {
        return localSource.getUserInfo(key, defValue);
    }

    public void setUserInfo(String key, String value) {
        localSource.setUserInfo(key, value);
    }

    public void setNewVersionAvailable(boolean flag) {
        localSource.setNewVersionAvailable(flag);
    }

    public boolean isNewVersionAvailable() {
        return localSource.isNewVersionAvailable();
    }

    /**
     * The download id and name are kept under separate keys; getDownloadApkId gives -1 when no id
     * was saved.
     */
    public void setDownloadApkId(long id) {
        localSource.setDownloadApkId(id);
    }

    public void setDownloadApkName(String name) {
        localSource.setDownloadApkName(name);
    }

    public long getDownloadApkId() {
        return localSource.getDownloadApkId();
    }

    public String getDownloadApkName() {
        return localSource.getDownloadApkName();
    }

    public Subscription initMember(String json, Observer listener) {
        return remoteSource.initMember(json, listener);
    }

    public Subscription getMemberList(String json, Observer listener) {
        return remoteSource.getMemberList(json, listener);
    }

    public Subscription addMember(String json, Observer listener) {
        return remoteSource.addMember(json, listener);
    }

    public Subscription deleteMember(String json, Observer listener) {
        return remoteSource.deleteMember(json, listener);
    }

    public Subscription modifyMember(String json, Observer listener) {
        return remoteSource.modifyMember(json, listener);
    }

    public Subscription getTarget(String json, Observer listener) {
        return remoteSource.getTarget(json, listener);
    }

    public Subscription modifyTarget(String json, Observer listener) {
        return remoteSource.modifyTarget(json, listener);
    }

    public Subscription getWeightCard(String json, Observer listener) {
        return remoteSource.getWeightCard(json, listener);
    }

    public Subscription getDataTrends(String json, Observer listener) {
        return remoteSource.getDataTrends(json, listener);
    }

    public Subscription submitAdvice(String json, Observer listener) {
        return remoteSource.submitAdvice(json, listener);
    }

    public Subscription getClaimList(String json, Observer listener) {
        return remoteSource.getClaimList(json, listener);
    }

    public Subscription claimWeighIn(String json, Observer listener) {
        return remoteSource.claimWeighIn(json, listener);
    }

    /**
     * Issues the same remote confirmBindBalance call as confirmBindBalance below, with the same
     * arguments, so either name gives the same request.
     */
    public Subscription requestConfirm(String json, Observer listener) {
        return remoteSource.confirmBindBalance(json, listener);
    }

    public Subscription ignoreWeighIn(String json, Observer listener) {
        return remoteSource.ignoreWeighIn(json, listener);
    }

    public Subscription checkClaimable(String json, Observer listener) {
        return remoteSource.checkClaimable(json, listener);
    }

    public Subscription getMeasureDetail(String json, Observer listener) {
        return remoteSource.getMeasureDetail(json, listener);
    }

    public Subscription getLatestMeasure(String json, Observer listener) {
        return remoteSource.getLatestMeasure(json, listener);
    }

    public Subscription getShareData(String json, Observer listener) {
        return remoteSource.getShareData(json, listener);
    }

    public Subscription getMaxMeasureId(String json, Observer listener) {
        return remoteSource.getMaxMeasureId(json, listener);
    }

    public Subscription getNewData(String json, Observer listener) {
        return remoteSource.getNewData(json, listener);
    }

    /**
     * False until setGuideShowed(true) has been stored.
     */
    public boolean isGuideShowed() {
        return localSource.isGuideShowed();
    }

    public void setGuideShowed(boolean flag) {
        localSource.setGuideShowed(flag);
    }

    /**
     * Binds the scale of a BalanceBind body ({userId, mac}) to the user.
     */
    public Subscription bindBalance(String json, Observer listener) {
        return remoteSource.bindBalance(json, listener);
    }

    /**
     * Confirms a binding ({userId, mac}) once the scale has been given its server.
     */
    public Subscription confirmBindBalance(String json, Observer listener) {
        return remoteSource.confirmBindBalance(json, listener);
    }

    /**
     * The servers a scale may report to, for the address that ihome resolves to ("" if none).
     */
    public Subscription getBalanceServer(String ip, Observer listener) {
        // Sends the same remote reportIp request as reportIp above, so for the same address both
        // methods produce the same call.
        return remoteSource.reportIp(ip, listener);
    }

    /**
     * The only request here that takes no JSON body.
     */
    public Subscription fetchAdvertisementList(Observer listener) {
        // Only the Observer is passed on; the remote source alone decides what the request
        // contains.
        return remoteSource.fetchAdvertisementList(listener);
    }
}
