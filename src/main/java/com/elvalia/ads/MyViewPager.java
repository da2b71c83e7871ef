/*
 * Subclasses the support-library ViewPager without changing its behaviour; the two constructors
 * let it be built in code or inflated from layout XML with attributes.
 */
package com.elvalia.ads;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the start screen that pages between the show case and the native ad container.
 */
public class MyViewPager extends ViewPager {
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
