/*
 * Load-more click handler for the search screen that runs at most one SearchLoadMoreThread at a
 * time, using the loading flag as a guard.
 */
package com.brisatro.shopsites;

import android.view.View;

final class SearchLoadMoreClickListener implements View.OnClickListener {
	/**
	 * volatile, so the UI thread sees the flag cleared by the loader thread.
	 */
	volatile boolean loading;
	
	final TbSearchAct activity;
	
	SearchLoadMoreClickListener(TbSearchAct searchAct) {
		activity = searchAct;
		loading = false;
	}
	
	@Override
	public final void onClick(View v) {
		// Ignores taps while a SearchLoadMoreThread runs; it clears loading at its end.
		if (!loading) {
			loading = true;
			(new SearchLoadMoreThread(this)).start();
		}
	}
}
