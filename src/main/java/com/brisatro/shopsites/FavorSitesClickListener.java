/*
 * Desktop click handler that opens SiteListAct for the favorite sites, first making the desktop's
 * progress7 view visible when that view exists.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class FavorSitesClickListener implements View.OnClickListener {
    final DesktopAct act;
    
    FavorSitesClickListener(DesktopAct act) {
      this.act = act;
    }

    @Override
    public final void onClick(View view) {
      // progress7 is shown only if it exists. SiteListAct receives shoptype "favor".
      if(this.act.progress7 != null) {
         this.act.progress7.setVisibility(View.VISIBLE);
      }

      Intent intent = new Intent(this.act, SiteListAct.class);
      intent.putExtra("shoptype", "favor");
      this.act.startActivity(intent);
   }
}
