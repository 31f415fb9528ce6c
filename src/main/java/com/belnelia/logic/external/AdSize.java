package com.belnelia.logic.external;

/**
 * Size classes of ad views.
 */
public enum AdSize {
    /** The whole screen. */
    full
}
