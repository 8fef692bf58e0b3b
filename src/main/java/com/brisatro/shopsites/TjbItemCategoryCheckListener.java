/*
 * Click handler for one category checkbox. It flips categoryChecked for its row in TjbItemAct,
 * shows the new value on the box and writes it to the ShopSitesConfig shared preferences under a
 * per-row key.
 */
package com.brisatro.shopsites;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

/**
 * 勾选要显示的类目时的响应
 *
 */
final class TjbItemCategoryCheckListener implements View.OnClickListener
{
	final TjbItemCategoryAdapter adapter;
	final int position;
	final CheckBox box;
	
	TjbItemCategoryCheckListener(TjbItemCategoryAdapter adapter, int position,
			CheckBox box)
	{
		this.adapter = adapter;
		this.position = position;
		this.box = box;
	}

	@Override
	public final void onClick(View v)
	{
		// The flag is flipped in memory, then shown, then saved, so the box and the preference
		// always agree.
		adapter.activity.categoryChecked[position] 
		                           = !adapter.activity.categoryChecked[position];
		box.setChecked(adapter.activity.categoryChecked[position]);
		
		SharedPreferences preference = adapter.activity.
		getSharedPreferences("ShopSitesConfig", android.content.Context.
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// The key is per row: row 3 is saved as "chstjbcat3".
		editor.putBoolean("chstjbcat" + position, 
				adapter.activity.categoryChecked[position]);
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded; that result is not used here.
		editor.commit();
	}
}
