/*
 * Covers the favourite-items screen end to end. An item fetched through TopApiClientWrapper is
 * stored the way the item screens store it. FavorItemAct, opened from menu 12, must then list it,
 * save its picture under favor/ and in the image cache, and open its click link. On removal it
 * must delete both the stored item and the picture file, and reopening must show the empty-list
 * text.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The favourite items (menu 12): list, picture, open, remove. */
@RunWith(AppTestRunner.class)
public class FavorItemActTest {
    @Test
    public void menu12ShowsTheStoredFavouriteWithItsPictureOpensItAndRemovingDropsIt() throws Exception {
        ShopSitesApp app = (ShopSitesApp) RuntimeEnvironment.getApplication();
        TopApiClientWrapper client = new TopApiClientWrapper("YOUR_APP_KEY");
        ShopItem item = ApiParser.parseItem(client.getItemById(20000013));
        // stored as the item screens' favourite buttons do: into the shared map, then the database
        assertTrue(TestEnv.await(() -> app.itemCache != null, 5000));
        app.itemCache.put(item.numIid, item);
        app.startStoreItem(item, null, null, false, 1000);
        assertTrue(TestEnv.await(() -> app.loadItems() != null, 5000));

        ActivityController<FavorItemAct> controller = open();
        FavorItemAct act = controller.get();
        assertTrue(TestEnv.await(() -> act.favorItems.size() == 1, 10000));
        View row = act.adapter.getView(0, null, null);
        assertEquals("补水保湿面膜 20片装 美容护肤", ((TextView) row.findViewById(R.id.goodsitem_title)).getText().toString());
        File picture = new File(app.appDir + "favor/img20000013");
        assertTrue(TestEnv.await(() -> picture.length() > 0 && act.imageCache.get(20000013L) != null, 10000));
        // Binds the same row again once the picture is cached; the test then expects loader to
        // hold an entry for the item id.
        act.adapter.getView(0, row, null);
        assertNotNull(act.loader.get(20000013L));

        row.findViewById(R.id.goodsitem_pic).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertTrue(view.getDataString(), view.getDataString().startsWith("http://s.click.taobao.com/t?iid=20000013"));

        row.findViewById(R.id.goodsitem_favor).performClick();
        assertTrue(TestEnv.await(() -> app.loadItems() == null, 5000));
        // The picture file is expected to be gone only after the screen has been paused and
        // stopped.
        controller.pause().stop();
        assertFalse(picture.exists());
        FavorItemAct again = open().get();
        assertTrue(TestEnv.await(() -> "亲，你还没有收藏宝贝！".equals(again.waitText.getText().toString()), 5000));
    }

    /**
     * Each call builds a fresh DesktopAct and opens the screen through its menu item, so the
     * second open reads the stored favourites again.
     */
    private static ActivityController<FavorItemAct> open() {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        return TestEnv.openFromMenu(desktop, R.id.menu12, FavorItemAct.class);
    }
}
