/*
 * Switches the view pager to the category page at position 1 when tapped.
 */
package com.brisatro.shopsites;

import android.view.View;

final class TabRightClickListener implements View.OnClickListener {
	final ShopCartAct activity;
	
	TabRightClickListener(ShopCartAct act) {
		activity= act;
	}
	
	@Override
	public final void onClick(View v) {
		activity.viewPager.setCurrentItem(1);
	}
}
