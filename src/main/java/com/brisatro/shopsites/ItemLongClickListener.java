package com.brisatro.shopsites;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final SiteListAct activity;
	
	ItemLongClickListener(SiteListAct listAct) {
		activity = listAct;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView<?> perentView, View itemView,
			int position, long id) {
		activity.showRemoveDialog(position);
		// Returning true consumes the long press, so no regular item click follows it.
		return true;
	}
}
