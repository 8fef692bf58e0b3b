/*
 * Click handler that takes the hot category name at its fixed index and passes it to
 * DesktopAct.doTbkSearch on the adapter's desktop activity. The index must lie within
 * hotCategoryNames.
 */
package com.brisatro.shopsites;

import android.view.View;

final class DesktopLinkListener implements View.OnClickListener {
    final DesktopAdapter owner;
    final int index;
    
    DesktopLinkListener(DesktopAdapter owner, int index) {
      this.owner = owner;
      this.index = index;
    }

    @Override
    public final void onClick(View view) {
      String category = CategoryConstants.hotCategoryNames[this.index];
      DesktopAct.doTbkSearch(this.owner.desktopAct, category);
   }
}
