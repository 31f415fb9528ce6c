/*
 * Adapts an interstitial adapter to the popup contract by forwarding each of show, dismiss and
 * destory straight to the wrapped adapter.
 */
package com.belnelia.inner.floatingad;

import com.belnelia.logic.external.adapter.BaseInterstitialAdapter;

public class AdPopupWrapper extends AdPopup {

    BaseInterstitialAdapter adapter;

    /**
     * Every forwarded call dereferences the adapter, so it must be non-null.
     */
    public AdPopupWrapper(BaseInterstitialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void destory() {
        adapter.destory();
    }

    @Override
    public void dismiss() {
        adapter.dismiss();
    }

    @Override
    public void show() {
        adapter.show();
    }
}
