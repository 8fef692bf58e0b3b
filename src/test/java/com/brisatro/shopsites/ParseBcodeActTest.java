/*
 * Drives the scan path end to end. scan writes a QR image of the given text to a temporary PNG and
 * names it in the capture.image property. It then presses the desktop's scan button, runs
 * CaptureActivity on that intent, and feeds the result back to DesktopAct, which must start
 * ParseBcodeAct with the text as barcode. The tests check how ParseBcodeAct treats an item link, a
 * shop link and plain text, and tearDown clears the property so no later test reads an old file.
 */
package com.brisatro.shopsites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The desktop's scan button, the scanner (decoding a QR image file), ParseBcodeAct. */
@RunWith(AppTestRunner.class)
public class ParseBcodeActTest {
    @After
    public void tearDown() {
        System.clearProperty("capture.image");
    }

    @Test
    public void scannedItemLinkFetchesTheItemAndAddsItToTheFavouriteItems() throws Exception {
        ParseBcodeAct act = scan("http://item.taobao.com/item.htm?id=20000003&spm=1");
        // Open and favour are checked only after isItemFetched turns true, since the item lookup
        // runs in the background.
        assertTrue(TestEnv.await(() -> act.isItemFetched, 10000));
        assertTrue(act.openButton.isEnabled());
        assertTrue(act.favorButton.isEnabled());
        assertEquals("新款女士长袖雪纺衬衫 职业通勤", act.scannedItem.title);

        assertTrue(TestEnv.await(() -> act.app.itemCache != null, 5000));
        act.favorButton.performClick();
        assertTrue(TestEnv.await(() -> act.app.loadItems() != null, 10000));
        // loadItems returns a raw List, so the single entry is cast to ExtendedCartItem to read
        // its stored fields.
        List items = act.app.loadItems();
        assertEquals(1, items.size());
        ExtendedCartItem item = (ExtendedCartItem) items.get(0);
        assertEquals(20000003L, item.numIid);
        assertEquals("69.00", item.promotionPrice);
        assertEquals("http://img.example/pic/20000003.jpg", item.picUrl);

        // without a restart, the favourite items (menu 12) show it with the favour icon
        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        FavorItemAct favor = TestEnv.openFromMenu(desktop, R.id.menu12, FavorItemAct.class).get();
        assertTrue(TestEnv.await(() -> favor.favorItems.size() == 1, 10000));
        ImageView icon = favor.adapter.getView(0, null, null).findViewById(R.id.goodsitem_favor);
        // assertSame shows the row uses the one shared favour bitmap, not another decoded copy.
        assertSame(act.app.getFavorBitmap(), ((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void scannedShopLinkAddsTheShopToTheFavouriteShops() throws Exception {
        ParseBcodeAct act = scan("http://shop10002.taobao.com/");
        assertTrue(TestEnv.await(() -> act.favorButton.isEnabled(), 10000));
        act.favorButton.performClick();
        // The new ShopEntry is expected at the end of pendingMap's favor list, so the last element
        // is checked.
        List favor = (List) act.app.pendingMap.get("favor");
        assertEquals(10002, ((ShopEntry) favor.get(favor.size() - 1)).sid);
        // The test expects addShop to return 0 once shop 10002 has been added.
        assertEquals(0, act.app.addShop(10002));
    }

    @Test
    public void plainTextCanOnlyBeCopied() throws Exception {
        ParseBcodeAct act = scan("hello world 123");
        // The condition is never true, so this always waits the full 500 ms, giving the parser
        // time before the test checks that nothing was enabled.
        TestEnv.await(() -> false, 500); // the parser finds nothing to enable
        assertTrue(act.findViewById(R.id.btncopy).isEnabled());
        assertFalse(act.openButton.isEnabled());
        assertFalse(act.favorButton.isEnabled());
        act.findViewById(R.id.btncopy).performClick();
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world 123", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Writes a QR image of text, presses the scan button and hands the scanner's result back. */
    private static ParseBcodeAct scan(String text) throws Exception {
        // The matrix is 300 by 300, the requested size; each set cell becomes an opaque black
        // pixel and each clear one opaque white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] px = new int[300 * 300];
        for (int y = 0; y < 300; y++) {
            // px is row-major, so pixel (x, y) sits at y * 300 + x; for example, (5, 2) is index
            // 605.
            for (int x = 0; x < 300; x++) px[y * 300 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        }
        File png = File.createTempFile("scan", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the decoder sees exactly these pixels; the quality argument of
            // 100 has no effect for PNG.
            Bitmap.createBitmap(px, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("capture.image", png.getPath());

        DesktopAct desktop = Robolectric.buildActivity(DesktopAct.class).setup().get();
        desktop.mainMenuView.findViewById(R.id.goscaner).performClick();
        ShadowActivity.IntentForResult scanIntent = shadowOf(desktop).getNextStartedActivityForResult();
        // The scanner must be started for a result with request code 1, and receiveResult below
        // hands the result back under that same intent.
        assertEquals(1, scanIntent.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent.intent).setup().get();
        // CaptureActivity must already hold RESULT_OK when its setup finishes, so the file named
        // by capture.image was decoded during setup.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(desktop).receiveResult(scanIntent.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        Intent next = shadowOf(desktop).getNextStartedActivity();
        assertEquals(text, next.getStringExtra("barcode"));
        return Robolectric.buildActivity(ParseBcodeAct.class, next).setup().get();
    }
}
