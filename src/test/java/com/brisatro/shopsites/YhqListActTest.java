package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.telbedex.base.Utils;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import stubserver.StubServer;

/** The coupon square (its page patterns stay hidden, the stand-in answers 404). */
@RunWith(AppTestRunner.class)
public class YhqListActTest {
    private static final String SQUARE = "http://dongtai.taobao.com/square.htm?type=3&page=";

    @Test
    public void menu8OpensTheSquareWhichFetchesShowsItsEmptyStateAndStopsLoadingAtPage10() throws Exception {
        StubServer.start().clearRequests();
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        YhqListAct act = TestEnv.openFromMenu(desktop, R.id.menu8, YhqListAct.class).get();

        assertTrue(TestEnv.await(() -> fetched(SQUARE + "1 404"), 10000));
        assertEquals(0, act.items.size());
        assertEquals(View.VISIBLE, act.findViewById(R.id.emptycart).getVisibility());
        // each "load more" fetches the next square page; past page 10 the footer goes
        for (int page = 2; page <= 10; page++) {
            act.footerView.performClick();
            String wanted = SQUARE + page + " 404";
            assertTrue(wanted, TestEnv.await(() -> fetched(wanted), 10000));
        }
        act.footerView.performClick();
        assertTrue(TestEnv.await(() -> !act.footerAdded, 10000));
        assertEquals(0, act.listView.getFooterViewsCount());
    }

    @Test
    public void aCachedCouponIsSavedToMyCouponsAndItsBonusPageOpened() throws Exception {
        ShopSitesApp app = (ShopSitesApp) org.robolectric.RuntimeEnvironment.getApplication();
        String cached = "<yhq><yhq1>200</yhq1><yhq2>1000</yhq2><yhq3>0</yhq3><yhq4>满200减20</yhq4>"
                + "<yhq5>2099年12月31日</yhq5><yhq6>小店</yhq6><yhq7>123</yhq7><yhq8>456</yhq8>"
                + "<yhq9>nick1</yhq9><yhq10>卖家信用</yhq10><yhq11>http://shop.example/click</yhq11></yhq>";
        new java.io.File(app.appDir + "cache2").mkdirs();
        assertTrue(Utils.writePathBytes(app.appDir + "cache2/yhqinfos", cached.getBytes("GB2312")));
        app.getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE).edit()
                .putLong("lastyhqtime", System.currentTimeMillis()).commit();

        YhqListAct act = Robolectric.buildActivity(YhqListAct.class).setup().get();
        assertTrue(TestEnv.await(() -> act.items.size() == 1, 10000));
        View row = act.adapter.getView(0, null, act.listView);
        assertEquals("满200减20", ((TextView) row.findViewById(R.id.yhqdesc)).getText().toString());
        row.findViewById(R.id.yhqbtnget).performClick();

        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals("http://ecrm.taobao.com/shopbonusapply/buyer_apply.htm?activity_id=456&seller_id=123",
                view.getDataString());
        List saved = app.loadCoupons();
        assertEquals(1, saved.size());
        ShopItemInfo c = (ShopItemInfo) saved.get(0);
        assertEquals(200, c.score1);
        assertEquals(1000, c.score2);
        assertEquals("满200减20", c.description);
        assertEquals("2099年12月31日", c.validDate);
        assertEquals("小店", c.shopTitle);
        assertEquals(123, c.sellerId);
        assertEquals(456, c.activityId);
        assertEquals("nick1", c.sellerNick);
        assertEquals("卖家信用", c.shopType);
        assertEquals("http://shop.example/click", c.shopUrl);
    }

    private static boolean fetched(String line) {
        for (String r : StubServer.start().requests()) {
            if (r.contains(line)) return true;
        }
        return false;
    }
}
