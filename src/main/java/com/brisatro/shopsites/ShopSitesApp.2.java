package com.brisatro.shopsites;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import com.telbedex.base.AppRater;
import com.telbedex.base.SharedHelper;
import com.telbedex.base.Utils;
import com.telbedex.base.ValueChecker;

/**
 * Application-wide state: the shop lists in pendingMap under the keys "b2c", "taobao", "tmall" and
 * "favor", stored in SQLite through dbHelper, with settings in prefs. Each lock guards its own
 * object: prefs, dbHelper, pendingMap, and sharedHelper for the listener.
 */
public class ShopSitesApp extends Application implements ValueChecker {
  private SiteDbHelper dbHelper;
  private AppRater appConfig;

  /**
   * Data counts as stale when the stored DataVersion is below appVersionLevel, or when any of the
   * three shop tables is empty. An empty favorites table does not make it stale. Each lock is
   * taken and released on its own, never nested.
   */
  private boolean isDataStale() {
    int dataVer = 0;
    synchronized (prefs) {
      dataVer = prefs.getInt("DataVersion", 0);
    }
    if (dataVer < appVersionLevel) return true;
    synchronized (dbHelper) {
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      if (db == null) return true;
      Cursor b2cCursor = db.query("table_b2c", null, null, null, null, null, null);
      Cursor taobaoCursor = db.query("table_TAOBAO", null, null, null, null, null, null);
      Cursor tmallCursor = db.query("table_TMALL", null, null, null, null, null, null);
      // Only row counts matter here, so every column is fetched and thrown away.
      boolean stale = (b2cCursor.getCount() == 0 || taobaoCursor.getCount() == 0 || tmallCursor.getCount() == 0);
      tmallCursor.close();
      taobaoCursor.close();
      b2cCursor.close();
      db.close();
      return stale;
    }
  }

  /**
   * Writing appVersionLevel as DataVersion is what lets isDataStale pass its version check
   * afterwards. commit() writes synchronously, inside the prefs lock.
   */
  private void saveSettings() {
    synchronized (prefs) {
      SharedPreferences.Editor prefEditor = prefs.edit();
      prefEditor.putInt("DataVersion", appVersionLevel);
      prefEditor.putInt("LastFavorIndex", lastFavorIndex);
      prefEditor.putString("tbSessionKey", sessionKey);
      prefEditor.putString("tbRefreshToken", keywordB);
      prefEditor.putString("tbNick", keywordC);
      prefEditor.putString("tbMobileToken", keywordD);
      prefEditor.putBoolean("UseMobile", enabled);
      prefEditor.commit();
    }
  }

