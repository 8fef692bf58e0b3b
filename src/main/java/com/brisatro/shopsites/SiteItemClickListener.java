/*
 * Opens a shop's page when its name is tapped. Before opening, it stores the tapped row position
 * in the activity and records a "browse" event with the shop id. It then opens the mobile or
 * desktop URL, chosen by the app's current setting and passed through decodeHexCustom first.
 */
package com.brisatro.shopsites;

import android.view.View;

final class SiteItemClickListener implements View.OnClickListener {
  final SiteListAdapter adapter;
  final int position;
  final ShopEntry item;

  SiteItemClickListener(SiteListAdapter adapter, int position, ShopEntry item) {
    this.adapter = adapter;
    this.position = position;
    this.item = item;
  }

  @Override
  public final void onClick(View view) {
    // The position is saved before the page opens, so the activity knows which row started it.
    adapter.activity.targetPos = position;
    String target = adapter.activity.app.isUseMobile()?com.telbedex.base.Utils.decodeHexCustom(item.mobileUrl):com.telbedex.base.Utils.decodeHexCustom(item.url);
    ShopSitesApp.recordEvent(adapter.activity, "browse", "sid", String.valueOf(item.shopId));
    ShopSitesApp.openUrl(adapter.activity, target);
  }
}
