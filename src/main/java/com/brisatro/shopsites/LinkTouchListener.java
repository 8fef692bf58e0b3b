/*
 * Turns a tap on a line of keywords separated by four spaces into a search. It finds the tapped
 * character offset, counts the separators before it to get a word index, and passes that keyword
 * to DesktopAct.doTbkSearch.
 */
package com.brisatro.shopsites;

import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class LinkTouchListener implements View.OnTouchListener {
    final DesktopAdapter owner;
    final String text;
    final int index;
    
    LinkTouchListener(DesktopAdapter owner, String text, int index) {
      this.owner = owner;
      this.text = text;
      this.index = index;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
      if(event.getAction() == MotionEvent.ACTION_UP) {
         Layout layout = ((TextView)view).getLayout();
         int x = (int)event.getX();
         int y = (int)event.getY();
         if(layout != null) {
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            if(offset < this.text.length()) {
               ++offset;  // include the character under the touch point
            }

            // Example: in "A    B    C" a tap on B gives offset 5, then 6. "A    B" splits into
            // two parts, so the word index is 1.
            String[] parts = this.text.substring(0, offset).split("    ");
            int wordIndex = parts.length - 1;
            String keyword;
            // Row 0 uses the app's loaded keyArray when it is non-empty; otherwise it uses that
            // row's hotSubcategoryNames entry. Either array must hold a word for every index a tap
            // can produce.
            if(this.index == 0 && this.owner.desktopAct.app.keysLoaded && this.owner.desktopAct.app.keyArray != null && this.owner.desktopAct.app.keyArray.length > 0) {
               keyword = this.owner.desktopAct.app.keyArray[wordIndex];
            } else {
               keyword = CategoryConstants.hotSubcategoryNames[this.index][wordIndex];
            }

            DesktopAct.doTbkSearch(this.owner.desktopAct, keyword);
         }
      }

      // Every touch is consumed, and only the release starts a search.
      return true;
   }
}
