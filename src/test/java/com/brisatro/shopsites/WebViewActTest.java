/*
 * Follows openUrl into WebViewAct and through its navigation. With activity checking on, nothing
 * resolves the ACTION_VIEW link, so openUrl starts WebViewAct instead. No page really loads, so
 * the test feeds ShadowWebView history entries and calls the web view's own clients by hand. It
 * then checks that the back and forward buttons track that history, and that the back key ends in
 * a confirm dialog that finishes the activity.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app web view, opened by openUrl when no browser takes the link. */
@RunWith(AppTestRunner.class)
public class WebViewActTest {
    @Test
    public void openUrlWithoutBrowserLoadsTheLinkInWebViewActWhichGoesBackForwardAndCloses() throws Exception {
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device without a browser. That is what makes openUrl
        // fall back to WebViewAct.
        shadowOf(desktop.getApplication()).checkActivities(true);
        String url = "http://item.taobao.com/item.htm?id=20000001";
        ShopSitesApp.openUrl(desktop, url);
        Intent next = shadowOf(desktop).getNextStartedActivity();
        assertEquals(WebViewAct.class.getName(), next.getComponent().getClassName());
        WebViewAct act = Robolectric.buildActivity(WebViewAct.class, next).setup().get();
        ShadowWebView web = shadowOf(act.webView);
        // WebViewAct loads the URL it was given as soon as it is created.
        assertEquals(url, web.getLastLoadedUrl());

        // the page loads, and a link on it is followed
        web.pushEntryToHistory(url);
        // Two history entries put the view on the second page, with one page to go back to.
        web.pushEntryToHistory("http://shop10001.taobao.com/");
        // The button checks come only after onPageFinished, so it is called by hand after each
        // navigation.
        web.getWebViewClient().onPageFinished(act.webView, "http://shop10001.taobao.com/");
        // The title view follows the page title delivered through onReceivedTitle.
        web.getWebChromeClient().onReceivedTitle(act.webView, "女装旗舰店");
        assertEquals("女装旗舰店", ((TextView) act.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, act.backButton.getVisibility());
        assertEquals(View.INVISIBLE, act.forwardButton.getVisibility());

        act.backButton.performClick();
        // Back moves the shadow's history to the first entry, which getOriginalUrl then reports.
        assertEquals(url, act.webView.getOriginalUrl());
        web.getWebViewClient().onPageFinished(act.webView, url);
        // At the first entry there is nothing behind, so back hides and forward shows.
        assertEquals(View.INVISIBLE, act.backButton.getVisibility());
        assertEquals(View.VISIBLE, act.forwardButton.getVisibility());
        act.forwardButton.performClick();
        // Only the goForward call is counted; no page finish follows it here.
        assertEquals(1, web.getGoForwardInvocations());

        // The back key goes straight to onKeyDown; it opens a dialog instead of finishing at once.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity finishes only after the dialog's positive button; await runs the looper
        // until isFinishing turns true.
        assertTrue(TestEnv.await(act::isFinishing, 2000));
    }
}
