/*
 * Switches the view pager to the cart page at position 0 when tapped.
 */
package com.brisatro.shopsites;

import android.view.View;

final class TabLeftClickListener implements View.OnClickListener {
	final ShopCartAct activity;
	
	TabLeftClickListener(ShopCartAct act) {
		activity= act;
	}
	
	@Override
	public final void onClick(View v) {
		activity.viewPager.setCurrentItem(0);
	}
}
