/*
 * Handles a tap on a top-level category name. It copies the id and name at that position from
 * CategoryConstants into the activity, persists them, posts message 6 to the activity's handler
 * and moves the pager to its first page.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * Selects a top-level category, reloads the goods and returns to page 0.
 */
final class TemaiCategoryClickListener implements View.OnClickListener {

	final TemaiCategoryAdapter adapter;
	final int position;

	TemaiCategoryClickListener(TemaiCategoryAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// Id and name are set before updateTitle and saveCategory, which act on the current values.
		adapter.activity.categoryId = CategoryConstants.categoryIds[position];
        adapter.activity.categoryName = CategoryConstants.categoryNames[position];
        adapter.activity.updateTitle();
        TemaiAct.saveCategory(adapter.activity);
        adapter.activity.handler.sendEmptyMessage(6);
        adapter.activity.pager.setCurrentItem(0);
	}

}
