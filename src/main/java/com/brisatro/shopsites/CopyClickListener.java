/*
 * Copies the activity's scanned barcode text to the clipboard and shows a short confirmation
 * toast. A null barcode makes the click do nothing.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.widget.Toast;

final class CopyClickListener implements View.OnClickListener {

	final ParseBcodeAct parseAct;

	CopyClickListener(ParseBcodeAct act) {
		parseAct = act;
	}

	@Override
	public final void onClick(View v) {
		if (parseAct.barcode != null) {
			ParseBcodeAct.copyToClipboard(parseAct, parseAct.barcode);
			Toast.makeText(parseAct, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
		}
	}
}
