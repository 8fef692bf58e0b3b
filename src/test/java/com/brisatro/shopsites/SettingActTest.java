/*
 * Tests the settings screen against the test update server. The NewerApk test lets the start-up
 * check fetch a newer APK, deletes that file, and expects 检查更新 to download it again behind a
 * progress dialog, store its path and version in prefs, and open the installer; the desktop's 升级
 * menu item must open it too. The other test expects the up-to-date message and checks which
 * folders and files the two clear rows empty. Runner configures the server per test, and
 * resetServer restores its settings after each test.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/** Settings (check update against the stand-in update server, clear cache, clear history). */
@RunWith(SettingActTest.Runner.class)
public class SettingActTest {
    /**
     * The version the server offers in the NewerApk test; it is compared with the cacheappver and
     * newappver prefs.
     */
    static final int NEWER = 20140101;

    /**
     * The stand-in offers an APK of version NEWER from the app's start (the start-up check is what learns of it), and a
     * newer server index that names no server: the next check still reaches a server.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @interface NewerApk {
    }

    public static class Runner extends AppTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            if (method.getAnnotation(NewerApk.class) != null) {
                // start is called on the sandbox's copy of StubServer and returns the running
                // server, so the server is configured by reflection on its own class.
                Object server = sandbox.bootstrappedClass(StubServer.class).getMethod("start").invoke(null);
                server.getClass().getMethod("setAppVersion", int.class).invoke(server, NEWER);
                // index.ver is set to the same number as NEWER, given as a string.
                server.getClass().getMethod("set", String.class, String.class).invoke(server, "index.ver", "20140101");
            }
            // The server is configured before super.beforeTest, so it is ready before the app's
            // start-up check runs.
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    @After
    public void resetServer() {
        // Runs after every test, so settings from the NewerApk test do not carry into the next
        // one.
        StubServer.start().resetSettings();
    }

    @Test
    @NewerApk
    public void checkUpdateDownloadsTheNewerApkWithProgressThenTheMenuUpgradeOpensTheInstaller() throws Exception {
        ShopSitesApp app = (ShopSitesApp) RuntimeEnvironment.getApplication();
        // the start-up check downloads the APK in the background; its copy is then lost
        assertTrue(TestEnv.await(() -> app.loaded && app.prefs.getInt("cacheappver", 0) == NEWER, 15000));
        File apk = new File(app.prefs.getString("newappfile", null));
        assertTrue(apk.delete());
        // Clearing the request log leaves only the requests made by the check that follows for the
        // contains assertion below.
        StubServer.start().clearRequests();

        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
        tap(settings, 1); // 检查更新
        assertTrue(TestEnv.await(() -> shadowOf(settings).peekNextStartedActivity() != null, 15000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("the download dialog was shown", dialog);
        assertEquals("正在下载", shadowOf(dialog).getTitle().toString());
        // The dialog can still be read after it closes; progress 100 and isShowing false show the
        // download ran to completion.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.updateprogress)).getProgress());
        assertFalse(dialog.isShowing());
        assertTrue(StubServer.start().requests().contains("GET http://updates.example/shopsites/ShopSites.apk 200"));
        assertTrue(apk.isFile());
        assertEquals(apk.getPath(), app.prefs.getString("newappfile", null));
        assertEquals(NEWER, app.prefs.getInt("newappver", 0));
        assertInstaller(shadowOf(settings).getNextStartedActivity(), apk);

        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        RoboMenu menu = new RoboMenu(desktop);
        desktop.onCreateOptionsMenu(menu);
        assertEquals("升级", menu.findItem(10).getTitle().toString());
        desktop.onOptionsItemSelected(menu.findItem(10));
        assertInstaller(shadowOf(desktop).getNextStartedActivity(), apk);
    }

    @Test
    public void withNothingNewerCheckUpdateSaysSoAndTheClearItemsEmptyWhatTheyName() throws Exception {
        ShopSitesApp app = (ShopSitesApp) RuntimeEnvironment.getApplication();
        assertTrue(TestEnv.await(() -> app.connected, 15000));
        String dir = app.appDir;
        // Puts one file in each folder; cache2 and favor get keep files that the clear-cache row
        // must leave alone.
        for (String f : new String[] {"cache/1.jpg", "cache3/2", "cache4/3", "search/4", "cache2/keep", "favor/keep",
                "recent/5.jpg", "RecentItem.db"}) {
            new File(dir + f).getParentFile().mkdirs();
            assertTrue(new File(dir + f).createNewFile());
        }
        SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();

        View item = tap(settings, 1); // 检查更新
        assertTrue(texts(item).contains("已经是最新版本"));
        assertNull(shadowOf(settings).getNextStartedActivity());

        tap(settings, 3); // 缓存文件
        assertTrue(TestEnv.await(() -> "清除缓存完成".equals(ShadowToast.getTextOfLatestToast()), 10000));
        for (String d : new String[] {"cache", "cache3", "cache4", "search"}) {
            // list() returning an array means each cleared folder still exists, and its length of
            // 0 means it is empty.
            assertEquals(d, 0, new File(dir + d).list().length);
        }
        assertTrue(new File(dir + "cache2/keep").exists() && new File(dir + "favor/keep").exists());

        tap(settings, 4); // 浏览记录
        assertTrue(TestEnv.await(() -> "浏览记录已清除".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(new File(dir + "RecentItem.db").exists());
        assertEquals(0, new File(dir + "recent").list().length);
    }

    /** Taps a row of the settings list (0 and 2 are the group titles). */
    private static View tap(SettingAct act, int position) {
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(0);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        return row;
    }

    private static String texts(View v) {
        // Joins the text of every TextView in the tree depth first, each followed by a bar; for
        // example, a row with title A and summary B gives A|B|.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private static void assertInstaller(Intent intent, File apk) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The installer intent must carry a file URI to the APK together with the package-archive
        // MIME type.
        assertEquals("file://" + apk.getPath(), intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }
}
