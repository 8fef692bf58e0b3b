/*
 * On click, hides the refresh button, posts message 3 to the activity's handler, and records a
 * "freshtjbex" event.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * 刷新按钮事件监听函数
 * 
 */
final class RefreshClickListener implements View.OnClickListener
{
	final TjbExchgAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	RefreshClickListener(TjbExchgAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.refreshButton.setVisibility(View.INVISIBLE);
		activity.handler.sendEmptyMessage(3);
		
		ShopSitesApp.recordSimpleEvent(activity, "freshtjbex");
	}
}
