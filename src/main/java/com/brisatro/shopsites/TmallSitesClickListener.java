/*
 * Starts SiteListAct from DesktopAct with a "shoptype" extra, first making progress6 visible if it
 * exists. Nothing in this listener hides progress6 again.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class TmallSitesClickListener implements View.OnClickListener {
    final DesktopAct act;
    
    TmallSitesClickListener(DesktopAct act) {
      this.act = act;
   }

    @Override
    public final void onClick(View view) {
      // progress6 is shown only if it exists. SiteListAct receives shoptype "tmall".
      if(this.act.progress6 != null) {
         this.act.progress6.setVisibility(View.VISIBLE);
      }

      Intent intent = new Intent(this.act, SiteListAct.class);
      intent.putExtra("shoptype", "tmall");
      this.act.startActivity(intent);
   }
}
