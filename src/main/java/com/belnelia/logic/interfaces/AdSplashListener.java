package com.belnelia.logic.interfaces;

/**
 * What a host hears about a splash ad; handed to splash adapters as it is.
 */
public interface AdSplashListener {
}