  /**
   * Returns false when the database or any cursor is unavailable, and pendingMap is then left
   * untouched. Precondition: pendingMap and prefs are already assigned, since synchronizing on
   * null throws NullPointerException.
   */
  private boolean loadShops() {
    List<ShopEntry> b2cList = new ArrayList<ShopEntry>(), taobaoList = new ArrayList<ShopEntry>();
    List<ShopEntry> tmallList = new ArrayList<ShopEntry>(), favorList = new ArrayList<ShopEntry>();

    synchronized (dbHelper) {
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      if (db == null) return false;
      Cursor b2cCursor = db.query("table_b2c", null, null, null, null, null, "sortindex ASC");
      Cursor taobaoCursor = db.query("table_TAOBAO", null, null, null, null, null, "sortindex ASC");
      Cursor tmallCursor = db.query("table_TMALL", null, null, null, null, null, "sortindex ASC");
      Cursor favorCursor = db.query("table_FAVOR", null, null, null, null, null, "sortindex ASC");
      if (b2cCursor != null && taobaoCursor != null && tmallCursor != null && favorCursor != null) {
        if (b2cCursor.getCount() > 0) {
          b2cCursor.moveToFirst();
          while (!b2cCursor.isAfterLast()) {
            ShopEntry shopItem = new ShopEntry(this, b2cCursor.getInt(b2cCursor.getColumnIndex("shopid")), b2cCursor.getInt(b2cCursor.getColumnIndex("sortindex")),
                b2cCursor.getString(b2cCursor.getColumnIndex("name")), b2cCursor.getString(b2cCursor.getColumnIndex("url")), b2cCursor.getString(b2cCursor.getColumnIndex("murl")),
                b2cCursor.getString(b2cCursor.getColumnIndex("type")), b2cCursor.getString(b2cCursor.getColumnIndex("desc")), b2cCursor.getInt(b2cCursor.getColumnIndex("favor")) == 1);
            // A row is kept only if url or murl is longer than 4 characters. A 4-character url
            // counts as absent and a 5-character one is kept.
            if ((shopItem.url != null && shopItem.url.length() > 4) || (shopItem.murl != null && shopItem.murl.length() > 4)) b2cList.add(shopItem);
            b2cCursor.moveToNext();
          }
        }
        if (taobaoCursor.getCount() > 0) {
          taobaoCursor.moveToFirst();
          while (!taobaoCursor.isAfterLast()) {
            ShopEntry shopItem = new ShopEntry(this, taobaoCursor.getInt(taobaoCursor.getColumnIndex("shopid")), taobaoCursor.getInt(taobaoCursor.getColumnIndex("sortindex")),
                taobaoCursor.getString(taobaoCursor.getColumnIndex("name")), taobaoCursor.getString(taobaoCursor.getColumnIndex("url")), taobaoCursor.getString(taobaoCursor.getColumnIndex("murl")),
                taobaoCursor.getString(taobaoCursor.getColumnIndex("type")), taobaoCursor.getString(taobaoCursor.getColumnIndex("desc")), taobaoCursor.getInt(taobaoCursor.getColumnIndex("favor")) == 1,
                taobaoCursor.getInt(taobaoCursor.getColumnIndex("sid")), taobaoCursor.getString(taobaoCursor.getColumnIndex("iscore")), taobaoCursor.getString(taobaoCursor.getColumnIndex("sscore")),
                taobaoCursor.getString(taobaoCursor.getColumnIndex("dscore")), taobaoCursor.getString(taobaoCursor.getColumnIndex("seller_nick")), taobaoCursor.getString(taobaoCursor.getColumnIndex("seller_credit")));
            if ((shopItem.url != null && shopItem.url.length() > 4) || (shopItem.murl != null && shopItem.murl.length() > 4)) taobaoList.add(shopItem);
            taobaoCursor.moveToNext();
          }
        }
        if (tmallCursor.getCount() > 0) {
          tmallCursor.moveToFirst();
          while (!tmallCursor.isAfterLast()) {
            ShopEntry shopItem = new ShopEntry(this, tmallCursor.getInt(tmallCursor.getColumnIndex("shopid")), tmallCursor.getInt(tmallCursor.getColumnIndex("sortindex")),
                tmallCursor.getString(tmallCursor.getColumnIndex("name")), tmallCursor.getString(tmallCursor.getColumnIndex("url")),
                tmallCursor.getString(tmallCursor.getColumnIndex("murl")), tmallCursor.getString(tmallCursor.getColumnIndex("type")), tmallCursor.getString(tmallCursor.getColumnIndex("desc")),
                tmallCursor.getInt(tmallCursor.getColumnIndex("favor")) == 1, tmallCursor.getInt(tmallCursor.getColumnIndex("sid")),
                tmallCursor.getString(tmallCursor.getColumnIndex("iscore")), tmallCursor.getString(tmallCursor.getColumnIndex("sscore")),
                tmallCursor.getString(tmallCursor.getColumnIndex("dscore")), tmallCursor.getString(tmallCursor.getColumnIndex("seller_nick")), tmallCursor.getString(tmallCursor.getColumnIndex("seller_credit")));
            if ((shopItem.url != null && shopItem.url.length() > 4) || (shopItem.murl != null && shopItem.murl.length() > 4)) tmallList.add(shopItem);
            tmallCursor.moveToNext();
          }
        }
        if (favorCursor.getCount() > 0) {
          favorCursor.moveToFirst();
          // Favorites get their sortIndex renumbered from 1 in query order, counting kept rows
          // only. With 3 kept rows, favorSeq ends at 4. If the table is empty, favorSeq keeps its
          // earlier value.
          favorSeq = 1;
          while (!favorCursor.isAfterLast()) {
            ShopEntry shopItem = new ShopEntry(this, favorCursor.getInt(favorCursor.getColumnIndex("shopid")), favorSeq, favorCursor.getString(favorCursor.getColumnIndex("name")),
                favorCursor.getString(favorCursor.getColumnIndex("url")), favorCursor.getString(favorCursor.getColumnIndex("murl")), favorCursor.getString(favorCursor.getColumnIndex("type")),
                favorCursor.getString(favorCursor.getColumnIndex("desc")), favorCursor.getInt(favorCursor.getColumnIndex("sid")),
                favorCursor.getString(favorCursor.getColumnIndex("iscore")), favorCursor.getString(favorCursor.getColumnIndex("sscore")),
                favorCursor.getString(favorCursor.getColumnIndex("dscore")), favorCursor.getString(favorCursor.getColumnIndex("seller_nick")), favorCursor.getString(favorCursor.getColumnIndex("seller_credit")),
                favorCursor.getInt(favorCursor.getColumnIndex("istmall")) == 1);
            if ((shopItem.url != null && shopItem.url.length() > 4) || (shopItem.murl != null && shopItem.murl.length() > 4)) {
              favorList.add(shopItem);
              favorSeq++;
            }
            favorCursor.moveToNext();
          }
        }
        favorCursor.close();
        tmallCursor.close();
        taobaoCursor.close();
        b2cCursor.close();
        db.close();
      } else return false;
    }
    HashMap inputMap = new HashMap();
    inputMap.put("b2c", b2cList);
    inputMap.put("taobao", taobaoList);
    inputMap.put("tmall", tmallList);
    inputMap.put("favor", favorList);
    // The whole map is replaced under one lock, so readers see either the old lists or the new
    // ones, never a mix.
    synchronized (pendingMap) {
      pendingMap.clear();
      pendingMap.putAll(inputMap);
    }
    synchronized (prefs) {
      // If no DataVersion is stored, the current appVersionLevel is kept. UseMobile defaults to
      // true.
      appVersionLevel = prefs.getInt("DataVersion", appVersionLevel);
      lastFavorIndex = prefs.getInt("LastFavorIndex", 0);
      sessionKey = prefs.getString("tbSessionKey", "");
      keywordB = prefs.getString("tbRefreshToken", "");
      keywordC = prefs.getString("tbNick", "");
      keywordD = prefs.getString("tbMobileToken", "");
      enabled = prefs.getBoolean("UseMobile", true);
      return true;
    }
  }

