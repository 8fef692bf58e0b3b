/*
 * Click handler that shows the activity's progress indicator, when it exists, and then opens the
 * shopping cart screen.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class CartButtonListener implements View.OnClickListener {
	final DesktopAct activity;
	
	CartButtonListener(DesktopAct activity) {
		this.activity=activity;
	}
	
	public final void onClick(View v) {
		if (this.activity.progress10!=null) this.activity.progress10.setVisibility(View.VISIBLE);
		Intent newIntent=new Intent(this.activity,ShopCartAct.class);
		this.activity.startActivity(newIntent);
	}
}
