/*
 * Dialog button handler that adds or removes a site favourite through SiteListAct.toggleFavor. It
 * uses the activity, row position, entry and flag captured when the dialog was built.
 */
package com.brisatro.shopsites;

import android.content.DialogInterface;

final class SiteFavorDialogListener implements DialogInterface.OnClickListener {
  final SiteListAct activity;
  final int position;
  final ShopEntry item;
  /**
   * favor is the state at the moment the dialog was set up; it is not read again from the entry on
   * click.
   */
  final boolean favor;

  SiteFavorDialogListener(SiteListAct activity, int position, ShopEntry item, boolean favor) {
    this.activity = activity;
    this.position = position;
    this.item = item;
    this.favor = favor;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Adds or removes the favourite: the flag read when the dialog opened, flipped.
    SiteListAct.toggleFavor(this.activity, this.position, this.item, !this.favor);
  }
}
