/*
 * Selects a top category: stores its id and name on the activity, refreshes the title, saves the
 * choice, posts message 6 to clear and reload the list, and switches to the cart page.
 */
package com.brisatro.shopsites;

import android.view.View;

final class CategoryClickListener implements View.OnClickListener {
	final CategoryAdapter adapter;
	
	final int position;
	
	CategoryClickListener(CategoryAdapter ca, int pos) {
		adapter= ca;
		position= pos;
	}
	
	@Override
	public final void onClick(View v) {
		adapter.activity.categoryId= CategoryConstants.topCategoryIds[position];
		adapter.activity.categoryName= CategoryConstants.topCategoryNames[position];
		adapter.activity.updateTitle();
		adapter.activity.saveLastCategory();
		adapter.activity.handler.sendEmptyMessage(6);
		adapter.activity.viewPager.setCurrentItem(0);
	}
}
