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
		// The ListView position counts the header row of the taobao and tmall lists; a press on
		// the header itself shows nothing.
		position -= activity.listView.getHeaderViewsCount();
		if (position >= 0) SiteListAct.showDetail(activity, position);
		// Returning true consumes the long press, so no regular item click follows it.
		return true;
	}
}
