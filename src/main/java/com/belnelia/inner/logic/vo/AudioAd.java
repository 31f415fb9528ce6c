package com.belnelia.inner.logic.vo;

import com.belnelia.logic.external.AudioResource;

/**
 * An audio ad, with the tracking addresses of its start and end.
 */
public class AudioAd extends Ad {
    public String startUrl;
    public String endUrl;
    public AudioResource resource;
}
