/*
 * Background loader for the coupon list. It removes expired coupons through the app, loads the
 * rest, and posts them to the activity's handler as message 4, or posts message 5 when there is no
 * list.
 */
package com.brisatro.shopsites;

import android.os.Message;

import java.util.List;

final class MyYhqListLoader extends Thread {

	final MyYhqAct yhqAct;
	
	MyYhqListLoader(MyYhqAct act) {
		yhqAct = act;
	}
	
	@Override
	public final void run() {
		// Expired coupons are deleted before loading, so they are not listed.
		yhqAct.app.deleteExpiredCoupons();
		List list = yhqAct.app.loadCoupons();
		// null means nothing stored: message 5.
		if (list == null) {
			yhqAct.handler.sendEmptyMessage(5);
			return;
		} else {
			// An empty but non-null list still goes out as message 4, so the empty text is not
			// shown.
			Message msg = yhqAct.handler.obtainMessage(4);
			msg.obj = list;
			yhqAct.handler.sendMessage(msg);
		}
	}
}
