/*
 * Background check that records in ProxyServer.x5Mode whether X5 is in use: 2 if so, otherwise 1,
 * which stops canHandleAjax from queuing further detection.
 */
package com.belnelia.inner.logic.utils.http.proxy;

import android.content.Context;

final class X5ModeDetector implements Runnable {

    final Context context;

    X5ModeDetector(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (ProxyServer.isUsingX5(context)) {
            ProxyServer.x5Mode = 2;
        } else {
            ProxyServer.x5Mode = 1;
        }
    }

}
