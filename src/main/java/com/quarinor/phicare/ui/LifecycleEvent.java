package com.quarinor.phicare.ui;

/**
 * The steps of a screen's life that the base classes publish to their presenters.
 */
public enum LifecycleEvent {
    CREATE, START, RESUME, PAUSE, STOP, DESTROY
}
