/*
 * Reads a numeric item id from the dialog's edtnumid field, looks up its click URL through the app
 * and shows it. Text that fails to parse, or any exception from the lookup, shows "Bad: " followed
 * by the entered text instead.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

final class GoToItemClickListener implements DialogInterface.OnClickListener {
	final SettingAct activity;
	
	final View view;
	
	GoToItemClickListener(SettingAct act, View v) {
		activity= act;
		view= v;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		EditText area= (EditText)view.findViewById(R.id.edtnumid);
		String numIid= area.getText().toString();
		try {
			String url= activity.app.fetchClickUrl(Long.parseLong(numIid));
			ShopSitesApp.showMessage(activity, url);
		} catch (Exception e) {
			ShopSitesApp.showMessage(activity, "Bad: " + numIid);
		}
	}
}
