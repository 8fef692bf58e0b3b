/*
 * Click handler that shows DesktopAct's progress3 indicator when it exists, then starts TemaiAct.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class TemaiClickListener implements View.OnClickListener {
    final DesktopAct act;

    TemaiClickListener(DesktopAct act) {
      this.act = act;
   }

    @Override
    public final void onClick(View view) {
      if(this.act.progress3 != null) {
         this.act.progress3.setVisibility(View.VISIBLE);
      }

      Intent intent = new Intent(this.act, TemaiAct.class);
      this.act.startActivity(intent);
   }
}
