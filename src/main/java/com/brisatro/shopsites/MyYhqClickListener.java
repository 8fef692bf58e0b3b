/*
 * Click handler that shows DesktopAct's progress9 indicator when it exists and then starts
 * MyYhqAct.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class MyYhqClickListener implements View.OnClickListener {
    final DesktopAct act;
    
    MyYhqClickListener(DesktopAct act) {
      this.act = act;
    }

    @Override
    public final void onClick(View view) {
      if(this.act.progress9 != null) {
         this.act.progress9.setVisibility(View.VISIBLE);
      }

      Intent intent = new Intent(this.act, MyYhqAct.class);
      this.act.startActivity(intent);
   }
}
