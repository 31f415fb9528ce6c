/*
 * Decides whether AJAX requests can be handled, preferring the X5 engine when it is present. The
 * first check queues an X5ModeDetector, which fills the shared x5Mode field in the background.
 * Until that detector reports X5, the answer depends on the API level.
 */
package com.belnelia.inner.logic.utils.http.proxy;

import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.QbSdk;
import com.belnelia.inner.logic.RealTimeTrackProcessor;
import com.belnelia.inner.logic.utils.LangUtil;

public class ProxyServer {

    static int x5Mode = -1;

    /**
     * 检查是否能处理AJAX请求
     *
     * @param context 上下文
     * @return 已检测到X5时为 2；否则 API 21 及以上为 1，以下为 0（首次调用时异步检测X5）
     */
    public static int canHandleAjax(Context context) {
        if (x5Mode == 2) {
            return x5Mode;
        }
        // A value of -1 means there is no result yet, so every call made before detection finishes
        // queues another detector.
        if (x5Mode < 0) {
            RealTimeTrackProcessor.get().execute(new X5ModeDetector(context));
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 0;
    }

    /**
     * 检查当前是否正在使用X5引擎
     */
    public static boolean isUsingX5(Context context) {
        return !LangUtil.isBlank(QbSdk.getMiniQBVersion(context));
    }

    /**
     * 判断代理服务器是否已就绪
     */
    public static boolean isProxyReady() {
        return false;
    }

    /**
     * 检查代理服务器是否已启动
     */
    public static boolean isProxyRunning() {
        return false;
    }

}
