package com.brisatro.shopsites;

import android.view.View;

/**
 * Tab事件监听函数
 * 
 */
final class TabOneClickListener implements View.OnClickListener
{
	final TjbExchgAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	TabOneClickListener(TjbExchgAct activity)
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
