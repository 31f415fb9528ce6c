package com.belnelia.inner.logic;

import com.belnelia.inner.logic.utils.LogUtils;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Drops, with a warning, a task given to the track pool after it was shut down.
 */
class RejectedTaskHandler implements RejectedExecutionHandler {

    final RealTimeTrackProcessor processor;

    RejectedTaskHandler(RealTimeTrackProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
        LogUtils.warn("track pool is shut down, task dropped: " + task);
    }
}
