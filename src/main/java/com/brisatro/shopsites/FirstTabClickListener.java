/*
 * Tab click handler that switches the sale activity's pager to its first page, position 0.
 */
package com.brisatro.shopsites;

import android.view.View;

final class FirstTabClickListener implements View.OnClickListener {

	final TemaiAct activity;
	
	FirstTabClickListener(TemaiAct activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v) {
        activity.pager.setCurrentItem(0);
    }
	
}
