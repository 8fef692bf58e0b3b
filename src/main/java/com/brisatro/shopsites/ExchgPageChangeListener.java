/*
 * Reacts only to page selection in the exchange pager. Returning to page 0 rebuilds the category
 * ids, then shows the refresh button unless checkDisabled reports true, in which case the button
 * is hidden but keeps its layout space.
 */
package com.brisatro.shopsites;

import android.view.View;

final class ExchgPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

	final TjbExchgAct activity;
	
	ExchgPageChangeListener(TjbExchgAct activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public final void onPageSelected(int position) {
		if (position == 0) {
            activity.buildCategoryIds();
            if (activity.checkDisabled()) {
            	activity.refreshButton.setVisibility(View.INVISIBLE);
            } else {
            	activity.refreshButton.setVisibility(View.VISIBLE);
            }
        }
	}

	@Override
	public final void onPageScrollStateChanged(int arg0) {

	}

}
