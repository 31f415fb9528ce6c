/*
 * Stores app settings and user fields in two preference files through SharedPreferencesHelper:
 * app_config holds flags, ids and cached paths, and user_info holds arbitrary user keys. Each
 * value has a setter and a getter that share one key string. Each getter supplies a default for
 * when nothing was stored, and casts the helper's result to that default's type, so changing the
 * key or the stored type on only one side breaks the pair.
 */
package com.quarinor.phicare.data.local;

import android.content.Context;

import com.quarinor.phicare.R;
import com.quarinor.phicare.data.local.prefs.SharedPreferencesHelper;
import com.quarinor.phicare.data.local.source.LocalDataSource;

/**
 * 本地处理仓库。
 */
public class LocalDataRepository {
    private static final String TAG = "LocalDataRepository";
    private LocalDataSource localDataSource;
    private SharedPreferencesHelper preferences;
    /**
     * Kept only so that isPushEnabled can read its default from resources.
     */
    private Context mContext;

    public LocalDataRepository(Context context) {
        this.mContext = context;
        localDataSource = new LocalDataSource(context);
        preferences = new SharedPreferencesHelper(context);
    }

    public void setPushEnabled(boolean flag) {
        preferences.put("app_config", "is_push", flag);
    }

    public boolean isPushEnabled() {
        // With no stored value, push follows the boolean resource
        // allows_you_to_inform_whether_to_push, so the default can differ by resource
        // configuration.
        return (boolean) preferences.get("app_config", "is_push",
                mContext.getResources().getBoolean(R.bool.allows_you_to_inform_whether_to_push));
    }


    public void setNetTipEnabled(boolean flag) {
        preferences.put("app_config", "net_tip_key", flag);
    }

    public boolean isNetTipEnabled() {
        return (boolean) preferences.get("app_config", "net_tip_key", false);
    }

    public boolean isFirstLoad() {
        // Defaults to true, so a fresh install counts as a first load until setFirstLoad(false) is
        // stored.
        return (boolean) preferences.get("app_config", "first_load", true);
    }

    public void setFirstLoad(boolean flag) {
        preferences.put("app_config", "first_load", flag);
    }

    public boolean isRememberMe() {
        return (boolean) preferences.get("app_config", "remember_me", false);
    }

    /**
     * Phone and password are only read here; no method in this class writes the phone or pwd keys.
     */
    public String getPhoneNumber() {
        return (String) preferences.get("app_config", "phone", "");
    }

    public String getPassword() {
        return (String) preferences.get("app_config", "pwd", "");
    }

    public String getUserInfo(String key, String defaultValue) {
        // Reads from the separate user_info file, so its keys cannot collide with app_config keys
        // of the same name.
        return (String) preferences.get("user_info", key, defaultValue);
    }

    public void setUserInfo(String key, String value) {
        preferences.put("user_info", key, value);
    }

    public void setNewVersionAvailable(boolean flag) {
        preferences.put("app_config", "new_version", flag);
    }

    public boolean isNewVersionAvailable() {
        return (boolean) preferences.get("app_config", "new_version", false);
    }

    public void setDownloadApkId(long id) {
        preferences.put("app_config", "download_apkId", id);
    }

    public void setDownloadApkName(String name) {
        preferences.put("app_config", "download_apkName", name);
    }

    public long getDownloadApkId() {
        // Stored through put as a long and read back as a boxed Long that is then unboxed; -1
        // means no download id was saved.
        return (Long) preferences.get("app_config", "download_apkId", -1L);
    }

    public String getDownloadApkName() {
        return (String) preferences.get("app_config", "download_apkName", "");
    }

    public void setBalanceMac(String macAddress) {
        preferences.put("app_config", "balanceMac", macAddress);
    }

    public String getBalanceMac() {
        // Unlike the other string getters, this one defaults to "empty", so callers check for that
        // text rather than "" to learn that no scale is saved. clearBalanceMac removes the key,
        // which brings that result back.
        return (String) preferences.get("app_config", "balanceMac", "empty");
    }

    public void clearBalanceMac() {
        preferences.remove("app_config", "balanceMac");
    }

    //保存秤的单位
    public void setBalanceUnit(String unit) {
        preferences.put("app_config", "balanceUnit", unit);
    }

    public String getBalanceUnit() {
        return (String) preferences.get("app_config", "balanceUnit", "");
    }

    public void setAutoHeat(String autoHeat) {
        preferences.put("app_config", "autoHeat", autoHeat);
    }

    public String getAutoHeat() {
        return (String) preferences.get("app_config", "autoHeat", "");
    }

    public void setHeatTime(long heatTime) {
        preferences.put("app_config", "heatTime", heatTime);
    }

    public Long getHeatTime() {
        // Returns a boxed Long where 0 means no heat time was saved, whereas getHeatStartTime uses
        // -1 for its unset case.
        return (Long) preferences.get("app_config", "heatTime", 0L);
    }

    //保存取暖开始时间
    public void setHeatStartTime(long heatStartTime) {
        preferences.put("app_config", "heatStartTime", heatStartTime);
    }

    public Long getHeatStartTime() {
        return (Long) preferences.get("app_config", "heatStartTime", -1L);
    }

    //保存取暖工作模式
    public void setWorkMode(String workMode) {
        preferences.put("app_config", "workMode", workMode);
    }

    public String getWorkMode() {
        return (String) preferences.get("app_config", "workMode", "");
    }

    //保存umeng的tokenId
    public void setUmengTokenId(String umengTokenId) {
        preferences.put("app_config", "umengTokenId", umengTokenId);
    }

    public String getUmengTokenId() {
        return (String) preferences.get("app_config", "umengTokenId", "");
    }

    //保存默认头像Url
    public void setDefaultAvatarUrl(String url) {
        preferences.put("app_config", "default_avatar_url", url);
    }

    public String getDefaultAvatarUrl() {
        return (String) preferences.get("app_config", "default_avatar_url", "");
    }

    /** Path of the member's cropped avatar file; "" when none was kept. */
    public String getCachedAvatarPath() {
        // Reads the same avatar_path key that setAvatarPath writes.
        return (String) preferences.get("app_config", "avatar_path", "");
    }

    public void setAvatarPath(String path) {
        preferences.put("app_config", "avatar_path", path);
    }

    public boolean isGuideShowed() {
        // False until setGuideShowed(true) has been stored.
        return (boolean) preferences.get("app_config", "guide_has_showed", false);
    }

    public void setGuideShowed(boolean flag) {
        preferences.put("app_config", "guide_has_showed", flag);
    }
}
