package com.brisatro.shopsites;

import android.view.View;

/**
 * Delete button handler; passes the captured row position to showRemoveDialog.
 */
final class DeleteClickListener implements View.OnClickListener {
	final int position;
	final SiteListAdapter activity;
	
	DeleteClickListener(SiteListAdapter adapter, int position) {
		activity = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(View arg0) {
		activity.activity.showRemoveDialog(position);			
	}
}
