/*
 * Handles the refresh button: it asks TjbItemAct to rebuild its category ids, hides the button and
 * posts message 7 to the activity's handler.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * 重建类目列表、隐藏刷新按钮并通知界面更新
 *
 */
final class TjbItemRefreshClickListener implements View.OnClickListener
{
	final TjbItemAct activity;
	TjbItemRefreshClickListener(TjbItemAct activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// Category ids are rebuilt before message 7 is sent, so the handler sees the new
		// selection.
		activity.buildCategoryIds();
		// INVISIBLE hides the button but keeps its space in the layout.
		activity.refreshButton.setVisibility(View.INVISIBLE);
		activity.handler.sendEmptyMessage(7);
	}
}
