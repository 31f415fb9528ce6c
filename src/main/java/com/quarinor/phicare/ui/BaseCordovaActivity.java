package com.quarinor.phicare.ui;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;

/**
 * Base of the screens that show a page of the service in a Cordova web view. A screen sets its
 * own layout, puts the layout's web view into {@code systemWebView} and builds its engine from it
 * before the first loadUrl.
 */
public class BaseCordovaActivity extends CordovaActivity {

    /** The layout's web view, set by the screen in onCreate. */
    protected SystemWebView systemWebView;
}
