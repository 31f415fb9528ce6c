package com.belnelia.runtime.init;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.logic.core.Bridge;

/**
 * One-time runtime bootstrap: tells the bridge which core it calls by name.
 */
public final class Initializer {

    private static boolean initialized;

    private Initializer() {
    }

    /** Binds the bridge to the core; later calls do nothing. */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        Bridge.bindCore(AdManager.class);
        initialized = true;
    }
}
