package com.brisatro.shopsites;

import android.view.View;
import android.widget.Toast;

/**
 * Click handler for one coupon row. It copies the cached shopUrl and shopTitle into the coupon, saves it,
 * and then opens the bonus page.
 */
final class YhqSaveListener implements View.OnClickListener {
    final YhqListAdapter owner;
    final ShopItemInfo coupon;
    final int index;
    
    YhqSaveListener(YhqListAdapter owner, ShopItemInfo coupon, int index) {
      this.owner = owner;
      this.coupon = coupon;
      this.index = index;
    }

    @Override
    public final void onClick(View view) {
      this.owner.yhqListAct.app.showWaitDialog(this.owner.yhqListAct);
      // Both maps are keyed by the coupon's sellerNick. A value is copied only when the key is
      // present, so otherwise the coupon keeps its own shopUrl and shopTitle.
      synchronized(this.owner.yhqListAct.shopLinks) {
        if(this.owner.yhqListAct.shopLinks.containsKey(this.coupon.sellerNick)) {
           this.coupon.shopUrl = (String)this.owner.yhqListAct.shopLinks.get(this.coupon.sellerNick);
        }
      }

      synchronized(this.owner.yhqListAct.shopTitles) {
         if(this.owner.yhqListAct.shopTitles.containsKey(this.coupon.sellerNick)) {
            this.coupon.shopTitle = (String)this.owner.yhqListAct.shopTitles.get(this.coupon.sellerNick);
         }
      }
      if(this.owner.yhqListAct.app.saveCoupon(this.coupon)) {
         Toast.makeText(this.owner.yhqListAct, "此优惠券信息已保存到“我的优惠券”中", Toast.LENGTH_SHORT).show();
      }

      // The row index is stored before the page opens, so the list position is kept.
      this.owner.yhqListAct.clickedPosition = this.index;
      String bonusUrl = YhqListAct.buildBonusUrl(this.coupon.sellerId, this.coupon.activityId);
      ShopSitesApp.openUrl(this.owner.yhqListAct, bonusUrl);
      ShopSitesApp.recordSimpleEvent(this.owner.yhqListAct, "takeyhq");
   }
}
