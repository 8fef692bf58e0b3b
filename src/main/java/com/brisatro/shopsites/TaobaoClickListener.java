/*
 * Click handler that shows DesktopAct's progress1 indicator when it exists. It then starts
 * SiteListAct with "shoptype" set to "taobao", the same activity the b2c button opens.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class TaobaoClickListener implements View.OnClickListener {
    final DesktopAct act;

    TaobaoClickListener(DesktopAct act) {
      this.act = act;
   }

    @Override
    public final void onClick(View view) {
      if(this.act.progress1 != null) {
         this.act.progress1.setVisibility(View.VISIBLE);
      }

      Intent intent = new Intent(this.act, SiteListAct.class);
      intent.putExtra("shoptype", "taobao");
      this.act.startActivity(intent);
   }
}
