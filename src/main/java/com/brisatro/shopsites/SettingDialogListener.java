/*
 * Dialog button handler that dismisses the dialog and sets downloadCancelled, so later result
 * messages skip installing and error toasts. It then posts message 3.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;

final class SettingDialogListener implements DialogInterface.OnClickListener {
	
	final SettingAct settingAct;
	
	SettingDialogListener(SettingAct act) {
		settingAct = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        settingAct.downloadCancelled = true;
        settingAct.handler.sendEmptyMessage(3);
	}
}
