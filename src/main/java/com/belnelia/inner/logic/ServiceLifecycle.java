package com.belnelia.inner.logic;

/**
 * A service of the SDK: loaded at start, updated on demand, destroyed at the end.
 */
public interface ServiceLifecycle {

    void onLoad();

    void onUpdate();

    void onDestroy();
}
