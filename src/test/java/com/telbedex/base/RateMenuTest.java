package com.telbedex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.brisatro.shopsites.AppTestRunner;
import com.brisatro.shopsites.DesktopAct;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** "评分": offered only where an app market is installed, and it opens the market's page of the app. */
@RunWith(AppTestRunner.class)
public class RateMenuTest {
    @Test
    public void rateAppearsWithAMarketAndOpensTheAppsMarketPage() throws Exception {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        RoboMenu menu = new RoboMenu(desktop);
        AppInfoHolder.info = new MarketInfo(); // a fresh process, on a device without a market
        AppConfig.init(desktop);
        waitUntilMarketsChecked();
        desktop.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(9));

        PackageInfo market = new PackageInfo();
        market.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        AppInfoHolder.info = new MarketInfo();
        AppConfig.init(desktop);
        waitUntilMarketsChecked();
        menu = new RoboMenu(desktop);
        desktop.onCreateOptionsMenu(menu);
        desktop.onOptionsItemSelected(menu.findItem(9));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(desktop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.brisatro.shopsites", opened.getDataString());
    }

    private static void waitUntilMarketsChecked() throws InterruptedException {
        // MarketChannelThread marks the info initialized first and then checks the markets.
        for (int i = 0; i < 100 && !AppInfoHolder.info.initialized; i++) Thread.sleep(20);
        assertTrue(AppInfoHolder.info.initialized);
        Thread.sleep(300);
    }
}
