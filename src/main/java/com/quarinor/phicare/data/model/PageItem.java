package com.quarinor.phicare.data.model;

import android.support.v4.app.Fragment;

/**
 * A page of a tabbed pager: its tab title and its fragment.
 */
public class PageItem {

    public final String title;
    public final Fragment fragment;

    public PageItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }
}
