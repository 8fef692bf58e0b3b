/*
 * Adapter for the three member-level rows of the exchange screen. Each row has a checkbox labelled
 * from CategoryConstants.versionLabels, with its state taken from activity.levelChecked, and an
 * edit box holding activity.pageLimits for that row. Edits go to LimitFocusListener and checkbox
 * taps go to ExchgLevelCheckListener, and both are given the row position.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * 层级列表适配器
 * 
 */
final class ExchgLevelAdapter extends BaseAdapter
{
	/**
	 * 父Activity
	 */
	final TjbExchgAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	ExchgLevelAdapter(TjbExchgAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public int getCount()
	{
		// There are always three level rows, so pageLimits, levelChecked and versionLabels need at
		// least three entries.
		return 3;
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are addressed by position only, so getItem and getItemId carry no data.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ExchgLevelViewHolder holder;
		if(convertView == null)
		{
			convertView = activity.inflater.inflate(R.layout.tjbcat_item, null);
			holder = new ExchgLevelViewHolder(activity);
			holder.nameCheck = (CheckBox)convertView.findViewById(R.id.catitemname);
			holder.limitEdit = (EditText)convertView.findViewById(R.id.catitemlimit);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ExchgLevelViewHolder)convertView.getTag();
		}
		
		// The limit is shown as text again on every bind, so a recycled row shows its own row's
		// value.
		holder.limitEdit.setText(String.valueOf(activity.pageLimits[position]));
		// A new listener per bind keeps position matched to the row when the view is reused.
		holder.limitEdit.setOnFocusChangeListener(new LimitFocusListener(this, holder, position));
		
		//文字
		holder.nameCheck.setText(CategoryConstants.versionLabels[position]);
		// setChecked does not fire the click listener set below, so binding never toggles the
		// stored value.
		holder.nameCheck.setChecked(activity.levelChecked[position]);
		holder.nameCheck.setOnClickListener(new ExchgLevelCheckListener(this, position, holder));
		
		return convertView;
	}
}
