/*
 * Dialog button handler that only redraws the activity's list, whichever button was pressed.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;

final class NotifyDialogListener implements DialogInterface.OnClickListener {	
	final SiteListAct activity;
	
	NotifyDialogListener(SiteListAct listAct) {
		activity = listAct;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		activity.adapter.notifyDataSetChanged();		
	}
}
