package com.quarinor.phicare.data;

import android.content.Context;

import com.quarinor.phicare.data.local.LocalDataRepository;
import com.quarinor.phicare.data.remote.RemoteDataSource;

import java.io.File;
import java.util.ArrayList;

import rx.f_2;
import rx.l;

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
        remoteSource = new RemoteDataSource(context);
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
    public l requestPagedList(String url, String parameter, int page, f_2 listener) {
        return remoteSource.requestPagedList(url, parameter, page, listener);
    }

    public boolean isFirstLoad() {
        // True on a fresh install until setFirstLoad(false) is stored.
        return localSource.isFirstLoad();
    }

    public void setFirstLoad(boolean flag) {
        localSource.setFirstLoad(flag);
    }

    public l requestDetail(String machineKey, f_2 listener) {
        return remoteSource.requestDetail(machineKey, listener);
    }

    public l submitFormData(String action, String url, String values, f_2 listener) {
        return remoteSource.submitFormData(action, url, values, listener);
    }

    public l requestByPair(String key, String value, f_2 listener) {
        return remoteSource.requestByPair(key, value, listener);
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

    public l requestSummary(String key, f_2 listener) {
        return remoteSource.requestSummary(key, listener);
    }

    public l requestProfile(String key, f_2 listener) {
        return remoteSource.requestProfile(key, listener);
    }

    public l requestHistory(String key, f_2 listener) {
        return remoteSource.requestHistory(key, listener);
    }

    public l requestStatus(String key, f_2 listener) {
        return remoteSource.requestStatus(key, listener);
    }

    public l requestSettings(String key, f_2 listener) {
        return remoteSource.requestSettings(key, listener);
    }

    public l requestRecords(String key, f_2 listener) {
        return remoteSource.requestRecords(key, listener);
    }

    public l requestUpdate(String key, f_2 listener) {
        return remoteSource.requestUpdate(key, listener);
    }

    public l requestVerify(String key, f_2 listener) {
        return remoteSource.requestVerify(key, listener);
    }

    public l requestRegister(String key, f_2 listener) {
        return remoteSource.requestRegister(key, listener);
    }

    public l requestLogin(String key, f_2 listener) {
        return remoteSource.requestLogin(key, listener);
    }

    public l requestLogout(String key, f_2 listener) {
        return remoteSource.requestLogout(key, listener);
    }

    public l uploadFile(File file, f_2 listener) {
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

    public l requestToken(String key, f_2 listener) {
        return remoteSource.requestToken(key, listener);
    }

    public l requestReset(String key, f_2 listener) {
        return remoteSource.requestReset(key, listener);
    }

    public l requestBind(String key, f_2 listener) {
        return remoteSource.requestBind(key, listener);
    }

    public l requestUnbind(String key, f_2 listener) {
        return remoteSource.requestUnbind(key, listener);
    }

    public l requestCheck(String key, f_2 listener) {
        return remoteSource.requestCheck(key, listener);
    }

    public l requestDelete(String key, f_2 listener) {
        return remoteSource.requestDelete(key, listener);
    }

    public l requestEdit(String key, f_2 listener) {
        return remoteSource.requestEdit(key, listener);
    }

    public l requestCreate(String key, f_2 listener) {
        return remoteSource.requestCreate(key, listener);
    }

    public l requestSync(String key, f_2 listener) {
        return remoteSource.requestSync(key, listener);
    }

    public l requestFeedback(String key, f_2 listener) {
        return remoteSource.requestFeedback(key, listener);
    }

    public l requestSubscribe(String key, f_2 listener) {
        return remoteSource.requestSubscribe(key, listener);
    }

    public l requestCancel(String key, f_2 listener) {
        return remoteSource.requestCancel(key, listener);
    }

    public l requestConfirm(String key, f_2 listener) {
        return remoteSource.requestConfirm(key, listener);
    }

    public l requestRefresh(String key, f_2 listener) {
        return remoteSource.requestRefresh(key, listener);
    }

    public l requestQuery(String key, f_2 listener) {
        return remoteSource.requestQuery(key, listener);
    }

    public l requestAuth(String key, f_2 listener) {
        return remoteSource.requestAuth(key, listener);
    }

    public l requestCode(String key, f_2 listener) {
        return remoteSource.requestCode(key, listener);
    }

    public l requestSave(String key, f_2 listener) {
        return remoteSource.requestSave(key, listener);
    }

    public l requestAuthorize(String key, f_2 listener) {
        return remoteSource.requestAuthorize(key, listener);
    }

    public l requestPing(String key, f_2 listener) {
        return remoteSource.requestPing(key, listener);
    }

    public boolean isGuideShowed() {
        // False until setGuideShowed(true) has been stored.
        return localSource.isGuideShowed();
    }

    public void setGuideShowed(boolean flag) {
        localSource.setGuideShowed(flag);
    }

    /**
     * The only request here that takes no key.
     */
    public l requestDefault(f_2 listener) {
        return remoteSource.requestDefault(listener);
    }
}
