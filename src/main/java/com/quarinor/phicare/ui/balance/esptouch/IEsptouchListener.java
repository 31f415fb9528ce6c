package com.quarinor.phicare.ui.balance.esptouch;

/**
 * Told of each device that replied to a SmartConfig announcement, on the thread of the run.
 */
public interface IEsptouchListener {

    void onResultAdded(IEsptouchResult result);
}
