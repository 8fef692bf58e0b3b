package com.brisatro.shopsites;

import android.view.View;

/**
 * Detail area handler; passes the captured row position to SiteListAct.showDetail.
 */
final class SiteDetailClickListener implements View.OnClickListener {
	final int position;
	final SiteListAdapter activity;
	
	SiteDetailClickListener(SiteListAdapter adapter, int position) {
		activity = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(View arg0) {
		SiteListAct.showDetail(activity.activity, position);			
	}
}
