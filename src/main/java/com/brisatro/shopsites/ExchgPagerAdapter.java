/*
 * Serves the exchange activity's two fixed pages: the list page at position 0 and the category
 * page at 1. The same view objects are added to the pager on instantiate and removed on destroy,
 * so each page object is its own view and isViewFromObject is a plain equality check.
 */
package com.brisatro.shopsites;

import android.support.v4.view.ViewPager;
import android.view.View;

final class ExchgPagerAdapter extends android.support.v4.view.PagerAdapter {

    final TjbExchgAct activity;
    
    ExchgPagerAdapter(TjbExchgAct activity) {
    	this.activity = activity;
    }
	
	@Override
    public final int getCount() {
        return 2;
    }
	
	@Override
    public final Object instantiateItem(View container, int position) {
        View newView = null;
        if (position == 0) {
            newView = activity.listPage;
            ((ViewPager)container).addView(newView, 0);
        } else {
        	newView = activity.catPage;
            // Keeps the list page first among the pager's children: the category page goes to
            // index 0 only when nothing is attached yet, otherwise to index 1.
            if (((ViewPager)container).getChildCount() == 0) {
                ((ViewPager)container).addView(newView, 0);
            } else {
                ((ViewPager)container).addView(newView, 1);
            }
        }
        return newView;
    }
	
	@Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }
	
	@Override
    public final void destroyItem(View container, int position, Object object) {
        View oldView = null;
        if (position == 0) {
            oldView = activity.listPage;
        } else {
        	oldView = activity.catPage;
        }
        ((ViewPager)container).removeView(oldView);
    }

}
