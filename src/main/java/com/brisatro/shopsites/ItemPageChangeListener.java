package com.brisatro.shopsites;

import android.view.View;

/**
 * 页面滑动事件监听函数
 * 
 */
final class ItemPageChangeListener implements android.support.v4.view.az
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
	public void b(int position)
	{
		//ignore
	}
	
	@Override
	public void a(int position, float offset)
	{
		//ignore
	}
	
	@Override
	public void a(int state)
	{
		// The refresh button is hidden on the list page and shown on the category page. It is
		// updated only once swiping stops.
		if(state == 0)
		{
			//滑动停止
			if(activity.isListPage())
			{
				//正常列表
				activity.refreshButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				//分类页面
				activity.refreshButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
