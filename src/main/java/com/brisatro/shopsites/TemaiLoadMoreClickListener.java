package com.brisatro.shopsites;

import android.view.View;

final class TemaiLoadMoreClickListener implements View.OnClickListener {
	boolean loading;
	
	final TemaiAct activity;
	
	TemaiLoadMoreClickListener(TemaiAct temaiAct) {
		activity = temaiAct;
		loading = false;
	}
	
	@Override
	public final void onClick(View v) {
		// Ignores taps while loading is true; RefreshThread is handed this listener.
		if (!loading) {
			(new RefreshThread(this)).start();
		}
	}
}
