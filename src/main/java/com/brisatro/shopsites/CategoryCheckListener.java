package com.brisatro.shopsites;

import android.content.SharedPreferences;
import android.view.View;

/**
 * 勾选事件监听函数
 * 
 */
final class CategoryCheckListener implements View.OnClickListener
{
	final CategoryAdapter3 adapter;
	final int position;
	final CategoryViewHolder2 holder;
	
	/**
	 * 构造函数
	 * @param adapter 适配器
	 * @param position 位置
	 * @param holder 视图
	 */
	CategoryCheckListener(CategoryAdapter3 adapter, int position, CategoryViewHolder2 holder)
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
		SharedPreferences.Editor editor = adapter.activity.getSharedPreferences("ShopSitesConfig", 0).edit();
		// The key is per row, e.g. chstjblvl0. It is written on every click.
		editor.putBoolean("chstjblvl" + position, adapter.activity.levelChecked[position]);
		editor.commit();
	}
}
