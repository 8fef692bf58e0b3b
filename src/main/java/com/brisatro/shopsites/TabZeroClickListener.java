package com.brisatro.shopsites;

import android.view.View;

/**
 * Tab事件监听函数
 * 
 */
final class TabZeroClickListener implements View.OnClickListener
{
	final TjbExchgAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	TabZeroClickListener(TjbExchgAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// Passes page index 0 to viewPager.setCurrentItem. The other tab passes 1.
		activity.viewPager.setCurrentItem(0);
	}
}
