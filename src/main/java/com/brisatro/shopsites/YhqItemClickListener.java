package com.brisatro.shopsites;

import android.view.View;

final class YhqItemClickListener implements View.OnClickListener {

	final MyYhqAdapter adapter;
	final int position;
	final ShopItemInfo yhqInfo;
	
	YhqItemClickListener(MyYhqAdapter adp, int i, ShopItemInfo info) {
		adapter = adp;
		position = i;
		yhqInfo = info;
	}
	
	@Override
	public final void onClick(View v) {
		// The tapped row is kept in pendingScroll before the coupon's shopUrl link opens and
		// viewyhq is logged.
		adapter.yhqAct.pendingScroll = position;
		ShopSitesApp.openUrl(adapter.yhqAct, yhqInfo.shopUrl);
		ShopSitesApp.recordSimpleEvent(adapter.yhqAct, "viewyhq");
	}
}
