/*
 * Sets up the Umeng push, share and analytics SDKs and turns incoming custom push messages into
 * app broadcasts. initPush registers the device and installs a handler that parses each custom
 * payload as JSON into UpushCustom. By the payload's push type, that handler sends either a
 * new-data broadcast or a logout broadcast. Both registration paths save the returned device token
 * in DataRepository's local source. initShareConfig hands the WeChat and QQ credentials, assigned
 * once in a static initializer, to PlatformConfig. The analytics helpers configure MobclickAgent
 * and send events with a single attribute pair.
 */
package com.quarinor.phicare.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.balance.wfc.RegisterCallback;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.remote.http.entry.UpushCustom;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;

public class UmengUtils {
    public static final String TAG = "UmengUtils";

    //Umeng Analytics Event IDs
    public static final String DEVICE_ACTION = "DeviceS7_Action";
    public static final String HEALTH_SHARE = "HealthS7_Share";

    //Umeng Analytics Hot Switch
    public class HotSwitchKeys {
        public static final String KEY = "SwitchS7_Hot";
        public static final String SUCCESS = "Success";
        public static final String FAILED_NETWORK = "Failed_NetWork";
        public static final String FAILED_TIMEOUT = "Failed_TimeOut";
    }

    // Umeng Analytics Share
    public class ShareKeys {
        public static final String DETAILS = "Share_Details";
        public static final String HISTORY_DETAILS = "Share_History_Details";
        public static final String WECHAT = "Share_by_WeChat";
        public static final String WMOMENTS = "Share_by_WMoments";
        public static final String QQ = "Share_by_QQ";
        public static final String QZONE = "Share_by_Qzone";
    }

    //QQ平台申请的ID
    public static final String QQ_APP_ID;
    public static final String QQ_APP_KEY;

    //微信平台申请的ID
    public static final String WECHAT_APP_ID;
    public static final String WECHAT_APP_SECRET;

    static {
        // The four credentials are assigned once, at class load; initShareConfig reads all of them
        // when it sets up the two platforms.
        PhiCareApp.getInstance();
        QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
        PhiCareApp.getInstance();
        QQ_APP_KEY = "QQ_APP_KEY_PLACEHOLDER";
        PhiCareApp.getInstance();
        WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
        PhiCareApp.getInstance();
        WECHAT_APP_SECRET = "WECHAT_APP_SECRET_PLACEHOLDER";
    }

    public static void initShareConfig(Context context) {
        // Gets the share API for this context before the platform credentials are set.
        UMShareAPI.get(context);
        //微信
        PlatformConfig.setWeixin(WECHAT_APP_ID, WECHAT_APP_SECRET);
        //QQ
        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);

