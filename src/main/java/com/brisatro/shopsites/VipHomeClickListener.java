/*
 * Click handler that records the "browseTJB" event and then opens a fixed Taobao VIP home page.
 */
package com.brisatro.shopsites;

import android.view.View;

final class VipHomeClickListener implements View.OnClickListener {
  final SiteListAct activity;

  VipHomeClickListener(SiteListAct activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    ShopSitesApp.recordSimpleEvent(this.activity, "browseTJB");
    ShopSitesApp.openUrl(this.activity, "http://vip.taobao.com/vip_home.htm");
  }
}
