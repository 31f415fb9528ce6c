/*
 * Callbacks reporting a task's named progress, result text, completion and failure reason.
 */
package com.quarinor.phicare.data;

/**
 * 自定义监听器。
 */
public interface DataListener {
    void onProgress(String name, String progress);

    void onResult(String result);

    void onComplete();

    void onFailure(String reason);
}
