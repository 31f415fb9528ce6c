/*
 * Pages through a fixed list of views, where each page object is the view itself. instantiateItem
 * adds that view to the container, destroyItem removes it, and isViewFromObject compares by
 * identity. A null list yields zero pages.
 */
package com.quarinor.phicare.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.phicare.ui.BaseFragmentActivity;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private BaseFragmentActivity activity;

    public ViewPagerAdapter(List<View> views, BaseFragmentActivity activity) {
        this.views = views;
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inserts at child index 0 and returns the same view, which isViewFromObject then matches
        // by reference.
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
