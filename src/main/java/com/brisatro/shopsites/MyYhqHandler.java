/*
 * Handler for MyYhqAct that applies loader results on the handler's thread. It appends coupons to
 * yhqAct.coupons under that list's lock and refreshes the adapter, shows the empty-list text, or
 * starts a new MyYhqListLoader.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

final class MyYhqHandler extends Handler {
	
	final MyYhqAct yhqAct;
	
	MyYhqHandler(MyYhqAct act) {
		yhqAct = act;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Codes: 2 adds one coupon, 4 adds a loaded list, 5 shows the empty text, 3 reloads on a
		// new thread, 1 only redraws.
		switch(msg.what) {
		case 2:
			ShopItemInfo yhq = (ShopItemInfo)msg.obj;
			synchronized (yhqAct.coupons) {
				yhqAct.coupons.add(yhq);
			}
			yhqAct.adapter.notifyDataSetChanged();
			break;
		case 4:
			List cList = (List)msg.obj;
			synchronized (yhqAct.coupons) {
				// addAll appends, so a reload through code 3 adds to the coupons already listed
				// rather than replacing them.
				yhqAct.coupons.addAll(cList);
			}
			yhqAct.adapter.notifyDataSetChanged();
			break;
		case 5:
			if (yhqAct.emptyProgressView != null) {
				yhqAct.emptyProgressView.setVisibility(View.GONE);
			}
			if (yhqAct.waitText != null) {
				yhqAct.waitText.setText("亲，你还没有优惠券！");
			}
			break;
		case 3:
			(new MyYhqListLoader(yhqAct)).start();
			break;
		case 1:
			yhqAct.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
