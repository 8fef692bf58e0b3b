/*
 * Click handler for one level row's checkbox. It flips activity.levelChecked at its position,
 * shows the new value on the checkbox and saves it to the private ShopSitesConfig preferences.
 */
package com.brisatro.shopsites;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * 勾选事件监听函数
 * 
 */
final class ExchgLevelCheckListener implements View.OnClickListener
{
	final ExchgLevelAdapter adapter;
	final int position;
	final ExchgLevelViewHolder holder;
	
	/**
	 * 构造函数
	 * @param adapter 适配器
	 * @param position 位置
	 * @param holder 视图
	 */
	ExchgLevelCheckListener(ExchgLevelAdapter adapter, int position, ExchgLevelViewHolder holder)
	{
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v)
	{
		// The stored flag is the source of truth, and the checkbox is set from it.
		adapter.activity.levelChecked[position] = !adapter.activity.levelChecked[position];
		holder.nameCheck.setChecked(adapter.activity.levelChecked[position]);
		SharedPreferences.Editor editor = adapter.activity.getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE).edit();
		// The key is per row, e.g. chstjblvl0. It is written on every click.
		editor.putBoolean("chstjblvl" + position, adapter.activity.levelChecked[position]);
		// commit writes the value before returning, so the saved setting matches the flag once the
		// click is handled.
		editor.commit();
	}
}
