/*
 * Feeds a ViewPager from a SparseArray of prebuilt page views whose keys are the page positions.
 * instantiateItem adds the view stored at a position to the pager and returns it as the page
 * object, and destroyItem removes it. getItemPosition makes the pager rebuild only page 0 when the
 * data changes, so after setPageView a replaced page 0 is created again while the other pages are
 * kept.
 */
package com.huawei.hiime.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.hiime.util.Logger;

public class ViewPagerAdapter extends PagerAdapter {
    private SparseArray<View> views;

    public ViewPagerAdapter(SparseArray<View> views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.debug("ViewPagerAdapter", "start instantiateItem");
        // The size check counts entries while get uses the key, so keys are expected to run from 0
        // to size - 1. Null is returned when there is no view.
        if (views==null || views.size() <= position) {
            return null;
        }
        Logger.debug("ViewPagerAdapter", "instantiateItem position "+position );
        View view = views.get(position);
        if (view == null) {
            return null;
        }
        // getItemPosition reads this position tag.
        view.setTag(position);
        container.addView(view);
        Logger.debug("ViewPagerAdapter", "end instantiateItem");
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and re-create page 0 on notifyDataSetChanged;
        // every other page keeps the default result.
        if (object != null && ((Integer) ((View) object).getTag()).intValue() == 0) {
            Logger.debug("ViewPagerAdapter", "update viewPager adapter at index 0");
            return PagerAdapter.POSITION_NONE;
        }
        Logger.debug("ViewPagerAdapter", "otherwise don't update");
        return super.getItemPosition(object);
    }


    public void setPageView(int pos, View view) {
        // Only positions already counted can be set, and append on an existing key replaces that
        // key's view.
        if (view == null || views == null || pos >= views.size()) {
            return;
        }
        views.append(pos, view);
        notifyDataSetChanged();
    }

    public void clearViews() {
        if (views != null) {
            views.clear();
            // Notifies while the emptied array reports 0 pages, then drops it, so getCount stays 0
            // and later setPageView calls return early.
            notifyDataSetChanged();
            views = null;
        }
    }
}
