/*
 * Serves the fragment and title from each PageItem to a ViewPager through
 * FragmentStatePagerAdapter, logging each call. pageItems must not be null, because every method
 * indexes or sizes it directly. destroyItem logs its arguments and then hands off to the base
 * class, which saves the fragment's state and removes it. getItem returns the stored instance, so
 * a page that is destroyed and later recreated gets the same fragment object back.
 */
package com.quarinor.phicare.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.quarinor.phicare.data.model.PageItem;

import java.util.List;

public class HealthInformationAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "HealthInformationAdapte";
    private List<PageItem> pageItems;

    public HealthInformationAdapter(FragmentManager fm, List<PageItem> items) {
        super(fm);
        pageItems = items;
    }


    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem: ");
        return pageItems.get(position).fragment;
    }


    @Override
    public int getCount() {
        Log.d(TAG, "getCount: ");
        return pageItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d(TAG, "getPageTitle: ");
        return pageItems.get(position).title;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem() called with: container = [" +
                container + "], position = [" + position + "], object = [" + object + "]");
        super.destroyItem(container, position, object);
    }
}