  /**
   * All four keys must be in pendingMap, because copying a missing list throws
   * NullPointerException before any write. The lists are copied so the database work runs without
   * holding the pendingMap lock.
   */
  private boolean saveShops() {
    List<ShopEntry> b2cList = null, taobaoList = null, tmallList = null, favorList = null;
    synchronized (pendingMap) {
      b2cList = new ArrayList<ShopEntry>((List<ShopEntry>) pendingMap.get("b2c"));
      taobaoList = new ArrayList<ShopEntry>((List<ShopEntry>) pendingMap.get("taobao"));
      tmallList = new ArrayList<ShopEntry>((List<ShopEntry>) pendingMap.get("tmall"));
      favorList = new ArrayList<ShopEntry>((List<ShopEntry>) pendingMap.get("favor"));
    }
    synchronized (dbHelper) {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      if (db == null) return false;
      boolean saved;
      db.beginTransaction();
      try {
        for (ShopEntry shopItem : b2cList) {
          ContentValues values = new ContentValues();
          values.put("shopid", shopItem.shopId);
          values.put("sortindex", shopItem.sortIndex);
          values.put("name", shopItem.name);
          values.put("url", shopItem.url);
          values.put("murl", shopItem.murl);
          values.put("type", shopItem.type);
          values.put("desc", shopItem.desc);
          values.put("favor", shopItem.favor);
          // This is an upsert on shopid: update the row, and insert only when no row matched. Rows
          // whose ids are absent from the lists are never deleted.
          int retCode = db.update("table_b2c", values, "shopid=?", new String[] {String.valueOf(shopItem.shopId)});
          if (retCode == 0) db.insert("table_b2c", null, values);
        }
        for (ShopEntry shopItem : taobaoList) {
          ContentValues values = new ContentValues();
          values.put("shopid", shopItem.shopId);
          values.put("sortindex", shopItem.sortIndex);
          values.put("name", shopItem.name);
          values.put("url", shopItem.url);
          values.put("murl", shopItem.murl);
          values.put("type", shopItem.type);
          values.put("desc", shopItem.desc);
          values.put("favor", shopItem.favor);
          values.put("sid", shopItem.sid);
          values.put("iscore", shopItem.iscore);
          values.put("sscore", shopItem.sscore);
          values.put("dscore", shopItem.dscore);
          values.put("seller_nick", shopItem.sellerNick);
          values.put("seller_credit", shopItem.sellerCredit);
          int retCode = db.update("table_TAOBAO", values, "shopid=?", new String[] {String.valueOf(shopItem.shopId)});
          if (retCode == 0) db.insert("table_TAOBAO", null, values);
        }
        for (ShopEntry shopItem : tmallList) {
          ContentValues values = new ContentValues();
          values.put("shopid", shopItem.shopId);
          values.put("sortindex", shopItem.sortIndex);
          values.put("name", shopItem.name);
          values.put("url", shopItem.url);
          values.put("murl", shopItem.murl);
          values.put("type", shopItem.type);
          values.put("desc", shopItem.desc);
          values.put("favor", shopItem.favor);
          values.put("sid", shopItem.sid);
          values.put("iscore", shopItem.iscore);
          values.put("sscore", shopItem.sscore);
          values.put("dscore", shopItem.dscore);
          values.put("seller_nick", shopItem.sellerNick);
          values.put("seller_credit", shopItem.sellerCredit);
          int retCode = db.update("table_TMALL", values, "shopid=?", new String[] {String.valueOf(shopItem.shopId)});
          if (retCode == 0) db.insert("table_TMALL", null, values);
        }
        for (ShopEntry shopItem : favorList) {
          ContentValues values = new ContentValues();
          values.put("shopid", shopItem.shopId);
          values.put("sortindex", shopItem.sortIndex);
          values.put("name", shopItem.name);
          values.put("url", shopItem.url);
          values.put("murl", shopItem.murl);
          values.put("type", shopItem.type);
          values.put("desc", shopItem.desc);
          values.put("favor", shopItem.favor);
          values.put("sid", shopItem.sid);
          values.put("iscore", shopItem.iscore);
          values.put("sscore", shopItem.sscore);
          values.put("dscore", shopItem.dscore);
          values.put("seller_nick", shopItem.sellerNick);
          values.put("seller_credit", shopItem.sellerCredit);
          values.put("istmall", shopItem.istmall);
          int retCode = db.update("table_FAVOR", values, "shopid=?", new String[] {String.valueOf(shopItem.shopId)});
          if (retCode == 0) db.insert("table_FAVOR", null, values);
        }
        db.setTransactionSuccessful();
        // Settings, including DataVersion, are written only after every upsert ran without an
        // exception.
        saveSettings();
        saved = true;
      } catch (Exception e) {
        e.printStackTrace();
        saved = false;
      }
      db.endTransaction();
      db.close();
      return saved;
    }
  }

