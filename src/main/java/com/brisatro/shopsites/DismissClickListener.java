package com.brisatro.shopsites;

import android.content.DialogInterface;

/**
 * Closes the dialog, resets the update state and posts message 14 to the settings handler.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final SettingAct activity;
	
	DismissClickListener(SettingAct act) {
		activity= act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The state is reset before message 14 is posted, so the handler sees the reset state.
		SettingAct.resetUpdateState(activity);
		activity.handler.sendEmptyMessage(14);
	}
}
