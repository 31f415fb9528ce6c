package com.belnelia.logic.external;

/**
 * Look of the landing-page browser's title bar: close image, title colour, bar colour and where
 * the close image sits (1 left, 2 right).
 */
public class CustomLandingTitle {

    private final int closeViewRes;
    private final int titleColor;
    private final int titleBarBgColor;
    private final int closeViewPlacement;

    public CustomLandingTitle(int closeViewRes, int titleColor, int titleBarBgColor,
            int closeViewPlacement) {
        this.closeViewRes = closeViewRes;
        this.titleColor = titleColor;
        this.titleBarBgColor = titleBarBgColor;
        this.closeViewPlacement = closeViewPlacement;
    }

    /** Drawable resource id of the close image; 0 or less draws the SDK's own close button. */
    public int getCloseViewRes() {
        return closeViewRes;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }

    /** 1 puts the close image on the left, any other value on the right. */
    public int getCloseViewPlacement() {
        return closeViewPlacement;
    }
}
