/*
 * Supplies the activity's two fixed pages to the ViewPager through the View-based instantiate and
 * destroy callbacks: the cart page at position 0 and the category page at 1.
 */
package com.brisatro.shopsites;

import android.support.v4.view.ViewPager;
import android.view.View;

final class CartPagerAdapter extends android.support.v4.view.PagerAdapter {
	final ShopCartAct activity;
	
	CartPagerAdapter(ShopCartAct act) {
		activity= act;
	}

	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final boolean isViewFromObject(View container, Object object) {
		return container.equals(object);
	}

	@Override
	public final Object instantiateItem(View container, int position) {
		Object o= null;
		if (position == 0) {
			o= activity.cartPage;
			((ViewPager)container).addView((View)o, 0);
		} else {
			o= activity.categoryPage;
			// When nothing is attached yet the category page goes to index 0; otherwise it goes to
			// index 1, so it stays after the cart page.
			if (((ViewPager)container).getChildCount() == 0) {
				((ViewPager)container).addView((View)o, 0);
			} else {
				((ViewPager)container).addView((View)o, 1);
			}
		}
		
		return o;
	}

	@Override
	public final void destroyItem(View container, int position, Object object) {
		View v= null;
		if (position == 0) {
			v= activity.cartPage;
		} else {
			v= activity.categoryPage;
		}
		((ViewPager)container).removeView(v);
	}
}
