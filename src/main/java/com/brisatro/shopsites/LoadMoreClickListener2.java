package com.brisatro.shopsites;

import android.view.View;

final class LoadMoreClickListener2 implements View.OnClickListener {
	boolean loading;
	
	final TbSearchAct activity;
	
	LoadMoreClickListener2(TbSearchAct searchAct) {
		activity = searchAct;
		loading = false;
	}
	
	@Override
	public final void onClick(View v) {
		// Ignores taps while a LoadMoreThread2 has loading set.
		if (!loading) {
			(new LoadMoreThread2(this)).start();
		}
	}
}
