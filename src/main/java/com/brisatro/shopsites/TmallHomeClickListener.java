/*
 * Handles a tap on the home entry of the site list. It records a "browseTM" event, then opens a
 * fixed link through ShopSitesApp.openUrl, using the site list activity as the context for both
 * calls.
 */
package com.brisatro.shopsites;

import android.view.View;

final class TmallHomeClickListener implements View.OnClickListener {
  final SiteListAct activity;

  TmallHomeClickListener(SiteListAct activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Logs the event first, then opens the link exactly as given, with its query string still
    // encoded.
    ShopSitesApp.recordSimpleEvent(this.activity, "browseTM");
    ShopSitesApp.openUrl(this.activity, "http://s.click.taobao.com/t?e=zGU34CA7K%2BPkqB05%2Bm7rfGGjlY60oHcc7bkKOQtD2Xy02SMdpeHFB9D5H9veIbl2YnJD6%2FdyoUIpSaSYTZ%2BFdBNaAX4mSlX2%2BtYc6%2B3uC4%2FVadXbfg%3D%3D");
  }
}
