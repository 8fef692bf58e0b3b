package com.brisatro.shopsites;

import android.view.View;

/** 
 * 用户点击"加载更多结果"的响应
 *
 */
final class PageLoadClickListener implements View.OnClickListener
{
	final TjbItemAct activity;
	boolean loading;
	
	PageLoadClickListener(TjbItemAct activity)
	{
		this.activity = activity;
		loading = false;
	}

	@Override
	public final void onClick(View v)
	{
		// Taps are ignored while a load runs; the PageLoader thread sets and clears the flag
		// itself.
		if(!loading)
		{
			(new PageLoader(this)).start();
		}
	}
}
