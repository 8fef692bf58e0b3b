/*
 * Click handler that records the "browseJU" event and then opens one fixed link in the host
 * activity.
 */
package com.brisatro.shopsites;

import android.view.View;

final class JuClickListener implements View.OnClickListener {
  final SiteListAct activity;

  JuClickListener(SiteListAct activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    ShopSitesApp.recordSimpleEvent(this.activity, "browseJU");
    ShopSitesApp.openUrl(this.activity, "http://s.click.taobao.com/t?e=zGU34CA7K%2BPkqB05%2Bm7rfGKas1PIKp0U37pZuBosBKGE6WGUlyHK8giZxBcYtc2tCWp7rmIR0mUN69VjvQOlGlCRWMAZnZd8kOHsj2ydxMXyiqn3MT039SePpmdwonsSnB2FXs0%3D");
  }
}
