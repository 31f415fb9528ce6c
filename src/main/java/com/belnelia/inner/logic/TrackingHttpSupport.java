package com.belnelia.inner.logic;

/**
 * The HTTP support the track processor sends with.
 */
class TrackingHttpSupport extends HttpSupport {

    final RealTimeTrackProcessor processor;

    TrackingHttpSupport(RealTimeTrackProcessor processor) {
        this.processor = processor;
    }
}
