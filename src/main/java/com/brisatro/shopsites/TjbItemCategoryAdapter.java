/*
 * Lists the selectable categories as checkboxes, one row per seasonal category name. Each box
 * shows whether TjbItemAct.categoryChecked marks that row selected. Row views are recycled by
 * storing the CheckBox itself as the view tag, with no separate holder. Clicks go to
 * TjbItemCategoryCheckListener, which flips and saves the flag.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

/**
 * 类目勾选列表的adapter
 *
 */
final class TjbItemCategoryAdapter extends BaseAdapter
{
	final TjbItemAct activity;
	
	TjbItemCategoryAdapter(TjbItemAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final int getCount() 
	{
		// Fixed at 11 rows; seasonalCategoryNames and categoryChecked are indexed by position and
		// must have at least that many entries.
		return 11;
	}

	@Override
	public final Object getItem(int position) {return null;}

	@Override
	public final long getItemId(int position) {return 0;}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		View view;
		CheckBox checkBox;
		if(convertView == null)
		{
			view = activity.inflater.inflate(R.layout.tjbcat_item, null);
			checkBox = (CheckBox)view.findViewById(R.id.catitemname);
			view.setTag(checkBox);
		} else
		{
			view = convertView;
			checkBox = (CheckBox)view.getTag();
		}

		checkBox.setText(CategoryConstants.seasonalCategoryNames[position]);
		// The checked state is read from the activity's array on every bind, so a recycled box
		// never keeps another row's state.
		checkBox.setChecked(activity.categoryChecked[position]);
		// The listener is rebuilt on each bind so a recycled checkbox toggles the current row's
		// position.
		checkBox.setOnClickListener(new TjbItemCategoryCheckListener(this, 
				position, checkBox));
		return view;
	}
}
