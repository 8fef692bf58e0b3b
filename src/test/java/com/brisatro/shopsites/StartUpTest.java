/*
 * Checks the launch order: WelcomeActivity must first fetch the update index, which sets
 * app.connected, and then start DesktopAct. Both waits run the main looper through TestEnv.await.
 * The second uses peek so the intent stays queued for getNextStartedActivity.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(AppTestRunner.class)
public class StartUpTest {
    @Test
    public void launcherFetchesTheUpdateIndexThenOpensTheDesktop() throws Exception {
        // Set before the launcher is built, so its startup checks see mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShopSitesApp app = (ShopSitesApp) welcome.getApplication();

        assertTrue("update index fetched", TestEnv.await(() -> app.connected, 15000));
        assertTrue(TestEnv.await(() -> shadowOf(welcome).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DesktopAct.class.getName(), next.getComponent().getClassName());
    }
}
