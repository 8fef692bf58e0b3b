/*
 * Drives a search from the desktop's search box into TbSearchAct. search types a word, taps the
 * search button and builds TbSearchAct from the intent the desktop started. The tests then wait on
 * results, page, footerAdded and progressView, which the activity's background requests change,
 * and drive rows through its adapter.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The search box opens TbSearchAct, which searches taobao.taobaoke.mobile.items.coupon.get. */
@RunWith(AppTestRunner.class)
public class TbSearchActTest {
    @Test
    public void searchBoxListsMatchingItemsOpensAndFavouritesOneAndMoreEndsTheList() throws Exception {
        TbSearchAct act = search("连衣裙");
        // two titles hold the word, listed by sales volume
        assertTrue(TestEnv.await(() -> act.results.size() == 2, 10000));
        assertEquals("搜索－连衣裙", ((TextView) act.findViewById(R.id.listtitle)).getText().toString());
        View row = act.adapter.getView(0, null, act.listView);
        // A row shows the price, then the original price in parentheses, both with two decimals.
        assertEquals("价格:￥79.00(原价:￥199.00)", ((TextView) row.findViewById(R.id.goodsitem_price)).getText().toString());

        row.findViewById(R.id.goodsitem_pic).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link carries the first result's iid, and its outer_code is shopsiteso, unlike the
        // shopsites in the menu screens' links.
        assertTrue(view.getDataString(), view.getDataString().startsWith(
                "http://s.click.taobao.com/t?iid=20000001&outer_code=shopsiteso&ttid="));
        row.findViewById(R.id.goodsitem_favor).performClick();
        ShopSitesApp app = act.app;
        // Favouriting completes in the background; the item's id appearing in loadItemMap shows it
        // was stored.
        assertTrue(TestEnv.await(() -> app.loadItemMap().containsKey(20000001L), 10000));

        // "more" asks for page 2, which is empty: the footer goes
        act.footerView.performClick();
        // footerAdded turning false marks that the page-2 request has finished; page stays at 2
        // and the two earlier results remain.
        assertTrue(TestEnv.await(() -> !act.footerAdded, 10000));
        assertEquals(2, act.page);
        assertEquals(2, act.results.size());
        // The footer is removed from the ListView itself, not only flagged.
        assertEquals(0, act.listView.getFooterViewsCount());
    }

    @Test
    public void anEmptyBoxOpensNothingAndAWordWithNoMatchShowsTheEmptyState() throws Exception {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        // Whitespace-only input counts as empty, so the button starts no activity.
        desktop.searchEdit.setText("  ");
        desktop.searchMenuView.findViewById(R.id.btnTbSearch).performClick();
        assertNull(shadowOf(desktop).getNextStartedActivity());

        TbSearchAct act = search("无此商品");
        // The progress view going away marks the end of a request that returned nothing.
        assertTrue(TestEnv.await(() -> act.progressView.getVisibility() == View.GONE, 10000));
        assertEquals(0, act.results.size());
        // With no results the empty view is shown in place of the list.
        assertEquals(View.VISIBLE, act.findViewById(R.id.emptycart).getVisibility());
        assertEquals(View.GONE, act.listView.getVisibility());
    }

    private static TbSearchAct search(String word) {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        desktop.searchEdit.setText(word);
        desktop.searchMenuView.findViewById(R.id.btnTbSearch).performClick();
        Intent next = shadowOf(desktop).getNextStartedActivity();
        return Robolectric.buildActivity(TbSearchAct.class, next).setup().get();
    }
}
