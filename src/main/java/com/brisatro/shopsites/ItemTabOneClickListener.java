package com.brisatro.shopsites;

import android.view.View;

/**
 * Tab事件监听函数
 * 
 */
final class ItemTabOneClickListener implements View.OnClickListener
{
	final TjbItemAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	ItemTabOneClickListener(TjbItemAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// Passes page index 1 to viewPager.setCurrentItem. The other tab passes 0.
		activity.viewPager.setCurrentItem(1);
	}
}
