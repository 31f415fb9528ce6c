package com.quarinor.phicare.ui.balance.esptouch;

import java.util.List;

/**
 * One SmartConfig run: announces the Wi-Fi's SSID and password to a scale that waits to be set up
 * and collects the replies of the devices that joined.
 */
public interface IEsptouchClient {

    /** The listener told of each device as soon as its reply arrives. */
    void setResultListener(IEsptouchListener listener);

    /**
     * Announces until {@code expectCount} devices replied, the run timed out or it was
     * interrupted; blocks, so call it off the main thread. The list is never empty: without a
     * reply it holds one result that is not a success.
     */
    List<IEsptouchResult> executeForResults(int expectCount);

    /** Ends a running {@link #executeForResults(int)}; its results are then cancelled. */
    void interrupt();
}
