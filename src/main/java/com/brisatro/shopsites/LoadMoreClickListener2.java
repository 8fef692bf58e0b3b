package com.brisatro.shopsites;

import android.view.View;

final class LoadMoreClickListener2 implements View.OnClickListener {
	volatile boolean loading;
	
	final TbSearchAct activity;
	
	LoadMoreClickListener2(TbSearchAct searchAct) {
		activity = searchAct;
		loading = false;
	}
	
	@Override
	public final void onClick(View v) {
		// Ignores taps while a LoadMoreThread2 runs; it clears loading at its end.
		if (!loading) {
			loading = true;
			(new LoadMoreThread2(this)).start();
		}
	}
}
