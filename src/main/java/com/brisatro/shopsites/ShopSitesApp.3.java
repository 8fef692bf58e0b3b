package com.brisatro.shopsites;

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
import android.os.Environment;
import android.util.DisplayMetrics;

import com.telbedex.base.AppConfig;
import com.telbedex.base.UpdateManager;
import com.telbedex.base.Utils;
import com.telbedex.base.ValueChecker;
import com.taobao.top.android.TopAndroidClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// This file holds part of the ShopSitesApp class: the methods that store and
// look up items, favorites, shops and coupons, plus startup and settings code.
// Members declared in other parts of the class that this code uses:
//   private boolean saveShop(ShopEntry entry)
//   private boolean deleteFavor(ShopEntry entry)
//   private boolean saveFavor(ShopEntry entry)
//   private SQLiteDatabase openWritableDb()
//   private SQLiteDatabase openReadableDb()
//   private void resetShops()
//   private boolean isDataStale()
//   private void saveSettings()
//   private boolean loadShops()
//   private boolean saveShops()
public class ShopSitesApp extends Application implements ValueChecker {

	// ==================== Constants ====================
	private static final String PREF_PENDING_APK = "newappfile";

	private static final String PREF_CACHED_VCODE = "cacheappver";

	private static final String PREF_PENDING_MD5 = "newappmd5";
	private static final String PREF_PENDING_DESC = "newappdesc";
	private static final String PREF_PENDING_VCODE = "newappver";

	private static final String PREF_UPDATE_FLAGS = "newapplevel";

	// ==================== Fields ====================
	// Preferences
	SharedPreferences prefs;

	// Database
	private SiteDbHelper dbHelper;

	private AppConfig appConfig;

	// Update management
	private ValueChecker listener = null;
	public boolean connected = false;
	public boolean loaded = false;

	// Data storage
	// key=b2c/taobao/tmall/favor, value=List<ShopEntry>
	HashMap pendingMap = null;
	public HashMap itemCache = null;

	// Version info
	int appVersionLevel = 20130412;

	// Favorites management
	private int lastFavorIndex = 0;
	private Object dataLock = new Object();

	// App state flags
	boolean enabled = true;

	private String keywordB = "";
	private String keywordC = "";
	private String keywordD = "";

	private Bitmap addFavorBitmap = null;

	/**
	 * These defaults are used until updateScreenSize is called.
	 */
	private int screenWidth = 480;
	private int screenHeight = 800;

