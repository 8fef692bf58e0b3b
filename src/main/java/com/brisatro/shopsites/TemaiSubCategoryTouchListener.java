/*
 * Touch handler on the subcategory line of a category row. On finger up, it maps the touch point
 * to a character offset through the TextView's Layout. It then counts how many
 * four-space-separated names end before that offset. The subcategory is selected the same way
 * TemaiCategoryClickListener selects a top-level one: set id and name, update the title, save,
 * post message 6 and return to page 0.
 */
package com.brisatro.shopsites;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Works out which subcategory name inside the joined text was tapped, and selects it.
 */
final class TemaiSubCategoryTouchListener implements View.OnTouchListener {

	final TemaiCategoryAdapter adapter;
	final String text;
	final int position;
	
	TemaiSubCategoryTouchListener(TemaiCategoryAdapter adapter, String text, int position) {
		this.adapter = adapter;
		this.text = text;
		this.position = position;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			TextView widget = (TextView)v;
			Layout layout = widget.getLayout();
			int x = (int)event.getX();
			int y = (int)event.getY();
			// The layout is null until the text has been laid out; a touch at that point selects
			// nothing but is still consumed.
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				// Including the touched character makes a tap on a name's first letter count as
				// that name.
				if (off < this.text.length()) {
					off += 1;
				}
				// find index
				String p = text.substring(0, off);
				// Counting the pieces up to the tap gives the index. For "A    B", a tap on B
				// gives ["A","B"], which is index 1. Trailing empty pieces are dropped, so a tap
				// past the end picks the last name.
				String[] parts = p.split("    ");
				// A tap inside a separator also picks the name before it. For "A    B    ", offset
				// 2 plus one gives "A  ", which has fewer than four spaces, so the split yields
				// ["A  "] and index 0.
				int index = parts.length - 1;
				adapter.activity.categoryId = CategoryConstants.subcategoryIds[position][index];
				adapter.activity.categoryName = CategoryConstants.subcategoryNames[position][index];
				adapter.activity.updateTitle();
				TemaiAct.saveCategory(adapter.activity);
				adapter.activity.handler.sendEmptyMessage(6);
				adapter.activity.pager.setCurrentItem(0);
			}
		}
		// Every touch is consumed, so the TextView gets no other touch handling.
		return true;
	}

}
