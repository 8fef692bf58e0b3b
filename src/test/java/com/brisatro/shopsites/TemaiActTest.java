/*
 * Drives TemaiAct from menu3 through TestEnv.openFromMenu. The test waits for the default listing,
 * picks a category on the category page through its adapter, then checks one row's price, link and
 * favourite. Each step that depends on a network result waits in TestEnv.await before asserting.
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

/** The special sale (menu 3), from the stand-in gateway's tmall.temai.items.search. */
@RunWith(AppTestRunner.class)
public class TemaiActTest {
    @Test
    public void menu3ListsTheGoodsOfAChosenCategoryOpensOneAndFavouritesOne() throws Exception {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        TemaiAct act = TestEnv.openFromMenu(desktop, R.id.menu3, TemaiAct.class).get();
        // the default category (all) holds the 23 sale items of the catalog
        assertTrue(TestEnv.await(() -> act.products.size() == 23, 10000));

        // page 1: tap the first category, 女装, whose 5 goods replace the list; the choice is kept
        ListView cats = (ListView) act.categoryView.findViewById(R.id.catlist);
        cats.getAdapter().getView(0, null, cats).findViewById(R.id.temcatname).performClick();
        assertTrue(TestEnv.await(() -> act.products.size() == 5, 10000));
        // The title joins the screen name and the chosen category name with a full-width dash.
        assertEquals("品牌特卖－女装", text(act.mainView, R.id.listtitle));
        assertEquals(50101052L, act.getSharedPreferences("ShopSitesConfig", 0).getLong("temlastcatid", 0));

        View row = act.adapter.getView(0, null, act.listView);
        // Sale rows show the sale price first, then the original price in parentheses.
        assertEquals("特卖价:￥89.00(原价:￥199.00)", text(row, R.id.goodsitem_price));
        // The item's itemMap entry can arrive after the listing itself, so the test waits for it
        // before clicking the picture.
        assertTrue(TestEnv.await(() -> act.itemMap.get(20000001L) != null, 10000));
        row.findViewById(R.id.goodsitem_pic).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith(
                "http://s.click.taobao.com/t?iid=20000001&outer_code=shopsites&ttid="));

        row.findViewById(R.id.goodsitem_favor).performClick();
        ShopSitesApp app = act.app;
        // The favourite is stored in the background; loadItemMap holding the id shows it was
        // saved.
        assertTrue(TestEnv.await(() -> app.loadItemMap().containsKey(20000001L), 10000));
    }

    /**
     * Reads the text of the TextView with this id under parent; a missing id gives a
     * NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
