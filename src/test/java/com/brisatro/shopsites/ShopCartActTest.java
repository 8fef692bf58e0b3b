/*
 * Drives the menu10 screen from start to finish. The desktop opens ShopCartAct, and the test waits
 * for its background load. It then switches category through the category page's adapter and opens
 * an item through the list adapter. Every check on loaded data first waits in TestEnv.await, which
 * runs the main looper while the app's threads fetch.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The Tmall selection (menu 10): selected track ids, then items.list.get and items.convert. */
@RunWith(AppTestRunner.class)
public class ShopCartActTest {
    @Test
    public void menu10ListsTheItemsOfACategorySwitchesCategoryAndOpensAnItem() throws Exception {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        ShopCartAct act = TestEnv.openFromMenu(desktop, R.id.menu10, ShopCartAct.class).get();
        // default category 16 (女装): 5 items in the catalog
        assertTrue(TestEnv.await(() -> act.items.size() == 5, 10000));

        // page 1: 男装 (cid 30) holds 4 items; the list is reloaded from its first page
        ListView cats = (ListView) act.categoryPage.findViewById(R.id.catlist);
        // getView builds a fresh row for position 1, and clicking its name label fires the same
        // handler a real tap would, without the ListView laying rows out.
        cats.getAdapter().getView(1, null, cats).findViewById(R.id.temcatname).performClick();
        // Waits until the list holds 4 items and cartIndex has an entry for item 20000006, the one
        // opened below.
        assertTrue(TestEnv.await(() -> act.items.size() == 4 && act.cartIndex.get(20000006L) != null, 10000));
        assertEquals(30L, act.getSharedPreferences("ShopSitesConfig", 0).getLong("tmslastcatid", 0));
        // After the switch the pager is back on page 0, the item list.
        assertEquals(0, act.viewPager.getCurrentItem());

        // Finds item 20000006 by scanning instead of assuming an index, since the order is
        // whatever the load produced; a missing item makes get throw IndexOutOfBoundsException.
        int pos = 0;
        while (act.items.get(pos).numIid != 20000006L) pos++;
        View row = act.listAdapter.getView(pos, null, act.cartList);
        assertEquals("价格:￥129.00", ((TextView) row.findViewById(R.id.goodsitem_price)).getText().toString());
        row.findViewById(R.id.goodsitem_pic).performClick();
        // The picture click starts an ACTION_VIEW intent for a link, not an in-app screen; only
        // the prefix is compared because the ttid value follows it.
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith(
                "http://s.click.taobao.com/t?iid=20000006&outer_code=shopsites&ttid="));
    }
}