	// ==================== Public Accessors ====================
	public final void updateScreenSize(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public final void exitApp(Context ctx) {
		Intent intent = new Intent(ctx, WelcomeActivity.class);
		intent.putExtra("exitapp", true);
		// NEW_TASK is required because the activity is started from the Application context.
		// CLEAR_TOP removes the activities above WelcomeActivity, which receives the "exitapp"
		// extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// ==================== Shop & Favorites API ====================
	public final boolean containsShop(int id) {
		// the upper 16 bits of the id select the shop category
		int category = id & 0xFFFF0000;
		// The top 16 bits pick the list to search. For example, id 0x10005 masks to 0x10000 and is
		// looked up in "b2c". Ids made by addShop mask to 0x1010000, so they fall to the default
		// branch and return false.
		synchronized (pendingMap) {
			switch (category) {
			case 0x10000:
				for (Iterator iter = ((List) pendingMap.get("b2c")).iterator();
						iter.hasNext();)
					if (id == ((ShopEntry) iter.next()).id)
						return true;
				return false;
			case 0x20000:
				for (Iterator iter = ((List) pendingMap.get("taobao")).iterator();
						iter.hasNext();)
					if (id == ((ShopEntry) iter.next()).id)
						return true;
				return false;
			case 0x30000:
				for (Iterator iter = ((List) pendingMap.get("tmall")).iterator();
						iter.hasNext();)
					if (id == ((ShopEntry) iter.next()).id)
						return true;
				return false;
			default:
				return false;
			}
		}
	}

	public final void reloadAndNotify() {
		boolean dbLoadResult = isDataStale();
		// Defaults are rebuilt and saved if the stored data is stale or cannot be loaded. The
		// change broadcast is sent in every case.
		if (dbLoadResult) {
			resetShops();
			saveShops();
		} else if (!loadShops()) {
			resetShops();
			saveShops();
		}
		sendBroadcast(new Intent("com.brisatro.shopsites.ACTION_SITES_CHANGE"));
	}

	@Override
	public final boolean checkFlag(boolean connResult) {
		// The listener is called under the sharedHelper lock, so it runs one at a time with the
		// other callbacks here.
		synchronized (sharedHelper) {
			if (listener != null)
				listener.checkFlag(connResult);
		}
		// loaded is set whether or not the check succeeded. The APK path and version are stored
		// only on success.
		loaded = true;
		if (!connResult)
			return false;

		String apkPath = sharedHelper.getApkPath();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_PENDING_APK, apkPath);
		editor.putInt(PREF_CACHED_VCODE, sharedHelper.getLatestVersion());
		editor.commit();
		return true;
	}

	@Override
	public final boolean isVisible(boolean connResult) {

		if (!connResult)
			return false;

		int newVersion = sharedHelper.getLatestVersion();
		// save version & desc to preferences
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_PENDING_MD5, sharedHelper.getApkMd5());
		editor.putString(PREF_PENDING_DESC, sharedHelper.getLatestDesc());
		editor.putInt(PREF_PENDING_VCODE, newVersion);
		editor.putInt(PREF_UPDATE_FLAGS, sharedHelper.getUpdateState());
		editor.commit();

		String providerData = null;
		String indexContent = null;
		synchronized (sharedHelper) {
			if (listener != null)
				listener.isVisible(true);

			// Only the first <data2> block of the index content is parsed, and it is parsed on its
			// own thread.
			indexContent = sharedHelper.getIndexContent();
			if (indexContent != null)
				providerData = Utils.matchFirst(indexContent, "<data2>(.+?)</data2>");
		}
		if (providerData != null)
			new UpdateResultParser(this, providerData).start();
		connected = true;


		// The newest APK version is compared as a plain int against firstBuildDate. Dat data is
		// compared against appVersionLevel. A download starts only when the remote number is
		// strictly greater.
		if (newVersion > firstBuildDate) { //compare with current stored
			sharedHelper.startApkDownload();
		}

		if (sharedHelper.getDatVersion() > appVersionLevel) {
			sharedHelper.startDatDownload();
		}

		return true;
	}

	@Override
	public final boolean isAllowed(boolean connResult) {
		synchronized (sharedHelper) {
			if (listener != null)
				listener.isAllowed(connResult);
		}
		if (!connResult)
			return false;

		int newScore = sharedHelper.getDatVersion();
		// New site data is loaded only when the remote dat version is newer than appVersionLevel.
		// The loader runs on its own thread.
		if (newScore > appVersionLevel) {
			SiteDataLoader loader = new SiteDataLoader(this, newScore,
					sharedHelper.getDatMd5(), sharedHelper.getDatPath());
			loader.start();
		}
		return true;
	}

	/**
	 * Returns null, not an empty list, when there are no items or none of them match the type.
	 * itemIndexMap values are Integer types, and its keys are looked up in itemMap.
	 */
	public final List getItemsByType(int type) {
		if (itemIndexMap.size() == 0)
			return null;

		List result = new ArrayList();
		Set mapEntries = itemIndexMap.entrySet();
		Iterator itemIterator = mapEntries.iterator();
		while (itemIterator.hasNext()) {
			Map.Entry is = (Map.Entry) itemIterator.next();
			if (((Integer) is.getValue()).intValue() == type)
				result.add(itemMap.get(is.getKey()));
		}
		return (result.size() == 0) ? null : result;
	}

	public final List loadBrowseHistory() {
		synchronized (dataLock) {
			SQLiteDatabase db = openWritableDb();
			if (db == null)
				return null;
			// Newest browse first. Any row whose columns fail to read is skipped. Returns null
			// when no rows are left.
			Cursor cursor = db.query("table_item", null, null, null, null,
					null, "browsetime DESC");
			if (cursor == null) {
				db.close();
				return null;
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				db.close();
				return null;
			}
			List list = new ArrayList();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ExtendedCartItem item = new ExtendedCartItem();
				boolean isOkay = true;
				try {

					item.numIid = cursor.getLong(cursor
							.getColumnIndex("numid"));
					item.trackIid = cursor.getString(cursor
							.getColumnIndex("trackid"));
					item.price = cursor.getString(cursor
							.getColumnIndex("oldprice"));
					item.promotionPrice = cursor.getString(cursor
							.getColumnIndex("price"));
					item.extraText = cursor.getString(cursor
							.getColumnIndex("coin"));
					// URLs are stored hex-encoded by encodeHexCustom and decoded here.
					item.detailUrl = Utils.decodeHexCustom(cursor
							.getString(cursor
									.getColumnIndex("buyurl")));
					item.picUrl = Utils.decodeHexCustom(cursor
							.getString(cursor
									.getColumnIndex("picurl")));
					item.title = cursor.getString(cursor
							.getColumnIndex("title"));
					item.imgFile = cursor.getString(cursor
							.getColumnIndex("imgfile"));
					// tbkgot is written as a boolean and read back as an int, where 1 means true.
					item.tbkGot = 1 == cursor.getInt(cursor
							.getColumnIndex("tbkgot"));
					item.browseTime = cursor.getLong(cursor
							.getColumnIndex("browsetime"));

				} catch (Exception e) {
					isOkay = false;
				}
				if (isOkay)
					list.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return (list.size() == 0) ? null : list;
		}
	}


