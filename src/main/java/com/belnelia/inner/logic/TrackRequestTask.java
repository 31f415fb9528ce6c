/*
 * Carries one tracking call's url, parameters and headers into the track pool, where run passes
 * them to the processor's HTTP support. toString shows the url, so a task that the shut-down pool
 * drops can be told apart in the rejection warning.
 */
package com.belnelia.inner.logic;

import java.util.Map;

/**
 * Sends one tracking request in the track pool.
 */
class TrackRequestTask implements Runnable {

    final RealTimeTrackProcessor processor;
    final String url;
    final Map<String, String> params;
    final Map<String, String> headers;

    TrackRequestTask(RealTimeTrackProcessor processor, String url, Map<String, String> params,
            Map<String, String> headers) {
        this.processor = processor;
        this.url = url;
        this.params = params;
        this.headers = headers;
    }

    @Override
    public void run() {
        processor.httpSupport.track(url, params, headers);
    }

    @Override
    public String toString() {
        return "TrackRequestTask{" + url + "}";
    }
}
