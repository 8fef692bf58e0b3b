/*
 * Maps a tap on the subcategory line to a subcategory and selects it the same way a category click
 * does.
 */
package com.brisatro.shopsites;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class SubCategoryTouchListener implements View.OnTouchListener {
	final CategoryAdapter adapter;
	
	final String subtitle;
	
	final int position;
	
	SubCategoryTouchListener(CategoryAdapter ca, String st, int pos) {
		adapter= ca;
		subtitle= st;
		position= pos;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			TextView widget= (TextView)v;
			Layout layout= widget.getLayout();
			
			int x= (int)event.getX();
			int y= (int)event.getY();
			
			if (layout != null) {
				// For subtitle "AB    CD    ", a tap on C at offset 6 gives off 7, and "AB    C"
				// splits into two parts, so the index is 1; a tap in the gap after AB yields one
				// part, so the index is 0.
				int line= layout.getLineForVertical(y);
				int off= layout.getOffsetForHorizontal(line, x);
				
				// Adding one makes the substring include the touched character.
				if (off < subtitle.length()) {
					off= off + 1;
				}
				
				String sub= subtitle.substring(0, off);
				String[] subSt= sub.split("    ");
				int idx= subSt.length - 1;
				
				adapter.activity.categoryId= CategoryConstants.topSubcategoryIds[position][idx];
				adapter.activity.categoryName= CategoryConstants.topSubcategoryNames[position][idx];
				adapter.activity.updateTitle();
				adapter.activity.saveLastCategory();
				adapter.activity.handler.sendEmptyMessage(6);
				adapter.activity.viewPager.setCurrentItem(0);
			}
		}
		
		// Returning true consumes every touch event on this view, not just the final lift.
		return true;
	}	
}
