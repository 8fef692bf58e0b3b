/*
 * Click handler that shows DesktopAct's progress5 indicator when it exists, then starts
 * TjbExchgAct.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class TjbClickListener implements View.OnClickListener {
    final DesktopAct act;

    TjbClickListener(DesktopAct act) {
      this.act = act;
   }

    @Override
    public final void onClick(View view) {
      if(this.act.progress5 != null) {
         this.act.progress5.setVisibility(View.VISIBLE);
      }

      Intent intent = new Intent(this.act, TjbExchgAct.class);
      this.act.startActivity(intent);
   }
}
