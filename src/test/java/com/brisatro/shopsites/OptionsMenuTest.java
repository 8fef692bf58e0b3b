/*
 * Starts from WelcomeActivity with external storage reported as mounted, follows its intent into
 * DesktopAct, and drives the options menu. With no stored newer APK there is no item 10. Item 1
 * wraps a send intent carrying the share text in a chooser. Item 3 sends the app back to the
 * welcome screen with exitapp set, after which the process must be killed.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The options menu (share, exit; upgrade only once a newer APK is stored: see SettingActTest). */
@RunWith(AppTestRunner.class)
public class OptionsMenuTest {
    @Test
    public void desktopMenuSharesTheShareTextAndExitsThroughTheWelcomeScreen() throws Exception {
        // Set before the welcome screen is built, so its setup already sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShopSitesApp app = (ShopSitesApp) welcome.get().getApplication();
        // The welcome screen starts the desktop only after a while, so the test polls for up to 15
        // seconds.
        assertTrue(TestEnv.await(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null, 15000));
        Intent toDesktop = shadowOf(welcome.get()).getNextStartedActivity();
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class, toDesktop).setup().get();
        RoboMenu menu = new RoboMenu(desktop);
        desktop.onCreateOptionsMenu(menu);
        assertNull("nothing newer: no 升级", menu.findItem(10));

        assertEquals("分享", menu.findItem(1).getTitle().toString());
        desktop.onOptionsItemSelected(menu.findItem(1));
        Intent chooser = shadowOf(desktop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(desktop.getText(R.string.sharetext).toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("退出", menu.findItem(3).getTitle().toString());
        desktop.onOptionsItemSelected(menu.findItem(3));
        // The exit intent is read from the application's shadow, because it is started through the
        // app rather than the desktop activity.
        Intent exit = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exitapp", false));
        welcome.newIntent(exit); // singleTask: the running welcome screen receives it
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
