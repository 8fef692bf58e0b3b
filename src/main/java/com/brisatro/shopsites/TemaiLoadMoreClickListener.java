package com.brisatro.shopsites;

import android.view.View;

final class TemaiLoadMoreClickListener implements View.OnClickListener {
	volatile boolean loading;
	
	final TemaiAct activity;
	
	TemaiLoadMoreClickListener(TemaiAct temaiAct) {
		activity = temaiAct;
		loading = false;
	}
	
	@Override
	public final void onClick(View v) {
		// Ignores taps while loading is true: set here, cleared by the TemaiLoadMoreThread it starts.
		if (!loading) {
			loading = true;
			(new TemaiLoadMoreThread(this)).start();
		}
	}
}
