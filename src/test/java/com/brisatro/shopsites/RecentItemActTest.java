/*
 * Fills the browse history with two items, then opens RecentItemAct from menu 11. It checks order,
 * row text, picture caching, and opening and favouring an item. Finally it clears the history
 * through the settings row keyed clearrecent and expects an empty screen on reopening.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.telbedex.preference.GenericClickItem;
import java.io.File;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The browse history (menu 11), its pictures, open, favourite, and clearing it in the settings. */
@RunWith(AppTestRunner.class)
public class RecentItemActTest {
    @Test
    public void menu11ListsBrowsedItemsNewestFirstOpensAndFavoursThemAndClearingEmptiesIt() throws Exception {
        ShopSitesApp app = (ShopSitesApp) RuntimeEnvironment.getApplication();
        new File(app.appDir).mkdirs(); // made by the screens that browse items (their image folders)
        TopApiClientWrapper client = new TopApiClientWrapper("YOUR_APP_KEY");
        // The last argument is 1000 for this save and 2000 for the next, and the test expects the
        // item saved with 2000 to come first.
        app.startSaveItem(ApiParser.parseItem(client.getItemById(20000001)), null, null, false, 1000);
        // Waiting for the history to exist before the second save keeps the two saves in order.
        assertTrue(TestEnv.await(() -> app.loadBrowseHistory() != null, 5000));
        app.startSaveItem(ApiParser.parseItem(client.getItemById(20000005)), null, null, false, 2000);
        assertTrue(TestEnv.await(() -> app.loadBrowseHistory().size() == 2, 5000));

        RecentItemAct act = open(app);
        assertTrue(TestEnv.await(() -> act.items.size() == 2, 10000));
        assertEquals(20000005L, ((ExtendedCartItem) act.items.get(0)).numIid);
        // Position 1 holds the older item, 20000001, because the list is newest first.
        View row = act.adapter.getView(1, null, null);
        assertEquals("2013夏季新款韩版修身雪纺连衣裙 女装", text(row, R.id.goodsitem_title));
        assertEquals("价格:￥89.00", text(row, R.id.goodsitem_price));
        assertTrue(TestEnv.await(() -> new File(app.appDir + "recent/img20000001").length() > 0
                && act.imageCache.get(20000001L) != null, 10000));
        // Binds the same row again once the picture is cached; loader is then expected to hold an
        // entry for the item id.
        act.adapter.getView(1, row, null);
        assertNotNull(act.loader.get(20000001L));

        // open the older item: the click URL is opened, and it becomes the newest in the history
        row.findViewById(R.id.goodsitem_pic).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertTrue(view.getDataString(), view.getDataString().startsWith("http://s.click.taobao.com/t?iid=20000001"));
        // Opening an item must move it to the head of the stored history, which the test reads
        // back with loadBrowseHistory.
        assertTrue(TestEnv.await(() -> ((ShopItem) app.loadBrowseHistory().get(0)).numIid == 20000001L, 5000));
        row.findViewById(R.id.goodsfavorlayout).performClick();
        // loadItems returns null while nothing is favoured, so waiting for a non-null result waits
        // for the favour to be saved.
        assertTrue(TestEnv.await(() -> app.loadItems() != null, 5000));
        assertEquals(20000001L, ((ShopItem) app.loadItems().get(0)).numIid);

        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        // The settings list is the first child of the first child of the content view.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Clicks every row whose key is clearrecent instead of relying on a fixed position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (item instanceof GenericClickItem && "clearrecent".equals(((GenericClickItem) item).getKey())) {
                list.performItemClick(item, i, 0);
            }
        }
        assertTrue(TestEnv.await(() -> "浏览记录已清除".equals(ShadowToast.getTextOfLatestToast()), 5000));
        RecentItemAct empty = open(app);
        assertTrue(TestEnv.await(() -> "亲，还没有浏览宝贝记录！".equals(empty.waitText.getText().toString()), 5000));
        // After clearing, the reopened screen must show the empty text and hold no items.
        assertEquals(0, empty.items.size());
    }

    private static RecentItemAct open(ShopSitesApp app) {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        return TestEnv.openFromMenu(desktop, R.id.menu11, RecentItemAct.class).get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