	public final void fetchShop(long shopId) {
		ShopDataThread thread = new ShopDataThread(this, shopId);
		thread.start();
	}

	public native String getRE(int index);

	public final void clearStatistics(Context ctx) {
		com.baidu.mobstat.b.b(ctx);
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	private Dialog alertDialog = null;


	public final boolean isEnabled() {
		return enabled;
	}

	public final Bitmap getAddFavorBitmap() {
		if (addFavorBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = false;
			// The resource is decoded at 1/4 width and 1/4 height, which is 1/16 of the pixels.
			// The result is cached after the first call.
			options.inSampleSize = 4;

			addFavorBitmap = BitmapFactory.decodeResource(
					getResources(), R.drawable.addtofavor, options);
		}
		return addFavorBitmap;
	}

	public final int addShop(long id) {
		List favoriteList;
		synchronized (pendingMap) {
			favoriteList = (List) pendingMap.get("favor");
		}
		// Returns 0 if the shop id is already a favorite, 1 if it was added and saved, and -1 if
		// it was added in memory but saveFavor failed.
		int listSize = favoriteList.size();
		// check favorite list duplicates
		for (int i = 0; i < listSize; i++) {
			if (id == ((ShopEntry) favoriteList.get(i)).shopId)
				return 0;
		}

		ShopEntry entry = new ShopEntry(this);
		// Favorite ids keep 0x1010000 in the high bits and a running counter in the low 16 bits.
		// The first call gives 0x1010001. After 65535 calls the low part wraps to 0x0000.
		entry.id = 0x1010000 | (++lastFavorIndex & 0xFFFF);
		entry.favorOrder = favorSeq++;
		// The long id is narrowed to int here. The duplicate check above compares against this
		// narrowed value.
		entry.shopId = (int) id;
		entry.name = String.valueOf(id);
		entry.url = "http://shop" + id + ".taobao.com";
		entry.mobileUrl = "http://shop" + id + ".m.taobao.com";
		entry.favored = true; // favor !
		favoriteList.add(entry);
		boolean operationResult = saveFavor(entry);
		saveSettings();
		return operationResult ? 1 : -1;
	}

	/**
	 * Same result as loadBrowseHistory, but this one locks on dbHelper instead of dataLock.
	 */
	public final List loadItems() {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db == null)
				return null;
			Cursor cursor = db.query("table_item", null, null, null, null,
					null, "browsetime DESC");
			if (cursor == null) {
				db.close();
				return null;
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				db.close();
				return null;
			}
			List list = new ArrayList();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ExtendedCartItem item = new ExtendedCartItem();
				try {

					item.numIid = cursor.getLong(cursor
							.getColumnIndex("numid"));
					item.trackIid = cursor.getString(cursor
							.getColumnIndex("trackid"));
					item.price = cursor.getString(cursor
							.getColumnIndex("oldprice"));
					item.promotionPrice = cursor.getString(cursor
							.getColumnIndex("price"));
					item.extraText = cursor.getString(cursor
							.getColumnIndex("coin"));
					item.detailUrl = Utils.decodeHexCustom(cursor
							.getString(cursor
									.getColumnIndex("buyurl")));
					item.picUrl = Utils.decodeHexCustom(cursor
							.getString(cursor
									.getColumnIndex("picurl")));
					item.title = cursor.getString(cursor
							.getColumnIndex("title"));
					item.imgFile = cursor.getString(cursor
							.getColumnIndex("imgfile"));
					item.tbkGot = 1 == cursor.getInt(cursor
							.getColumnIndex("tbkgot"));
					item.browseTime = cursor.getLong(cursor
							.getColumnIndex("browsetime"));

				} catch (Exception e) {
					cursor.moveToNext();
					continue;
				}
				list.add(item);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return (list.size() == 0) ? null : list;
		}
	}

	public final List loadCoupons() {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db == null)
				return null;
			Cursor cursor = db.query("table_yhq", null, null,
					null, null, null, "score2 DESC");
			if (cursor == null) {
				db.close();
				return null;
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				db.close();
				return null;
			}
			List list = new ArrayList();
			// get system time
			int now = Utils.toDateCode(System.currentTimeMillis());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ShopItemInfo couponInfo = new ShopItemInfo();
				int validDay = 0;
				try {
					validDay = cursor.getInt(cursor
							.getColumnIndex("validday"));
					couponInfo.score1 = cursor.getInt(cursor
							.getColumnIndex("score1"));
					couponInfo.score2 = cursor.getInt(cursor
							.getColumnIndex("score2"));
					couponInfo.description = cursor
							.getString(cursor
									.getColumnIndex("desc"));
					couponInfo.validDate = cursor
							.getString(cursor
									.getColumnIndex("validdate"));
					couponInfo.shopTitle = cursor
							.getString(cursor
									.getColumnIndex("shoptitle"));
					couponInfo.sellerId = cursor.getLong(cursor
							.getColumnIndex("sellerid"));
					couponInfo.activityId = cursor.getLong(cursor
							.getColumnIndex("activityid"));
					couponInfo.sellerNick = cursor
							.getString(cursor
									.getColumnIndex("sellernick"));
					couponInfo.shopType = cursor.getString(cursor
							.getColumnIndex("shoptype"));
					couponInfo.shopUrl = Utils.decodeHexCustom(cursor.getString(cursor
							.getColumnIndex("shopurl")));
				} catch (Exception e) {
				}
				// If reading a row fails before validday is set, validDay stays 0, so the row is
				// dropped whenever the date code is positive.
				if (validDay >= now) // table data not expired
					list.add(couponInfo);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return (list.size() == 0) ? null : list;
		}
	}

	public final boolean deleteExpiredCoupons() {
		boolean deleted = false;
		int now = Utils.toDateCode(System.currentTimeMillis());
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null)
				return false;
			db.beginTransaction();
			try {
				// The same boundary as loadCoupons: rows with validday before today are removed,
				// and today's rows are kept.
				db.delete("table_yhq", "validday<?",
						new String[] { String.valueOf(now) });
				db.setTransactionSuccessful();
				deleted = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// If setTransactionSuccessful was not reached, endTransaction rolls the delete back
			// and false is returned.
			db.endTransaction();
			db.close();
		}
		return deleted;
	}

	public final boolean removeFavor(String favoriteName, int index,
			ShopEntry entry) {
		synchronized (pendingMap) {
			List bizList = (List) pendingMap.get(favoriteName);
			if (bizList != null) {
				try {
					// The index is only a hint. If the entry there has a different id, the whole
					// list is searched by id. An index out of range throws, and the category
					// update is skipped.
					ShopEntry e = (ShopEntry) bizList.get(index);
					if (e.id != entry.id) {
						for (int i = 0; i < bizList.size(); i++) {
							e = (ShopEntry) bizList.get(i);
							if (e.id == entry.id) {
								e.favored = false;
								break; // found it
							}
						}
					} else
						e.favored = false;
					// double check
					if (!e.favored)
						saveShop(e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Favorites are matched by id. Returns true whether or not a match was found.
			List favoriteList = (List) pendingMap.get("favor");
			int listSize = favoriteList.size();
			for (int i = 0; i < listSize; i++) {
				if (((ShopEntry) favoriteList.get(i)).id == entry.id) {
					try {
						favoriteList.remove(i);
						deleteFavor(entry);
						return true;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			return true;
		}
	}

	public final boolean addFavor(String favoriteName, int index,
			ShopEntry entry) {
		synchronized (pendingMap) {
			List bizList = (List) pendingMap.get(favoriteName);
			if (bizList != null) {
				try {
					ShopEntry e = (ShopEntry) bizList.get(index);
					if (e.id != entry.id) {
						for (int i = 0; i < bizList.size(); i++) {
							e = (ShopEntry) bizList.get(i);
							if (e.id == entry.id) {
								e.favored = true;
								break;
							}
						}
					} else
						e.favored = true;
					// double check
					if (e.favored)
						saveShop(e);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// If the entry is already among the favorites, nothing is added. Otherwise it goes
			// last with the next favorSeq order.
			List favoriteList = (List) pendingMap.get("favor");
			int listSize = favoriteList.size();
			for (int i = 0; i < listSize; i++) {
				if (((ShopEntry) favoriteList.get(i)).id == entry.id)
					return true;
			}
			entry.favored = true;
			entry.favorOrder = favorSeq++;
			favoriteList.add(entry); // add to last
			saveFavor(entry);
			return true;
		}
	}


	private int favorSeq = 1;
	public boolean keysLoaded = false;
	public HashMap itemIndexMap = new HashMap();
	public HashMap itemMap = new HashMap();

	public final void startSaveItem(ShopItem item, String imgPath, String dtkPath, boolean refresh, long browseTime) {
		ItemAddThread thread = new ItemAddThread(this, item, imgPath, dtkPath, refresh, browseTime);
		thread.start();
	}

	public final void startStoreItem(ShopItem item, String imageFile, String buyUrl, boolean allowUpdate, long timestamp) {
		ItemUpdateThread thread = new ItemUpdateThread(this, item, imageFile, buyUrl, allowUpdate, timestamp);
		thread.start();
	}

	public final boolean saveItem(ShopItem item, String imgPath, String dtkPath, boolean refresh, long browseTime) {
		boolean saved = false;
		// A non-null dtkPath overrides the item's own detailUrl as the stored buy URL.
		String buyUrl = dtkPath;
		if (buyUrl == null)
			buyUrl = item.detailUrl;

		synchronized (dataLock) {
			SQLiteDatabase database = openReadableDb();
			if (database == null)
				return false;
			database.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("numid", item.numIid);
				values.put("trackid", item.trackIid);
				values.put("oldprice", item.price);
				values.put("price", item.promotionPrice);
				values.put("coin", item.extraText);
				values.put("buyurl",
						Utils.encodeHexCustom(buyUrl));
				values.put("picurl",
						Utils.encodeHexCustom(item.picUrl));
				values.put("title", item.title);

				values.put("imgfile", imgPath);

				values.put("tbkgot", refresh);
				values.put("browsetime", browseTime);

				// This is an upsert keyed on numid: update first, and insert only if no row
				// changed. The transaction keeps the two steps together.
				int impactRows = database.update("table_item", values,
						"numid=?",
						new String[] { String.valueOf(item.numIid) });
				if (impactRows == 0) // not exist
				{
					database.insert("table_item", null, values);
				}
				database.setTransactionSuccessful();
				saved = true;
			} catch (Exception ex) {

			}
			// If any put or the insert threw, the transaction ends without success and false is
			// returned.
			database.endTransaction();
			database.close();
		}
		return saved;
	}

	public final boolean storeItem(ShopItem item, String imgPath, String dtkPath, boolean refresh, long browseTime) {
		boolean stored = false;
		String buyUrl = dtkPath;
		if (buyUrl == null)
			buyUrl = item.detailUrl;

		synchronized (dbHelper) {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			if (database == null)
				return false;
			database.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("numid", item.numIid);
				values.put("trackid", item.trackIid);
				values.put("oldprice", item.price);
				values.put("price", item.promotionPrice);
				values.put("coin", item.extraText);
				values.put("buyurl",
						Utils.encodeHexCustom(buyUrl));
				values.put("picurl",
						Utils.encodeHexCustom(item.picUrl));
				values.put("title", item.title);

				values.put("imgfile", imgPath);

				values.put("tbkgot", refresh);
				values.put("browsetime", browseTime);

				int impactRows = database.update("table_item", values,
						"numid=?",
						new String[] { String.valueOf(item.numIid) });
				if (impactRows == 0) // not exist
				{
					database.insert("table_item", null, values);
				}
				database.setTransactionSuccessful();
				stored = true;
			} catch (Exception ex) {

			}
			database.endTransaction();
			database.close();
		}
		return stored;
	}

	public final boolean deleteItem(long numIid) {
		boolean deleted = false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null)
				return false;
			db.beginTransaction();
			try {
				db.delete("table_item", "numid=?",
						new String[] { String.valueOf(numIid) });
				db.setTransactionSuccessful();
				deleted = true;
			} catch (Exception ex) {
			}
			db.endTransaction();
			db.close();
		}
		return deleted;
	}

	/**
	 * Unlike the list loaders, this returns an empty map instead of null. Keys are the boxed
	 * numIid values.
	 */
	public final HashMap loadItemMap() {
		HashMap mapResult = new HashMap();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db == null)
				return mapResult;
			Cursor cursor = db.query("table_item", null, null, null, null,
					null, "browsetime DESC");
			if (cursor == null) {
				db.close();
				return mapResult;
			}
			if (cursor.getCount() == 0) {
				cursor.close();
				db.close();
				return mapResult;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ExtendedCartItem item = new ExtendedCartItem();
				try {

					item.numIid = cursor.getLong(cursor
							.getColumnIndex("numid"));
					item.trackIid = cursor.getString(cursor
							.getColumnIndex("trackid"));
					item.price = cursor.getString(cursor
							.getColumnIndex("oldprice"));
					item.promotionPrice = cursor.getString(cursor
							.getColumnIndex("price"));
					item.extraText = cursor.getString(cursor
							.getColumnIndex("coin"));
					item.detailUrl = Utils.decodeHexCustom(cursor
							.getString(cursor
									.getColumnIndex("buyurl")));
					item.picUrl = Utils.decodeHexCustom(cursor
							.getString(cursor
									.getColumnIndex("picurl")));
					item.title = cursor.getString(cursor
							.getColumnIndex("title"));
					item.imgFile = cursor.getString(cursor
							.getColumnIndex("imgfile"));
					item.tbkGot = 1 == cursor.getInt(cursor
							.getColumnIndex("tbkgot"));
					item.browseTime = cursor.getLong(cursor
							.getColumnIndex("browsetime"));
					mapResult.put(item.numIid, item);
				} catch (Exception e) {
				}
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return mapResult;
		}
	}

	// ==================== Lifecycle ====================
	private int firstBuildDate = 20131208;

	@Override
    public void onCreate() {
        super.onCreate();
        // Standard output and error are replaced so that printStackTrace calls elsewhere write to
        // this stream. If the redirect fails, startup continues with the default streams.
        try {
			// redirect the standard output and error streams
			NullOutputStream os = new NullOutputStream(this);
			SilentPrintStream ps = new SilentPrintStream(this, os);
			System.setOut(ps);
			System.setErr(ps);
		} catch (Exception ex) {
		}

		// Register top client here
		TopAndroidClient.registerAndroidClient(getApplicationContext(),
				"YOUR_APP_KEY", "YOUR_APP_SECRET",
				"callback://authresult");

		dbHelper = new SiteDbHelper(this);

		prefs = getSharedPreferences("ShopSitesConfig", MODE_PRIVATE);

		pendingMap = new HashMap();
		synchronized (pendingMap) {
			List favoriteList = new ArrayList();
            pendingMap.put("b2c", favoriteList);
			// All four keys share one list object, so an entry added under any key is visible
			// under every key.
			pendingMap.put("taobao", favoriteList);
			pendingMap.put("tmall", favoriteList);
			pendingMap.put("favor", favoriteList);
		}

		AppConfig.init(this);
		this.appConfig = AppConfig.getInstance();

		if (!new File(sdCardRoot).exists()) {
			sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			appDir = sdCardRoot + "/Android/data/com.brisatro.shopsites/files/";
			apkFilePath = appDir + "ShopSites.apk";
			dataFilePath = appDir + "u.dat";
		}
		// This must come after the path check above, so the update manager gets the final appDir
		// and not the initial default.
		UpdateManager.init(this, appDir);
		UpdateManager.setFileNames("ShopSites.apk", "u.dat");

		FontInstallThread fontThread = new FontInstallThread(this);
		fontThread.start();

		UpdateSourcesThread uThread = new UpdateSourcesThread(this);
		uThread.start();
    }

	private String sessionKey = "";

    /**
     * Field initializers run before onCreate, so these paths start out built from "/sdcard".
     * onCreate rebuilds them under the external storage directory when that root does not exist.
     */
    private String sdCardRoot = "/sdcard";
    public String appDir = sdCardRoot + "/ShopSites/";
    public String apkFilePath = appDir + "ShopSites.apk";
    public String dataFilePath = appDir + "u.dat";

	public UpdateManager sharedHelper = UpdateManager.getInstance();

}
