/*
 * On every focus change, whether gained or lost, reads the price-limit field for one level row. A
 * changed value is stored both in the activity's pageLimits and in preferences under "chstjblimit"
 * plus the row position.
 */
package com.brisatro.shopsites;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * 价格上限输入框焦点监听函数
 * 
 */
final class LimitFocusListener implements View.OnFocusChangeListener
{
	final ExchgLevelAdapter adapter;
	final ExchgLevelViewHolder holder;
	final int position;
	
	/**
	 * 构造函数
	 * @param adapter 适配器
	 * @param holder 视图
	 * @param position 位置
	 */
	LimitFocusListener(ExchgLevelAdapter adapter, ExchgLevelViewHolder holder, int position)
	{
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		int curLimit = 0;
		try
		{
			curLimit = Integer.parseInt(holder.limitEdit.getText().toString().trim());
		}
		catch(Exception e)
		{
			//ignore
		}
		// Blank, non-numeric or zero input falls back to the current limit, so nothing is saved.
		if(curLimit == 0)
		{
			curLimit = adapter.activity.pageLimits[position];
		}
		// For position 1 with "500" typed while the limit is 300, pageLimits[1] becomes 500 and
		// "chstjblimit1" is saved.
		if(curLimit != adapter.activity.pageLimits[position])
		{
			adapter.activity.pageLimits[position] = curLimit;
			SharedPreferences.Editor editor = adapter.activity.getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE).edit();
			editor.putInt("chstjblimit" + position, curLimit);
			editor.commit();
		}
	}
}
