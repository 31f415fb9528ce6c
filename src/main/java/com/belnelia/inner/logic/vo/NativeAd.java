package com.belnelia.inner.logic.vo;

import com.belnelia.logic.external.NativeResource;

/**
 * A native ad: assets for the host to lay out.
 */
public class NativeAd extends Ad {
    public NativeResource resource;
}
