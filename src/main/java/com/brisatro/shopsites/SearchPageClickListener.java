/*
 * Desktop click handler; it holds the DesktopAct and changes nothing but that activity's pager.
 */
package com.brisatro.shopsites;

import android.view.View;

/**
 * Click handler that only forwards to the desktop pager with argument 1.
 */
final class SearchPageClickListener implements View.OnClickListener {
    final DesktopAct act;
    
    SearchPageClickListener(DesktopAct act) {
      this.act = act;
    }

    @Override
    public final void onClick(View view) {
      this.act.pager.setCurrentItem(1);
    }
}
