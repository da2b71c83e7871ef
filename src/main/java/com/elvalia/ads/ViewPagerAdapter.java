/*
 * Pages a ViewPager through views that already exist in the activity, found by id.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerAdapter extends PagerAdapter {
    private Activity activity;
    private int[] pageIds;

    public ViewPagerAdapter(Activity activity, int[] pageIds) {
        this.activity = activity;
        this.pageIds = pageIds;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returns the existing view without adding it to the container, so each page must already
        // be placed in the layout.
        return activity.findViewById(pageIds[position]);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {}

    @Override
    public int getCount() {
        return pageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity, since instantiateItem returns the view itself.
        return view == object;
    }
}
