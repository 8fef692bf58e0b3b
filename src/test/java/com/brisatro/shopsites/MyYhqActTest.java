/*
 * Saves two coupons, one still valid and one expired, then opens MyYhqAct from menu 9. It checks
 * that only the valid coupon is listed, with its description, date, shop title and shop type. It
 * also checks that table_yhq holds only that coupon's activity id, and that the row's get button
 * opens the coupon's shopUrl.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** My coupons, from the coupons saved through ShopSitesApp.saveCoupon. */
@RunWith(AppTestRunner.class)
public class MyYhqActTest {
    @Test
    public void menu9ListsTheValidCouponWithItsValuesDeletesTheExpiredOneAndOpensTheShop() throws Exception {
        ShopSitesApp app = (ShopSitesApp) RuntimeEnvironment.getApplication();
        // saveCoupon is expected to return true for both saves.
        assertTrue(app.saveCoupon(coupon(1, "2099年12月31日")));
        assertTrue(app.saveCoupon(coupon(2, "2001年1月1日")));

        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        MyYhqAct act = TestEnv.openFromMenu(desktop, R.id.menu9, MyYhqAct.class).get();

        assertTrue(TestEnv.await(() -> act.coupons.size() == 1, 10000));
        View row = act.adapter.getView(0, null, null);
        assertEquals("满100减10 #1", text(row, R.id.yhqdesc));
        assertEquals("2099年12月31日", text(row, R.id.yhqvaliddate));
        assertEquals("店铺1", text(row, R.id.yhqshoptitle));
        assertEquals("信用1", text(row, R.id.yhqshoptype));
        // A separate SiteDbHelper reads the table directly, to show the expired row was deleted
        // rather than only left out of the list.
        SQLiteDatabase db = new SiteDbHelper(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT activityid FROM table_yhq", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getLong(0));
        c.close();
        db.close();

        row.findViewById(R.id.yhqbtnget).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://store.taobao.com/shop/view_shop.htm?user_number_id=1001", view.getDataString());
    }

    /**
     * Builds a coupon whose fields all carry n, so the two coupons can be told apart: coupon 1
     * gets sellerId 1001 and activityId 1, and its shopUrl ends in 1001.
     */
    private static ShopItemInfo coupon(int n, String validDate) {
        ShopItemInfo c = new ShopItemInfo();
        c.score1 = 100;
        c.score2 = 1000;
        c.description = "满100减10 #" + n;
        c.validDate = validDate;
        c.shopTitle = "店铺" + n;
        c.sellerId = 1000 + n;
        c.activityId = n;
        c.sellerNick = "nick" + n;
        c.shopType = "信用" + n;
        c.shopUrl = "http://store.taobao.com/shop/view_shop.htm?user_number_id=" + c.sellerId;
        return c;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