        Config.DEBUG = false;
    }

    public static void initPush(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        //注册推送服务，每次调用register方法都会回调该接口
        registerDeviceToken(context);

        //弹窗显示通知栏推送消息的总数目
        mPushAgent.setDisplayNotificationNumber(2);

        // 自定义消息处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            // Runs for custom messages. It posts its work to the main looper of the given context,
            // so tracking, parsing and broadcasting all run on that looper's thread.
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
                final Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every custom message is recorded as clicked through UTrack before its
                        // payload is even checked for null.
                        UTrack.getInstance(context.getApplicationContext()).trackMsgClick(uMessage);
                        Logger.v(TAG, "UmengMessageHandler::msg = " + uMessage.custom);
                        if (uMessage.custom != null) {
                            Logger.d(TAG, uMessage.custom);
                            UpushCustom spUpushCustom = JsonUtils.fromJson(uMessage.custom,
                                    UpushCustom.class);
                            // A payload that is not JSON or names no push type is ignored too.
                            switch (spUpushCustom == null ? ""
                                    : String.valueOf(spUpushCustom.getPushType())) {
                                // A null push type becomes the string "null" through
                                // String.valueOf and, like any unknown type, falls to default
                                // without a broadcast.
                                case "balance_data_push":
                                    sendNewDataBroadcast(context, spUpushCustom);
                                    break;
                                case "logout":
                                    sendLogoutBroadcast(context);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        // Disable debug mode
        mPushAgent.setDebugMode(false);
    }

    /**
     * On success the token is written to the local source, then read back through peekInstance
     * only for the log line. On failure both error strings are logged, and the stored token is
     * left unchanged by this method.
     */
    public static void registerDeviceToken(Context context) {
        final Context finalContext = context;
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d(TAG, "requestUpushDeviceToken::onSuccess: deviceToken = " + deviceToken);
                DataRepository.getInstance(finalContext).getLocalSource().setUmengTokenId(deviceToken);
                Log.d(TAG, "requestUpushDeviceToken::read: deviceToken = "
                        + DataRepository.peekInstance().getLocalSource().getUmengTokenId());
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.d(TAG, "onFailure: s = " + s + " s1 = " + s1);
            }
        });
    }

    /**
     * Same registration as registerDeviceToken, but it reports the outcome to callback, which must
     * be non-null. The token is stored before callback.onSuccess runs, and onFailure receives both
     * error strings joined into one message.
     */
    public static void registerPushCallback(Context context, final RegisterCallback callback) {
        final Context finalContext = context;
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                Logger.d(TAG, "onSuccess: deviceToken = " + deviceToken);
                DataRepository.getInstance(finalContext).getLocalSource().setUmengTokenId(deviceToken);
                Logger.d(TAG, "read: deviceToken = "
                        + DataRepository.peekInstance().getLocalSource().getUmengTokenId());
                callback.onSuccess();
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.d(TAG, "onFailure: s = " + s + " s1 = " + s1);
                callback.onFailure("onFailure: s = " + s + " s1 = " + s1);
            }
        });
    }

    /**
     * Turns off activity duration tracking, sets the normal scenario type, has uncaught exceptions
     * reported and switches analytics debug output off.
     */
    public static void initAnalytics(Context context) {
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(true);
        MobclickAgent.setDebugMode(false);
    }

    /**
     * Uses the application instance as context, so no Context argument is needed; the outcome is
     * only logged and never reaches the caller.
     */
    public static void enablePush() {
        PushAgent mPushAgent = PushAgent.getInstance(PhiCareApp.getInstance());
        mPushAgent.enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                Logger.v(TAG, "enableUpush onSuccess");
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.v(TAG, "enableUpush onFailure");
            }
        });
    }

    /**
     * Mirror of enablePush: it uses the same application context, and the result is likewise only
     * logged.
     */
    public static void disablePush() {
        PushAgent mPushAgent = PushAgent.getInstance(PhiCareApp.getInstance());
        mPushAgent.disable(new IUmengCallback() {
            @Override
            public void onSuccess() {
                Logger.v(TAG, "disableUpush onSuccess");
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.v(TAG, "disableUpush onFailure");
            }
        });
    }

    /**
     * Builds a fresh map with exactly one pair per call, so trackEvent(ctx, DEVICE_ACTION, "k",
     * "v") records event DeviceS7_Action with the attributes {k=v}.
     */
    public static void trackEvent(Context context, String provider, String keyName, String value) {
        final HashMap<String, String> data = new HashMap<>();
        data.put(keyName, value);
        MobclickAgent.onEvent(context, provider, data);
    }

    // Util Method
    private static void sendNewDataBroadcast(Context context, UpushCustom spUpushCustom) {
        // isLock picks the action: locked data goes out as newLockedData and other data as
        // newDataToAssign. Both intents carry the same three extras, so receivers tell the two
        // cases apart only by action.
        if (spUpushCustom.isLock()) {
            Intent intent = new Intent();
            intent.setAction("com.quarinor.smartwatchapp.newLockedData"); //自定义广播
            intent.putExtra("electrodeNumber", spUpushCustom.getElectrodeNumber());
            intent.putExtra("weight", spUpushCustom.getWeight());
            intent.putExtra("pushDiscription", spUpushCustom.getPushDiscription());
            context.sendBroadcast(intent);
            Logger.v(TAG, "sendNewDataBroadcast::locked");
        } else {
            Intent intent = new Intent();
            intent.setAction("com.quarinor.smartwatchapp.newDataToAssign"); //自定义广播
            intent.putExtra("electrodeNumber", spUpushCustom.getElectrodeNumber());
            intent.putExtra("weight", spUpushCustom.getWeight());
            intent.putExtra("pushDiscription", spUpushCustom.getPushDiscription());
            context.sendBroadcast(intent);
            Logger.v(TAG, "sendNewDataBroadcast::no locked");
        }
    }

    private static void sendLogoutBroadcast(Context context) {
        // Sends a bare action with no extras; any receiver registered for that action string gets
        // it.
        Intent intentLogout = new Intent();
        intentLogout.setAction("com.quarinor.smartwatchapp.loginOut"); //自定义广播
        context.sendBroadcast(intentLogout);
        Logger.v(TAG, "sendLogoutBroadcast");
    }
}
