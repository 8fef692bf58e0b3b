/*
 * Click handler that shows DesktopAct's progress8 indicator when it exists, then starts
 * YhqListAct.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class YhqClickListener implements View.OnClickListener {
    final DesktopAct act;

    YhqClickListener(DesktopAct act) {
      this.act = act;
    }

    @Override
    public final void onClick(View view) {
      if(this.act.progress8 != null) {
         this.act.progress8.setVisibility(View.VISIBLE);
      }

      Intent intent = new Intent(this.act, YhqListAct.class);
      this.act.startActivity(intent);
   }
}
