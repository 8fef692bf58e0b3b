/*
 * Click handler that shows the progress12 indicator, if that view exists, and then starts
 * FavorItemAct from the desktop activity.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class FavorOpenListener implements View.OnClickListener {

	final DesktopAct activity;
	
	FavorOpenListener(DesktopAct activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0) {
		if (activity.progress12 != null) {
			activity.progress12.setVisibility(View.VISIBLE);
		}
        Intent intent = new Intent(activity, FavorItemAct.class);
        activity.startActivity(intent);
	}

}
