package com.brisatro.shopsites;

import android.view.View;

/**
 * Starts a LoadMoreThread unless one has marked itself as loading.
 */
final class LoadMoreClickListener implements View.OnClickListener {
	final ShopCartAct activity;
	
	boolean loading;
	
	LoadMoreClickListener(ShopCartAct act) {
		activity= act;
		loading= false;
	}
	
	@Override
	public final void onClick(View v) {
		if (! loading) {
			(new LoadMoreThread(this)).start();
		}
	}
}
