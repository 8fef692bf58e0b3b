/*
 * Checks how the site data loaded by ShopSitesApp reaches the shop-list screens: the category
 * lists, the hot keywords, each row's name and detail actions, and the favourites list, which must
 * survive a new app instance. Each test builds a DesktopAct through loadedDesktop, which waits
 * until the lists are filled. It then opens SiteListAct from a menu entry through open. Row
 * actions go through the adapter's views. Dialog buttons go through click, which drains the main
 * looper so the handlers finish before the asserts.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Site data (u.dat and data2 from the stand-in), shop lists, favourite shops. */
@RunWith(AppTestRunner.class)
public class SiteListActTest {
    @Test
    public void startLoadsTheStandInSiteDataIntoTheListsAndTheHotKeywords() throws Exception {
        DesktopAct desktop = loadedDesktop();
        ShopSitesApp app = desktop.app;
        // getShopList is keyed by category name, and names keeps list order, so this checks both
        // which shops loaded and in what order.
        assertEquals(List.of("优选商城", "数码港", "书香图书城"), names(app.getShopList("b2c"))); // 65540 is a deletion
        assertEquals(3, app.getShopList("tmall").size());
        assertEquals(20131231, app.siteDataVersion);
        ListView keys = (ListView) desktop.searchMenuView.findViewById(R.id.keylist);
        // The hot keywords show as one row whose text starts with words separated by four spaces
        // each, so only that prefix is compared.
        assertTrue(text(keys.getAdapter().getView(0, null, keys), R.id.temsubcatname).startsWith("连衣裙    手机    T恤"));
        assertEquals(5, app.itemMap.size());

        SiteListAct act = open(desktop, R.id.menu1);
        assertEquals("淘宝集市", text(act.getWindow().getDecorView(), R.id.listtitle));
        assertEquals(List.of("小美韩版女装屋", "阿杰潮流男装", "宝贝母婴坊", "靓颜美妆小铺"), names(act.sites));
        // Adapter position 1 is the second shop, because adapter positions leave out the ListView
        // header that the long-press below has to count.
        View row = act.adapter.getView(1, null, act.listView);
        assertEquals("阿杰潮流男装", text(row, R.id.urlname));
        assertEquals("男装", text(row, R.id.urltype));
    }

