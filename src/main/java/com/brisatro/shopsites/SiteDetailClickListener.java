/*
 * Opens the detail view for one site row: on click, the adapter's activity and the row position
 * captured when the listener was built are passed to SiteListAct.showDetail.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * Detail area handler; passes the captured row position to SiteListAct.showDetail.
 */
final class SiteDetailClickListener implements View.OnClickListener {
	final int position;
	final SiteListAdapter adapter;
	
	SiteDetailClickListener(SiteListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(View arg0) {
		SiteListAct.showDetail(adapter.activity, position);			
	}
}
