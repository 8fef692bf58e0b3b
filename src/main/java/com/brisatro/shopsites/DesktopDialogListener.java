/*
 * Dialog button handler that asks the application to exit through exitApp whatever button was
 * pressed, since which is ignored.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;

final class DesktopDialogListener implements DialogInterface.OnClickListener {

	final DesktopAct desktopAct;
	
	DesktopDialogListener(DesktopAct act) {
		desktopAct = act;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		desktopAct.app.exitApp(desktopAct);
	}
	
}
