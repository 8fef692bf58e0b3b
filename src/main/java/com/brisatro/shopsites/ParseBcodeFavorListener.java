/*
 * Click handler on the barcode screen that passes the activity to ParseBcodeAct.addToFavor once a
 * barcode has been read.
 */
package com.brisatro.shopsites;

import android.view.View;

final class ParseBcodeFavorListener implements View.OnClickListener {

	final ParseBcodeAct parseAct;

	ParseBcodeFavorListener(ParseBcodeAct act) {
		parseAct = act;
	}

	@Override
	public final void onClick(View v) {
		// Adding to the favorites needs a scanned barcode; otherwise the tap does nothing.
		if (parseAct.barcode != null) {
			ParseBcodeAct.addToFavor(parseAct);
		}
	}
}
