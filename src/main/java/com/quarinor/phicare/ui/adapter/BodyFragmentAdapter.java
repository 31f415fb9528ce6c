/*
 * Serves one fragment and title per PageItem to a ViewPager through FragmentPagerAdapter. A null
 * list yields zero pages.
 */
package com.quarinor.phicare.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quarinor.phicare.data.model.PageItem;

import java.util.List;

public class BodyFragmentAdapter extends FragmentPagerAdapter {
    private List<PageItem> pageItems;

    public BodyFragmentAdapter(FragmentManager fm, List<PageItem> items) {
        super(fm);
        pageItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment instance stored in the PageItem rather than building a new one.
        return pageItems != null ? pageItems.get(position).fragment : null;
    }

    @Override
    public int getCount() {
        return pageItems != null ? pageItems.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageItems != null ? pageItems.get(position).title : null;
    }
}
