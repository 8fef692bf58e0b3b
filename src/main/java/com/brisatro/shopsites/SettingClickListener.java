/*
 * Click handler that starts SettingAct from the desktop activity, with no extras and no progress
 * indicator.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    final DesktopAct act;
    
    SettingClickListener(DesktopAct act) {
      this.act = act;
    }

    @Override
    public final void onClick(View view) {
      Intent intent = new Intent(this.act, SettingAct.class);
      this.act.startActivity(intent);
   }
}
