/*
 * Starts a search from the desktop search box. The click is ignored when the box is absent or its
 * trimmed text is empty, and otherwise the query is logged as an event.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * 搜索事件监听函数
 * 
 */
final class SearchClickListener implements View.OnClickListener
{
	final DesktopAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	SearchClickListener(DesktopAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		if(activity.searchEdit == null)
		{
			//当前无搜索框
			return;
		}
		// Starting from an empty string means a failed read ends at the empty-text return below.
		String text = "";
		try
		{
			text = activity.searchEdit.getText().toString().trim();
		}
		catch(Exception e)
		{
			//ignore
		}
		if(text.length() == 0)
		{
			//无搜索内容
			return;
		}
		
		ShopSitesApp.recordEvent(activity, "tbksearch", "user", text);
		DesktopAct.openTbSearch(activity, text);
	}
}
