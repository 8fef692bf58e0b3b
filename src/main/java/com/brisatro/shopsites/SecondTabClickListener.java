/*
 * Tab click handler that switches the sale activity's pager to its second page, position 1.
 */
package com.brisatro.shopsites;

import android.view.View;

final class SecondTabClickListener implements View.OnClickListener {

	final TemaiAct activity;
	
	SecondTabClickListener(TemaiAct activity) {
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v) {
        activity.pager.setCurrentItem(1);
    }

}
