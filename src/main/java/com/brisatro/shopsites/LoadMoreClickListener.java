package com.brisatro.shopsites;

import android.view.View;

/**
 * Starts a LoadMoreThread unless one is still loading: the flag is set here and the thread clears it.
 */
final class LoadMoreClickListener implements View.OnClickListener {
	final ShopCartAct activity;
	
	volatile boolean loading;
	
	LoadMoreClickListener(ShopCartAct act) {
		activity= act;
		loading= false;
	}
	
	@Override
	public final void onClick(View v) {
		if (! loading) {
			loading= true;
			(new LoadMoreThread(this)).start();
		}
	}
}
