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
    /**
     * Single access point that passes settings calls to the local repository and network calls to
     * the remote source.
     */
    public static final String TAG = "DataRepository";
    private static DataRepository instance = null;
    private RemoteDataSource remoteSource;
    private LocalDataRepository localSource;
    private ArrayList<DataListener> unusedList;

    /**
     * Both sources are built from the context given to the first getInstance call.
     */
    private DataRepository(Context context) {
        localSource = new LocalDataRepository(context);
        remoteSource = new HttpRemoteData(context);
    }

    /**
     * Only the first call uses its context; later calls ignore the argument and return the
     * existing instance.
     */
    public static DataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DataRepository(context);
        }
        return instance;
    }

    /**
     * Never creates the instance, so it returns null until getInstance has run once.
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

    public void setPushEnabled(boolean flag) {
        // Stored under the app_config group as is_push.
        localSource.setPushEnabled(flag);
    }

    public boolean isPushEnabled() {
        // When nothing is stored, the default comes from a boolean resource rather than a
        // constant.
        return localSource.isPushEnabled();
    }

    public void setNetTipEnabled(boolean flag) {
        localSource.setNetTipEnabled(flag);
    }

    public boolean isNetTipEnabled() {
        // False until setNetTipEnabled(true) has been stored.
        return localSource.isNetTipEnabled();
    }

    /**
     * Like every request method here, this returns whatever the remote source returns and adds no
     * handling of its own.
     */
    public Subscription requestPagedList(String url, String parameter, int page, Observer listener) {
        return remoteSource.queryPage(url, parameter, page, listener);
    }

    public boolean isFirstLoad() {
        // True on a fresh install until setFirstLoad(false) is stored.
        return localSource.isFirstLoad();
    }

    public void setFirstLoad(boolean flag) {
        localSource.setFirstLoad(flag);
    }

    public Subscription requestDetail(String machineKey, Observer listener) {
        return remoteSource.queryHermes(machineKey, listener);
    }

    public Subscription submitFormData(String action, String url, String values, Observer listener) {
        return remoteSource.requestWxAccessToken(action, url, values, listener);
    }

    public Subscription requestByPair(String key, String value, Observer listener) {
        return remoteSource.requestWxUserInfo(key, value, listener);
    }

    public boolean isRememberMe() {
        return localSource.isRememberMe();
    }

    public String getPhoneNumber() {
        // Falls back to an empty string when no phone number is stored.
        return localSource.getPhoneNumber();
    }

    public String getPassword() {
        // Falls back to an empty string when no password is stored.
        return localSource.getPassword();
    }

    public Subscription requestSummary(String key, Observer listener) {
        return remoteSource.postJsonO(key, listener);
    }

    public Subscription requestProfile(String key, Observer listener) {
        return remoteSource.postJsonP(key, listener);
    }

    public Subscription requestHistory(String key, Observer listener) {
        return remoteSource.postJsonQ(key, listener);
    }

    public Subscription requestStatus(String key, Observer listener) {
        return remoteSource.postJsonR(key, listener);
    }

    public Subscription requestSettings(String key, Observer listener) {
        return remoteSource.postJsonS(key, listener);
    }

    public Subscription requestRecords(String key, Observer listener) {
        return remoteSource.postJsonT(key, listener);
    }

    public Subscription requestUpdate(String key, Observer listener) {
        return remoteSource.postJsonU(key, listener);
    }

    public Subscription requestVerify(String key, Observer listener) {
        return remoteSource.reportIp(key, listener);
    }

    public Subscription requestRegister(String key, Observer listener) {
        return remoteSource.postJsonW(key, listener);
    }

    public Subscription requestLogin(String key, Observer listener) {
        return remoteSource.postJsonX(key, listener);
    }

    public Subscription requestLogout(String key, Observer listener) {
        return remoteSource.postJsonL(key, listener);
    }

    public Subscription uploadFile(File file, Observer listener) {
        return remoteSource.uploadFile(file, listener);
    }

    public String getUserInfo(String key, String defValue) {
        // Reads from the user_info group, not app_config; defValue is returned when the key is
        // absent.
        return localSource.getUserInfo(key, defValue);
    }

    public void setUserInfo(String key, String value) {
        // Writes to the user_info group under the caller's key.
        localSource.setUserInfo(key, value);
    }

    public void setNewVersionAvailable(boolean flag) {
        localSource.setNewVersionAvailable(flag);
    }

    public boolean isNewVersionAvailable() {
        return localSource.isNewVersionAvailable();
    }

    public void setDownloadApkId(long id) {
        localSource.setDownloadApkId(id);
    }

    public void setDownloadApkName(String name) {
        localSource.setDownloadApkName(name);
    }

    public long getDownloadApkId() {
        // Returns -1 when no download id has been stored.
        return localSource.getDownloadApkId();
    }

    public String getDownloadApkName() {
        // Returns an empty string when no name has been stored.
        return localSource.getDownloadApkName();
    }

    public Subscription requestToken(String key, Observer listener) {
        return remoteSource.postJsonY(key, listener);
    }

    public Subscription requestReset(String key, Observer listener) {
        return remoteSource.postJsonZ(key, listener);
    }

    public Subscription requestBind(String key, Observer listener) {
        return remoteSource.postJsonA(key, listener);
    }

    public Subscription requestUnbind(String key, Observer listener) {
        return remoteSource.postJsonB(key, listener);
    }

    public Subscription requestCheck(String key, Observer listener) {
        return remoteSource.postJsonC(key, listener);
    }

    public Subscription requestDelete(String key, Observer listener) {
        return remoteSource.postJsonD(key, listener);
    }

    public Subscription requestEdit(String key, Observer listener) {
        return remoteSource.postJsonE(key, listener);
    }

    public Subscription requestCreate(String key, Observer listener) {
        return remoteSource.postJsonR2(key, listener);
    }

    public Subscription requestSync(String key, Observer listener) {
        return remoteSource.postJsonS2(key, listener);
    }

    public Subscription requestFeedback(String key, Observer listener) {
        return remoteSource.postJsonT2(key, listener);
    }

    public Subscription requestSubscribe(String key, Observer listener) {
        return remoteSource.postJsonU2(key, listener);
    }

    public Subscription requestCancel(String key, Observer listener) {
        return remoteSource.postJsonV(key, listener);
    }

    public Subscription requestConfirm(String key, Observer listener) {
        return remoteSource.postJsonW2(key, listener);
    }

    public Subscription requestRefresh(String key, Observer listener) {
        return remoteSource.postJsonX2(key, listener);
    }

    public Subscription requestQuery(String key, Observer listener) {
        return remoteSource.postJsonM(key, listener);
    }

    public Subscription requestAuth(String key, Observer listener) {
        return remoteSource.postJsonQ2(key, listener);
    }

    public Subscription requestCode(String key, Observer listener) {
        return remoteSource.postJsonK(key, listener);
    }

    public Subscription requestSave(String key, Observer listener) {
        return remoteSource.postJsonJ(key, listener);
    }

    public Subscription requestAuthorize(String key, Observer listener) {
        return remoteSource.postJsonO2(key, listener);
    }

    public Subscription requestPing(String key, Observer listener) {
        return remoteSource.postJsonP2(key, listener);
    }

    public boolean isGuideShowed() {
        // False until setGuideShowed(true) has been stored.
        return localSource.isGuideShowed();
    }

    public void setGuideShowed(boolean flag) {
        localSource.setGuideShowed(flag);
    }

    /**
     * Binds the scale of a BalanceBind body ({userId, mac}) to the user.
     */
    public Subscription bindBalance(String json, Observer listener) {
        return remoteSource.postBalanceJson(json, listener);
    }

    /**
     * Confirms a binding ({userId, mac}) once the scale has been given its server.
     */
    public Subscription confirmBindBalance(String json, Observer listener) {
        return remoteSource.postJsonW2(json, listener);
    }

    /**
     * The servers a scale may report to, for the address that ihome resolves to ("" if none).
     */
    public Subscription getBalanceServer(String ip, Observer listener) {
        return remoteSource.reportIp(ip, listener);
    }

    /**
     * The only request here that takes no key.
     */
    public Subscription requestDefault(Observer listener) {
        return remoteSource.fetchAdvertisementList(listener);
    }
}
