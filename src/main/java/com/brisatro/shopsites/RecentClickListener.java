/*
 * Click handler on the desktop screen that shows progress11 if it exists and then starts
 * RecentItemAct. The handler itself never hides the indicator.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class RecentClickListener implements View.OnClickListener {
	final DesktopAct activity;
	
	RecentClickListener(DesktopAct act) {
		activity = act;
	}
	
	@Override
	public final void onClick(View v) {
		if (activity.progress11 != null) {
			activity.progress11.setVisibility(View.VISIBLE);
		}
		
		Intent intent = new Intent(activity, RecentItemAct.class);          				
		activity.startActivity(intent);	
	}
}
