/*
 * Click handler on the desktop that shows DesktopAct's progress2 indicator when it exists, then
 * starts SiteListAct with the "shoptype" extra set to "b2c".
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class B2cClickListener implements View.OnClickListener {
    final DesktopAct act;
    
    B2cClickListener(DesktopAct act) {
      this.act = act;
   }

    @Override
    public final void onClick(View view) {
      if(this.act.progress2 != null) {
         this.act.progress2.setVisibility(View.VISIBLE);
      }

      Intent intent = new Intent(this.act, SiteListAct.class);
      intent.putExtra("shoptype", "b2c");
      this.act.startActivity(intent);
   }
}