    @Test
    public void aNameOpensTheDecodedSiteAndDetailsShowTheShopAlsoOnALongPressBelowTheHeader() throws Exception {
        SiteListAct act = open(loadedDesktop(), R.id.menu1);
        View row = act.adapter.getView(0, null, act.listView);
        row.findViewById(R.id.urlname).performClick();
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://shop10001.m.taobao.com/", view.getDataString()); // usemobile 1: murl

        row.findViewById(R.id.urldetail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("小美韩版女装屋", shadowOf(dialog).getTitle().toString());
        assertEquals("xiaomei_nz", text(dialog.getWindow().getDecorView(), R.id.taobao_nick));
        assertEquals("4.9", text(dialog.getWindow().getDecorView(), R.id.taobao_sscore));
        ImageView badge = (ImageView) dialog.findViewById(R.id.taobao_credit);
        assertEquals(R.drawable.s_cap_2, shadowOf(badge.getDrawable()).getCreatedFromResId()); // credit 12
        // The positive button offers to add the shop, since it is not yet a favourite.
        assertEquals("加入收藏", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.dismiss();

        // list position 2 is the second shop: the header row counts in the ListView's positions
        act.listView.getOnItemLongClickListener().onItemLongClick(act.listView, null, 2, 0);
        assertEquals("阿杰潮流男装", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void favouritesFromTheStarAndTheDialogShowInTheFavouritesListAndSurviveARestart() throws Exception {
        DesktopAct desktop = loadedDesktop();
        ShopSitesApp app = desktop.app;
        SiteListAct taobao = open(desktop, R.id.menu1);
        // Stars the first shop of the taobao list straight from its row.
        taobao.adapter.getView(0, null, taobao.listView).findViewById(R.id.urlfavor).performClick();
        SiteListAct tmall = open(desktop, R.id.menu6);
        // The second tmall shop is made a favourite another way, through the positive button of
        // its detail dialog.
        tmall.adapter.getView(1, null, tmall.listView).findViewById(R.id.urldetail).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.getShopList("tmall").get(1).favored);
        assertEquals(1, app.addShop(10003)); // as the barcode screen adds a shop: in no category list

        SiteListAct favor = open(desktop, R.id.menu7);
        // The favourites list keeps the order the shops were added: the starred row, the dialog's
        // shop, then the added shop, which shows its id as its name.
        assertEquals(List.of("小美韩版女装屋", "悦步鞋包旗舰店", "10003"), names(favor.sites));
        // the barcode shop has no desc: its (b2c) detail dialog still opens
        favor.adapter.getView(2, null, favor.listView).findViewById(R.id.urldetail).performClick();
        assertEquals("10003", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // unstarring a listed shop drops the row and unstars it in its category list
        favor.adapter.getView(0, null, favor.listView).findViewById(R.id.urlfavor).performClick();
        assertEquals(List.of("悦步鞋包旗舰店", "10003"), names(favor.sites));
        assertFalse(app.getShopList("taobao").get(0).favored);
        // unstarring the barcode shop asks first: "否" keeps it, "是" removes it
        favor.adapter.getView(1, null, favor.listView).findViewById(R.id.urlfavor).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, app.getShopList("favor").size());
        favor.adapter.getView(1, null, favor.listView).findViewById(R.id.urlfavor).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("悦步鞋包旗舰店"), names(favor.sites));

        // restart: a new ShopSitesApp on the same storage reads the same favourites back
        ShopSitesApp again = new ShopSitesApp();
        // attachBaseContext is protected on ContextWrapper, so reflection gives the new instance
        // the first app's base context, and with it the same preferences and files, before
        // onCreate runs.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(again, app.getBaseContext());
        again.onCreate();
        // The taobao list reaching 4 shops shows the reload has finished before the favourites are
        // read back.
        assertTrue(TestEnv.await(() -> again.getShopList("taobao").size() == 4, 15000));
        assertEquals(List.of("悦步鞋包旗舰店"), names(again.getShopList("favor")));
        // Both flags read back as they were before the restart: the first taobao shop unstarred,
        // and the tmall shop starred from the dialog still starred.
        assertFalse(again.getShopList("taobao").get(0).favored);
        assertTrue(again.getShopList("tmall").get(1).favored);
    }

    /**
     * Returns only once the taobao list has 4 shops, the tmall list has 3 and keysLoaded is set;
     * otherwise the test fails after 15 s of real time. Callers rely on these lists being
     * complete.
     */
    private static DesktopAct loadedDesktop() throws Exception {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        ShopSitesApp app = desktop.app;
        assertTrue("u.dat and data2 loaded", TestEnv.await(
                () -> app.getShopList("taobao").size() == 4 && app.getShopList("tmall").size() == 3 && app.keysLoaded, 15000));
        return desktop;
    }

    /**
     * Clicks a main-menu entry on the desktop and builds SiteListAct from the intent that click
     * started, whatever category the intent carries.
     */
    private static SiteListAct open(DesktopAct desktop, int menu) {
        desktop.mainMenuView.findViewById(menu).performClick();
        Intent next = shadowOf(desktop).getNextStartedActivity();
        return Robolectric.buildActivity(SiteListAct.class, next).setup().get();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers can post work to the main looper; idling it runs that work so the
        // following assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes a raw List and casts each element to ShopEntry; a list holding any other type fails
     * with ClassCastException.
     */
    private static List<String> names(List sites) {
        List<String> names = new ArrayList<>();
        for (Object s : sites) names.add(((ShopEntry) s).name);
        return names;
    }

    /**
     * Reads the text of the TextView with this id under parent; an id missing from parent gives a
     * NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
