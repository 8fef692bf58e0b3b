/*
 * Backs a two-page ViewPager with two views owned by DesktopAct. It attaches and detaches those
 * same view objects instead of building new pages.
 */
package com.brisatro.shopsites;

import android.support.v4.view.ViewPager;
import android.view.View;

// Pages of the desktop: the main menu view and the search menu view.
final class DesktopPagerAdapter extends android.support.v4.view.PagerAdapter {
    final DesktopAct act;

    DesktopPagerAdapter(DesktopAct act) {
      this.act = act;
    }

    @Override
    public final int getCount() {
      return 2;
    }

    @Override
    public final Object instantiateItem(View container, int position) {
      View page;
      if(position == 0) {
         page = this.act.mainMenuView;
         ((ViewPager)container).addView(page, 0);
      } else {
         page = this.act.searchMenuView;
         // If page 0 is not attached yet, the search view goes in at index 0; otherwise it goes at
         // index 1, after it, so the child order follows the page order.
         if(((ViewPager)container).getChildCount() == 0) {
            ((ViewPager)container).addView(page, 0);
         } else {
            ((ViewPager)container).addView(page, 1);
         }
      }

      return page;
   }

   @Override
   public final boolean isViewFromObject(View view, Object object) {
      // Each page object is its own view, so plain equality matches them.
      return view.equals(object);
   }

   @Override
   public final void destroyItem(View container, int position, Object object) {
      View page;
      if(position == 0) {
         page = this.act.mainMenuView;
      } else {
         page = this.act.searchMenuView;
      }

      ((ViewPager)container).removeView(page);
   }
}
