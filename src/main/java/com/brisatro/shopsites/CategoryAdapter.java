/*
 * Lists the twelve top categories from CategoryConstants, one row per position. Each row shows the
 * category name stacked one character per line, which can be clicked to pick that category. It
 * also shows the subcategory names on one line, where a touch listener works out which name was
 * hit.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class CategoryAdapter extends BaseAdapter {
	final ShopCartAct activity;
	
	CategoryAdapter(ShopCartAct act) {
		activity= act;
	}

	@Override
	public final int getCount() {
		return 12;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		CategoryViewHolder cv;
		
		if (convertView == null) {
			convertView= activity.inflater.inflate(R.layout.temcat_item, null);
			cv= new CategoryViewHolder(activity);
			cv.nameView= (TextView)convertView.findViewById(R.id.temcatname);
			cv.subNameView= (TextView)convertView.findViewById(R.id.temsubcatname);
			convertView.setTag(cv);
		} else {
			cv= (CategoryViewHolder)convertView.getTag();
		}

		StringBuffer title= new StringBuffer();
		// Each character is followed by a newline, so "AB" becomes "A\nB\n".
		for (int i= 0; i < CategoryConstants.topCategoryNames[position].length(); i++) {
			title.append(CategoryConstants.topCategoryNames[position].charAt(i));
			title.append('\n');
		}
		cv.nameView.setText(title.toString());
		cv.nameView.setOnClickListener(new CategoryClickListener(this, position));
		
		// Every name, the last included, is followed by four spaces, and SubCategoryTouchListener
		// splits on that exact separator to map a touch to an index.
		StringBuffer subt= new StringBuffer();
		for (String st : CategoryConstants.topSubcategoryNames[position]) {
			subt.append(st);
			subt.append("    ");
		}
		String subtitle= subt.toString();
		cv.subNameView.setText(subtitle);
		cv.subNameView.setOnTouchListener(new SubCategoryTouchListener(this, subtitle, position));
		
		return convertView;
	}

}
