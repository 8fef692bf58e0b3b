/*
 * Checks the coin exchange screen, opened from menu5, and the coin item screen, opened directly;
 * both end with empty lists. The server's request log then shows that neither screen asked for its
 * item endpoint.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;

/** Coin exchange and coin items (their page patterns stay hidden). */
@RunWith(AppTestRunner.class)
public class TjbExchgActTest {
    @Test
    public void menu5OpensTheExchangeWhoseSettingsWorkAndWhoseSearchFindsNothing() throws Exception {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        TjbExchgAct act = TestEnv.openFromMenu(desktop, R.id.menu5, TjbExchgAct.class).get();

        // the search ends at once ("暂无结果"), then the 120 s countdown to the next one shows
        assertTrue(TestEnv.await(() -> act.lastTime > 0, 10000));
        assertEquals(View.VISIBLE, act.refreshButton.getVisibility());
        assertEquals(0, act.itemList.size());
        // The pattern accepts 100 to 119 seconds, which allows for time passing in the awaits
        // after the countdown starts at 120.
        assertTrue(act.waitText.getText().toString().matches("1[01]\\d秒后重新搜索"));

        // level page: check V4, set its coin limit, go back to the list
        act.listPage.findViewById(R.id.listsetting).performClick();
        // The settings button moves the pager to page 1, the level list.
        assertEquals(1, act.viewPager.getCurrentItem());
        ListView cats = (ListView) act.catPage.findViewById(R.id.catlist);
        // Row 1 of the level list is saved under index 1, in the keys chstjblvl1 and chstjblimit1
        // checked below.
        View row = cats.getAdapter().getView(1, null, cats);
        row.findViewById(R.id.catitemname).performClick();
        EditText limit = (EditText) row.findViewById(R.id.catitemlimit);
        limit.setText("500");
        // The limit is saved when the field loses focus, so the listener is called directly with
        // hasFocus false.
        limit.getOnFocusChangeListener().onFocusChange(limit, false);
        act.catPage.findViewById(R.id.listback).performClick();
        SharedPreferences prefs = act.getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("chstjblvl1", false));
        assertEquals(500, prefs.getInt("chstjblimit1", 0));
        assertArrayEquals(new String[] {"1", "4"}, act.categoryIds);

        act.refreshButton.performClick();
        // busy false with the refresh button visible marks that the second search has finished.
        assertTrue(TestEnv.await(() -> !act.busy && act.refreshButton.getVisibility() == View.VISIBLE, 10000));
        assertEquals(0, act.itemList.size());
        // No request in the server's log mentions exchange_items, so both searches ended empty
        // without fetching items.
        assertFalse(StubServer.start().requests().toString().contains("exchange_items"));
    }

    @Test
    public void coinItemsOpenOnAnExplicitIntentAndEndTheirEmptyList() throws Exception {
        // An explicit intent with no extras is enough to build TjbItemAct.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TjbItemAct.class);
        TjbItemAct act = Robolectric.buildActivity(TjbItemAct.class, intent).setup().get();

        // footerAdded turning false marks that loading has ended.
        assertTrue(TestEnv.await(() -> !act.footerAdded, 10000));
        assertEquals(0, act.itemList.size());
        assertEquals(View.VISIBLE, act.refreshButton.getVisibility());
        // No request mentions taojinbi, so the list ended empty without any item fetch.
        assertFalse(StubServer.start().requests().toString().contains("taojinbi"));
    }
}
