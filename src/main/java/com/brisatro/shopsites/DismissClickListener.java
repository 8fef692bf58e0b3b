package com.brisatro.shopsites;

import android.content.DialogInterface;

/**
 * Closes the dialog, stops the clearing thread (taskFinished) and posts message 14 to the settings handler.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final SettingAct activity;
	
	DismissClickListener(SettingAct act) {
		activity= act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// taskFinished is set before message 14 is posted, so the thread stops at its next file.
		activity.taskFinished = true;
		activity.handler.sendEmptyMessage(14);
	}
}
