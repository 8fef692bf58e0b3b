package com.brisatro.shopsites;

import android.view.View;

final class ExchgPageChangeListener implements android.support.v4.view.az {

	final TjbExchgAct activity;
	
	ExchgPageChangeListener(TjbExchgAct activity) {
		this.activity = activity;
	}

	@Override
	public final void a(int arg0, float arg1) {
		
	}

	@Override
	public final void a(int position) {
		// On returning to page 0, category ids are rebuilt before the refresh button state is set.
		if (position == 0) {
            activity.buildCategoryIds();
            if (TjbExchgAct.shouldHideRefresh(activity)) {
            	activity.refreshButton.setVisibility(View.INVISIBLE);
            } else {
            	activity.refreshButton.setVisibility(View.VISIBLE);
            }
        }
	}

	@Override
	public final void b(int arg0) {

	}

}
