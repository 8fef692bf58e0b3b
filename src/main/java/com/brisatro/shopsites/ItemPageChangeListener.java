package com.brisatro.shopsites;

import android.view.View;

/**
 * 页面滑动事件监听函数
 * 
 */
final class ItemPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener
{
	final TjbItemAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	ItemPageChangeListener(TjbItemAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
		//ignore
	}
	
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels)
	{
		//ignore
	}
	
	@Override
	public void onPageSelected(int position)
	{
		// On returning to page 0 the refresh button is hidden when no category is checked and
		// shown otherwise.
		if(position == 0)
		{
			//回到列表页
			if(activity.checkDisabled())
			{
				//未选分类
				activity.refreshButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				//已选分类
				activity.refreshButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
