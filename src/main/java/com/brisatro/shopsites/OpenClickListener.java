/*
 * Opens the scanned barcode text as a URL through ShopSitesApp.openUrl, and does nothing while no
 * barcode is set.
 */
package com.brisatro.shopsites;

import android.view.View;

final class OpenClickListener implements View.OnClickListener {

	final ParseBcodeAct parseAct;

	OpenClickListener(ParseBcodeAct act) {
		parseAct = act;
	}

	@Override
	public final void onClick(View v) {
		if (parseAct.barcode != null) {
			ShopSitesApp.openUrl(parseAct, parseAct.barcode);
		}
	}
}
