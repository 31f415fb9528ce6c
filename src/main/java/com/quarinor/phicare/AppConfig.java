package com.quarinor.phicare;

/**
 * The app's constants: request codes, cache keys, folders and intent extras.
 */
public class AppConfig {

    /** Id of the weigh-in notification. */
    public static final int weighNotificationId = 101;
    /** Request code of the weight history opened from the weight chart card. */
    public static final int weightHistoryRequestCode = 102;
    /** Request code of the scale binding started from the home's no-scale card. */
    public static final int bindScaleRequestCode = 103;
    /** Request and result code of the weigh flow. */
    public static final int weighRequestCode = 104;

    /** Prefix of the cached home cards, followed by the member id. */
    public static final String healthHomepageKey = "health_homepage_";

    /** Folder of camera and crop files (under the app's files folder). */
    public static final String imageDir = "images";

    /** Intent extra (boolean) of an activity opened from the weigh-in notification. */
    public static final String notificationKey = "from_notification";

    /** Set when a weigh-in arrived while the home was away; the home reloads and clears it. */
    public static boolean reloadHomeCards = false;
}
