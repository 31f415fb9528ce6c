package com.belnelia.logic.interfaces;

/**
 * What a host hears about a banner; handed to banner adapters as it is.
 */
public interface AdBannerListener {
}