  private String sessionKey = "";

  private String keywordB = "";

  private String keywordC = "";

  private String keywordD = "";

  /**
   * sdCardRoot must stay declared above appDir. Field initializers run in order, so the other
   * order would build appDir from null. Changing sdCardRoot later does not update appDir.
   */
  private String sdCardRoot = "/sdcard";

  public String appDir = sdCardRoot + "/ShopSites/";

  private int firstBuildDate = 20131208;

  SharedPreferences prefs;

  int appVersionLevel = 20130412;

  private int lastFavorIndex = 0;

  private int favorSeq = 1;

  boolean enabled = true;

  private Dialog alertDialog = null;

  HashMap pendingMap = null;

  public boolean keysLoaded = false;

  private int screenWidth = 480;

  /**
   * Decoded once and cached. An inSampleSize of 4 gives 1/4 of the width and height, which is 1/16
   * of the pixels.
   */
  public final Bitmap getFavorBitmap() {
    if (bgBitmap == null) {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inJustDecodeBounds = false;
      opt.inSampleSize = 4;
      bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.favor, opt);
    }
    return bgBitmap;
  }

  private Bitmap bgBitmap = null;

  /**
   * Returns the click URL, which may be null or empty. The item is saved only when the lookup
   * returns one. The URL file is written only when the URL is non-empty.
   */
  public final String fetchItemText(final long itemid) {
    TopApiClientWrapper client = new TopApiClientWrapper("12478886");
    String commUrl = ApiParser.getClickUrl(client, itemid, "shopsites");
    boolean shared = (commUrl != null && commUrl.length() != 0);
    JSONObject item = client.getItemById(itemid);
    if (item != null) saveItem(ApiParser.parseItem(item), appDir + "recent/img" + itemid, commUrl, shared, System.currentTimeMillis());
    if (shared) {
      File outFile = new File(appDir + "item" + String.valueOf(itemid) + ".txt");
      FileOutputStream out = null;
      try {
        out = new FileOutputStream(outFile);
        // getBytes() uses the platform default charset.
        out.write(commUrl.getBytes());
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Closing happens separately, so the stream is closed even when the write failed.
      if (out != null) try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return commUrl;
  }

  /**
   * Returns a shallow copy: adding or removing entries leaves pendingMap unchanged, but the
   * ShopEntry objects are shared. An unknown type throws NullPointerException.
   */
  public final List<ShopEntry> getShopList(String type) {
    synchronized (pendingMap) {
      return new ArrayList<ShopEntry>((List<ShopEntry>) pendingMap.get(type));
    }
  }

  /**
   * The dialog cannot be cancelled by the user, so code must dismiss it. Each call overwrites the
   * previous reference.
   */
  public final void showWaitDialog(Context viewContext) {
    alertDialog = new Dialog(viewContext, R.style.dialog);
    alertDialog.setContentView(R.layout.waitdialog);
    alertDialog.setCancelable(false);
    alertDialog.setTitle(null);
    alertDialog.show();
  }

  public final void setThumbSize(ImageView imageView) {
    // Only screens at least 600 wide get 200x200 thumbnails. The default screenWidth of 480 leaves
    // the layout as it is.
    if (screenWidth >= 600) imageView.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
  }

  public SharedHelper sharedHelper = SharedHelper.getInstance();

  private ValueChecker listener = null;

  public boolean connected = false;

  /**
   * Uses the same lock as checkValue, so a value is forwarded either to the old listener or to the
   * new one. A listener set while already connected is told isVisible(true) at once.
   */
  public final void setListener(ValueChecker act) {
    synchronized (sharedHelper) {
      listener = act;
    }
    if (act != null && connected) act.isVisible(true);
  }

  public final void replaceShops(HashMap shopMap) {
    synchronized (pendingMap) {
      pendingMap.clear();
      pendingMap.putAll(shopMap);
    }
    saveShops();
  }

  @Override
  public final boolean checkValue(int value) {
    synchronized (sharedHelper) {
      if (listener != null) listener.checkValue(value);
    }
    return true;
  }

  /**
   * Menu ids match addMenuItems: 1 share, 3 exit, 9 rate, 10 upgrade. Ids 2 and 5 to 8 are
   * consumed with no action. Any other id returns false so the caller can handle it.
   */
  public final boolean handleMenuAction(Context act, int menuId) {
    switch (menuId) {
    case 1:
      recordSimpleEvent(act, "share");
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
      intent.putExtra(Intent.EXTRA_TEXT, act.getText(R.string.sharetext));
      act.startActivity(Intent.createChooser(intent, "选择分享方式"));
      break;
    case 3:
      exitApp(act);
      break;
    case 4:
      LayoutInflater factory = LayoutInflater.from(act);
      View textView = factory.inflate(R.layout.help, null);
      new AlertDialog.Builder(act).setIcon(R.drawable.icon48).setTitle("购物街").setView(textView).setPositiveButton("确定", null).show();
      recordSimpleEvent(act, "help");
      break;
    case 9:
      appConfig.showRateDialog(act);
      recordSimpleEvent(act, "review");
      break;
    case 10:
      recordSimpleEvent(act, "Inst@Menu");
      String newapk = prefs.getString("newappfile", "filenotexists");
      // The installer opens only when the stored file passes the MD5 check against "newappmd5" and
      // still exists.
      if (checkFileMd5(newapk, prefs.getString("newappmd5", null))) {
        File apkFile = new File(newapk);
        if (apkFile.exists()) {
          Intent viewIntent = new Intent(Intent.ACTION_VIEW);
          viewIntent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
          act.startActivity(viewIntent);
        }
      }
      break;
    case 2:
    case 5:
    case 6:
    case 7:
    case 8:
      break;
    default:
      return false;
    }
    return true;
  }

  public final boolean addMenuItems(Menu menu) {
    menu.add(0, 1, 0, "分享").setIcon(android.R.drawable.ic_menu_share);
    menu.add(0, 3, 0, "退出").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    if (appConfig != null && appConfig.canRate()) menu.add(0, 9, 0, "评分").setIcon(android.R.drawable.ic_menu_edit);
    int newVer = prefs.getInt("newappver", 0);
    String newFile = prefs.getString("newappfile", "filenotexists");
    File apkFile = new File(newFile);
    // Upgrade is offered only when the stored newappver is above firstBuildDate and the file
    // exists. The default name "filenotexists" keeps it hidden when nothing was downloaded.
    if (newVer > firstBuildDate && apkFile.exists()) menu.add(0, 10, 0, "升级").setIcon(android.R.drawable.ic_menu_more);
    return true;
  }

  public final boolean saveCoupon(ShopItemInfo item) {
    int valid;
    try {
      // Packs the three parts as year*10000 + month*100 + day. Year Y, month 3 and day 5 give
      // Y*10000 + 305. Any part missing or non-numeric falls back below.
      valid = Integer.parseInt(Utils.matchFirst(item.validDate, "^(.+?)年")) * 10000 + Integer.parseInt(Utils.matchFirst(item.validDate, "年(.+?)月")) * 100 + Integer.parseInt(Utils.matchFirst(item.validDate, "月(.+?)日"));
    } catch (Exception e) {
      // unparsable date: valid for two more years
      valid = Utils.toDateCode(System.currentTimeMillis()) + 20000;
    }
    synchronized (dbHelper) {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      if (db == null) return false;
      boolean saved;
      db.beginTransaction();
      try {
        ContentValues row = new ContentValues();
        row.put("score1", item.score1);
        row.put("score2", item.score2);
        row.put("desc", item.desc);
        row.put("validdate", item.validDate);
        row.put("shoptitle", item.shopTitle);
        row.put("sellerid", item.sellerId);
        row.put("activityid", item.activityId);
        row.put("sellernick", item.sellerNick);
        row.put("shoptype", item.shopType);
        row.put("shopurl", Utils.encodeHexCustom(item.shopUrl));
        row.put("validday", valid);
        // This is an upsert keyed on activityid, so saving the same coupon again overwrites its
        // row.
        int retCode = db.update("table_yhq", row, "activityid=?", new String[] {String.valueOf(item.activityId)});
        if (retCode == 0) db.insert("table_yhq", null, row);
        db.setTransactionSuccessful();
        saved = true;
      } catch (Exception e) {
        e.printStackTrace();
        saved = false;
      }
      db.endTransaction();
      db.close();
      return saved;
    }
  }

  /**
   * Clears favor on the first matching entry in the owning list, then removes the first match from
   * the favorites list and deletes its stored row. It always returns true, found or not.
   */
  public final boolean removeShop(ShopEntry shop) {
    synchronized (pendingMap) {
      // the high 16 bits of the shop id tell which list the shop belongs to
      switch (shop.shopId & 0xffff0000) {
      // For example, shopId 0x20005 masks to 0x20000 and selects the taobao list. Ids with other
      // high bits skip straight to the favorites step.
      case 0x10000: {
        List<ShopEntry> shopList = (List<ShopEntry>) pendingMap.get("b2c");
        if (shopList != null) try {
          for (int i = 0, size = shopList.size(); i < size; i++) {
            ShopEntry s = shopList.get(i);
            if (s.shopId == shop.shopId) {
              s.favor = false;
              saveShop(s);
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }
      case 0x20000: {
        List<ShopEntry> shopList = (List<ShopEntry>) pendingMap.get("taobao");
        if (shopList != null) try {
          for (int i = 0, size = shopList.size(); i < size; i++) {
            ShopEntry s = shopList.get(i);
            if (s.shopId == shop.shopId) {
              s.favor = false;
              saveShop(s);
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }
      case 0x30000: {
        List<ShopEntry> shopList = (List<ShopEntry>) pendingMap.get("tmall");
        if (shopList != null) try {
          for (int i = 0, size = shopList.size(); i < size; i++) {
            ShopEntry s = shopList.get(i);
            if (s.shopId == shop.shopId) {
              s.favor = false;
              saveShop(s);
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }
      }
      // The favorites list must exist here, because it has no null check. The loop can cache size
      // because it returns right after removing.
      List<ShopEntry> shopList = (List<ShopEntry>) pendingMap.get("favor");
      for (int i = 0, size = shopList.size(); i < size; i++) {
        ShopEntry s = shopList.get(i);
        if (s.shopId == shop.shopId) {
          try {
            shopList.remove(i);
            deleteFavor(shop);
            return true;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return true;
  }
}
