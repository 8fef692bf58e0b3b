/*
 * Supplies exactly two pages to a ViewPager: the activity's list page at position 0 and its
 * category page at position 1. The views are the activity's own, and they are added to or removed
 * from the pager as it requests.
 */
package com.brisatro.shopsites;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 分页适配器
 * 
 */
final class ItemPagerAdapter extends android.support.v4.view.PagerAdapter
{
	/**
	 * 父Activity
	 */
	final TjbItemAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	ItemPagerAdapter(TjbItemAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public int getCount()
	{
		return 2;
	}
	
	@Override
	public boolean isViewFromObject(View container, Object object)
	{
		// The page object returned by instantiateItem is the view itself, so equality with the
		// view identifies the page.
		return container.equals(object);
	}
	
	@Override
	public Object instantiateItem(View container, int position)
	{
		View view;
		if(position == 0)
		{
			view = activity.listPage;
			((ViewPager)container).addView(view, 0);
		}
		else
		{
			view = activity.catPage;
			// If the category page is created while the pager is empty, it goes in at child index
			// 0. Otherwise it goes in at index 1, after the list page.
			if(((ViewPager)container).getChildCount() == 0)
			{
				((ViewPager)container).addView(view, 0);
			}
			else
			{
				((ViewPager)container).addView(view, 1);
			}
		}
		return view;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		View view;
		if(position == 0)
		{
			view = activity.listPage;
		}
		else
		{
			view = activity.catPage;
		}
		((ViewPager)container).removeView(view);
	}
}
