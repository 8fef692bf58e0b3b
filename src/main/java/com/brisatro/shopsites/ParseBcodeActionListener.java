package com.brisatro.shopsites;

import android.view.View;

final class ParseBcodeActionListener implements View.OnClickListener {

	final ParseBcodeAct parseAct;

	ParseBcodeActionListener(ParseBcodeAct act) {
		parseAct = act;
	}

	@Override
	public final void onClick(View v) {
		// Grabbing a coupon needs a scanned barcode; otherwise the tap does nothing.
		if (parseAct.barcode != null) {
			parseAct.grabCoupon();
		}
	}
}
