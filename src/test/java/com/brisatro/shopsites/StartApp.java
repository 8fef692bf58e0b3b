/*
 * Walks through app startup and prints what each screen holds. launch builds an activity from an
 * intent, waits, dumps its view tree through dump and saves a PNG of its content view. start
 * chains these calls from the launcher to DesktopAct, and then through the clicks listed in the
 * start.click property. All output goes to OUT, and every wait runs through TestEnv.await so the
 * main looper advances while the app's threads work.
 */
package com.brisatro.shopsites;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a user would: the stand-in server runs (AppTestRunner), storage is mounted, the
 * launcher activity (WelcomeActivity) opens, its checks run against the server until it opens
 * DesktopAct. Each screen's views and texts are printed and a screenshot is written to
 * target/start/. -Dstart.click=id1,id2 then clicks those views in turn, following any activity a
 * click starts. Not a test (its name matches none of surefire's includes): mvn -q -Pstart test
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    // ShopSitesApp silences System.out: AppTestRunner kept the test's own standard output.
    private static final PrintStream OUT = (PrintStream) System.getProperties().get("shopsites.stdout");

    @Test
    public void start() throws Exception {
        // Set before the launcher is built, so its checks see mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity a = launch(new Intent(Intent.ACTION_MAIN).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        ShopSitesApp app = (ShopSitesApp) a.getApplication();
        final Activity welcome = a;
        // The result is not asserted: a failed fetch is only reported, and the walk goes on to see
        // what the launcher opens.
        TestEnv.await(() -> app.connected, 15000);
        OUT.println(app.connected ? ">>> update index fetched from the stand-in server" : ">>> no update index");
        // peek leaves the intent in place so that getNextStartedActivity below can take it.
        TestEnv.await(() -> shadowOf(welcome).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // With no started activity there is nothing further to walk, so the run stops with an
        // exception.
        if (next == null) throw new IllegalStateException("WelcomeActivity opened nothing");
        a = launch(next);
        String clicks = System.getProperty("start.click", "");
        // An empty property gives no clicks. Otherwise each comma-separated entry is trimmed and
        // looked up as an id resource name, so start.click=menu1,menu3 clicks menu1 and then menu3
        // in whatever screen is current at each step.
        for (String idName : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            int id = a.getResources().getIdentifier(idName.trim(), "id", a.getPackageName());
            // getIdentifier returns 0 for an unknown name, and findViewById returns null for an id
            // not in the current screen; either ends the run.
            View v = id == 0 ? null : a.findViewById(id);
            if (v == null) throw new IllegalArgumentException("no view with id " + idName + " in " + a.getClass().getName());
            OUT.println(">>> click " + idName);
            v.performClick();
            final Activity from = a;
            // Waits up to 3 s for the click to start an activity; a click that starts none simply
            // lets the wait time out.
            TestEnv.await(() -> shadowOf(from).peekNextStartedActivity() != null, 3000);
            next = shadowOf(a).getNextStartedActivity();
            // Only intents naming a component are followed. An implicit intent, such as a link,
            // has no class to build, so the walk stays on the current screen.
            if (next != null && next.getComponent() != null) a = launch(next);
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // A condition that is never true turns await into a fixed 1.5 s of looper steps. This lets
        // the new screen's background loads and posted updates settle before it is dumped.
        TestEnv.await(() -> false, 1500);
        OUT.println("=== " + cls.getName());
        View content = a.findViewById(android.R.id.content);
        dump(content, "  ");
        File out = new File("target/start/" + cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        // A content view with no size yet cannot be turned into a bitmap, so the screenshot is
        // skipped in that case.
        if (content.getWidth() > 0 && content.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            content.draw(new Canvas(bmp));
            try (FileOutputStream fo = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fo);
            }
            OUT.println("    screenshot: " + out.getAbsolutePath());
        }
        return a;
    }

    private static void dump(View v, String indent) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids with no resource entry; such views are
                // printed without a name.
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (Exception ignored) {
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Each line shows the class, the #id name and the quoted text where present, with (hidden)
        // for anything not VISIBLE. Children are indented two more spaces.
        OUT.println(indent + v.getClass().getSimpleName() + id + text + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
