/*
 * Keeps the app's shared state and acts as the update listener. That state is the shop lists by
 * category, the favorites, browsed items, coupons, search results and update settings. onCreate
 * builds prefs, dbHelper and a placeholder pendingMap, fixes the storage paths and starts
 * background threads. reloadAndNotify later fills pendingMap from SQLite, or resets and saves it,
 * and then broadcasts a change. The high 16 bits of a shop id choose its category, and that choice
 * sends each entry to its list and table. Browsed items are kept through dbHelper or in a separate
 * RecentItem.db guarded by dataLock. Search results go to a private tbsearch.dat text file and are
 * read back from it.
 */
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
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import analytics.agent.EventAgent;

import com.taobao.top.android.TopAndroidClient;
import com.telbedex.base.AppConfig;
import com.telbedex.base.UpdateManager;
import com.telbedex.base.Utils;
import com.telbedex.base.UpdateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.json.JSONObject;

/**
 * Application-wide state: the shop lists in pendingMap under the keys "b2c", "taobao", "tmall" and
 * "favor", stored in SQLite through dbHelper, with settings in prefs. Each lock guards its own
 * object: prefs, dbHelper, pendingMap, and sharedHelper for the listener.
 */
public class ShopSitesApp extends Application implements UpdateListener {
	
	/**
	 * Session and account strings start empty. loadShops fills them from the tb* preference keys,
	 * and saveSettings writes them back in the same order of keys.
	 */
	private String sessionKey = "";
	private String refreshToken = "";
	private String taobaoNick = "";
	private String mobileToken = "";
	/**
	 * Default client id. initClientId replaces it with "t" followed by 8 digits of the first
	 * launch time and 7 digits of a CRC, which is also 16 characters.
	 */
	public String clientId = "t124788860090610";
	/**
	 * sdCardRoot must stay declared above appDir. Field initializers run in order, so the other
	 * order would build appDir from null. Changing sdCardRoot later does not update appDir.
	 * Field initializers run before onCreate, so these paths start out built from "/sdcard".
	 * onCreate rebuilds them under the external storage directory when that root does not exist.
	 */
	private String sdCardRoot = "/sdcard";
	public String appDir = sdCardRoot + "/ShopSites/";
	public String apkFilePath = appDir + "ShopSites.apk";
	
	public String dataFilePath = appDir + "u.dat";
	static {
		// Runs once when the class is initialized, before any instance exists. The native method
		// getRE is bound from this library, and if the library cannot be found, class
		// initialization fails.
		System.loadLibrary("shopsites");
	}
	/**
	 * Created in onCreate and used as the lock for every database call made through it. Any method
	 * that synchronizes on it must not run before onCreate has assigned it.
	 */
	private SiteDbHelper dbHelper;
	/**
	 * Taken from the singleton at field initialization, so it exists before onCreate. It also
	 * serves as the lock that guards listener.
	 */
	public UpdateManager sharedHelper = UpdateManager.getInstance();

	private AppConfig appConfig;
	/**
	 * Receives the update callbacks forwarded from this class. Every read and write of it happens
	 * under the sharedHelper lock.
	 */
	private UpdateListener listener = null;

	/**
	 * Set to true at the end of a successful onIndexChecked. setListener reads it so that a
	 * listener attached later still hears about the finished check.
	 */
	public boolean connected = false;
	/**
	 * Set to true in onApkDownloaded whether or not the APK passed verification.
	 */
	public boolean loaded = false;
	/**
	 * Assigned in onCreate from the "ShopSitesConfig" file. Besides holding settings, it is the
	 * lock for settings access in isDataStale, saveSettings and loadShops.
	 */
	SharedPreferences prefs;
	// key=b2c/taobao/tmall/favor, value=List<ShopEntry>
	HashMap pendingMap = null;
	
	public HashMap itemCache = null;
	/**
	 * Compared as a plain number with remote and stored APK versions. A version counts as newer
	 * only when it is strictly greater.
	 */
	private int firstBuildDate = 20131208;
	/**
	 * Version of the installed site data. loadShops may overwrite it from the stored DataVersion,
	 * and saveSettings writes it back as DataVersion.
	 */
	int siteDataVersion = 20130412;

	/**
	 * Counter whose low 16 bits make up the favorite ids created by addShop. It is saved as
	 * LastFavorIndex and read back by loadShops.
	 */
	private int lastFavorIndex = 0;
	/**
	 * Lock for RecentItem.db access in saveRecentItems, loadBrowseHistory and saveItem. It is
	 * separate from the dbHelper lock, so these calls do not wait on dbHelper users.
	 */
	private Object dataLock = new Object();
	/**
	 * The next sortIndex for a new favorite. loadShops renumbers it from 1, and addShop and
	 * addFavor take the value and then increment it.
	 */
	private int favorSeq = 1;
	/**
	 * Saved as UseMobile and read back with a default of true. isUseMobile returns it as it
	 * stands.
	 */
	boolean useMobile = true;
	/**
	 * The wait dialog most recently shown by showWaitDialog. clearStatistics dismisses it and sets
	 * the field back to null.
	 */
	private Dialog alertDialog = null;
	/**
	 * Decoded on first use by the matching getter and reused after that, so each resource is
	 * decoded at most once while the reference stays set.
	 */
	private Bitmap favorBitmap = null;
	private Bitmap addFavorBitmap = null;
	private Bitmap logoBitmap = null;

	/**
	 * Shows a modal alert owned by the given context. Its single positive button has no listener,
	 * so pressing it only closes the dialog.
	 */
	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("消息")
		.setMessage(message)
		.setPositiveButton("确定", null).show();
	}
	/**
	 * Sends one event to EventAgent with a one-entry map of attribute to label. It also passes
	 * eventId and attribute joined together, plus the label, to com.baidu.mobstat.b.a. For
	 * example, eventId "open", attribute "src" and label "menu" give the joined id "opensrc".
	 */
	public static void recordEvent(Context context, String eventId, String attribute, String label) {
	    HashMap map = new HashMap();
	    map.put(attribute, label);
	    EventAgent.onEvent(eventId, map);
	    com.baidu.mobstat.b.a(context, eventId + attribute, label);
	}

	// Builds the client id from the first launch time and a CRC of the device's android id.
	static void initClientId(ShopSitesApp app, long time) {
		// Does nothing while prefs is unassigned, so it only has an effect once onCreate has run.
		// Until then clientId keeps its default.
		if (app.prefs != null) {
			long firstTime = app.prefs.getLong("ShopSites2First", 0L);
			long crcValue;
			// On first launch the given time is saved, and the CRC of the android id is computed
			// once and saved. On later launches both come back from prefs, so the id stays the
			// same across runs even if the time passed in differs.
			if (firstTime == 0L) {
				SharedPreferences.Editor editor = app.prefs.edit();
				editor.putLong("ShopSites2First", time);
				String androidId = null;
				try {
					androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (Exception e) {
				}
				// An android id that is empty, or that failed to read and so stayed null, is
				// hashed as the text "unknown". Every such device then ends up with the same CRC
				// part.
				String idText = TextUtils.isEmpty(androidId) ? "unknown" : androidId;
				CRC32 crc = new CRC32();
				crc.reset();
				crc.update(idText.getBytes());
				crcValue = crc.getValue();
				editor.putLong("clientid", crcValue);
				editor.commit();
			} else {
				// If no clientid was stored, the first launch time stands in for the CRC. time is
				// swapped for the first launch time, so the first part of the id does not change
				// between launches.
				crcValue = app.prefs.getLong("clientid", firstTime);
				time = firstTime;
			}
			// Zero padding followed by taking the last 8 and last 7 characters fixes the widths.
			// Time 1234 becomes "00001234". A CRC of 4294967295 becomes "00000004294967295", and
			// its last 7 characters are "4967295". Longer values keep only their lowest digits.
			String timeText = "00000000" + String.valueOf(time);
			String crcText = "0000000" + String.valueOf(crcValue);
			app.clientId = "t" + timeText.substring(timeText.length() - 8)
					+ crcText.substring(crcText.length() - 7);
		}
	}

	/**
	 * Creates appDir when it is missing before writing. The target is the file passed in, so it
	 * may lie outside appDir. Write errors are printed and not reported back to the caller.
	 */
	static void writeFile(ShopSitesApp app, File file, byte[] data) {
		File dir = new File(app.appDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			fout.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Copies the latest shop details onto the stored shops and marks the matched source entries.
	static void mergeShopInfo(List shops, HashMap latestShops) {
		// A category's list must be present whenever a shop of that category occurs in shops,
		// because the loop below iterates it without a null check.
		List b2cShops = (List) latestShops.get("b2c");
		List taobaoShops = (List) latestShops.get("taobao");
		List tmallShops = (List) latestShops.get("tmall");
		// The high 16 bits of each stored shop's id choose the source list. 65536 is 0x10000 for
		// b2c, 131072 is 0x20000 for taobao and 196608 is 0x30000 for tmall. Shops with any other
		// high bits, such as the favorites made by addShop, keep their fields unchanged.
		for (ShopEntry shop : (List<ShopEntry>) shops) {
			int shopId = shop.shopId;
			switch (shopId & 0xFFFF0000) {
			case 65536:
				// Only the first source with the same id is used. Its fields are copied onto the
				// stored shop, and the source entry is flagged favored, so the new lists show
				// which of their shops already have a stored copy. b2c copies five fields, while
				// taobao and tmall also copy sid, the scores and the seller fields.
				for (ShopEntry source : (List<ShopEntry>) b2cShops) {
					if (shopId == source.shopId) {
						shop.name = source.name;
						shop.url = source.url;
						shop.mobileUrl = source.mobileUrl;
						shop.type = source.type;
						shop.desc = source.desc;
						source.favored = true;
						break;
					}
				}
				break;
			case 131072:
				for (ShopEntry source : (List<ShopEntry>) taobaoShops) {
					if (shopId == source.shopId) {
						shop.name = source.name;
						shop.url = source.url;
						shop.mobileUrl = source.mobileUrl;
						shop.type = source.type;
						shop.desc = source.desc;
						shop.sid = source.sid;
						shop.itemScore = source.itemScore;
						shop.serviceScore = source.serviceScore;
						shop.deliveryScore = source.deliveryScore;
						shop.sellerNick = source.sellerNick;
						shop.sellerCredit = source.sellerCredit;
						source.favored = true;
						break;
					}
				}
				break;
			case 196608:
				for (ShopEntry source : (List<ShopEntry>) tmallShops) {
					if (shopId == source.shopId) {
						shop.name = source.name;
						shop.url = source.url;
						shop.mobileUrl = source.mobileUrl;
						shop.type = source.type;
						shop.desc = source.desc;
						shop.sid = source.sid;
						shop.itemScore = source.itemScore;
						shop.serviceScore = source.serviceScore;
						shop.deliveryScore = source.deliveryScore;
						shop.sellerNick = source.sellerNick;
						shop.sellerCredit = source.sellerCredit;
						source.favored = true;
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Reads the stream to its end in 1024-byte chunks and builds the MD5 as 32 lowercase hex
	 * characters. The comparison with str ignores case, so uppercase hex matches too. A null str
	 * returns false, since equalsIgnoreCase(null) is false. The stream is not closed here.
	 */
	public static boolean checkFileMd5(FileInputStream fin, String str) {
		byte[] buffer = new byte[1024];
		try {
			MessageDigest md5 = MessageDigest
					.getInstance("MD5");
			while (true) {
				int i = -1;
				try {
					i = fin.read(buffer);
				} catch (IOException e) {
				}
				if (i == -1)
					break;
				md5.update(buffer, 0, i);
			}
			char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7',
					'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
			byte[] digest = md5.digest();
			char[] hexResult = new char[32];
			int k = 0;
			// Each of the 16 digest bytes becomes two hex characters, high nibble first. Byte 0xA7
			// gives "a" and then "7". The mask after the shift removes the sign extension that
			// negative bytes get when widened to int.
			for (int j = 0; j < 16; j++) {
				int highPos = k;
				hexResult[highPos] = hexChars[(digest[j] >>> 4 & 0xF)];
				k = highPos + 1;
				int lowPos = k;
				hexResult[lowPos] = hexChars[(digest[j] & 0xF)];
				k = lowPos + 1;
			}
			return new String(hexResult).equalsIgnoreCase(str);
		} catch (NoSuchAlgorithmException e) {
		}
		return false;
	}

	/**
	 * Returns false for a path that does not exist or a file that cannot be opened. Otherwise the
	 * result of checkFileMd5 is returned and the stream is closed afterwards.
	 */
	public static boolean verifyFileMd5(String path, String md5Str) {
		boolean result = false;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				return result;
			}
			result = checkFileMd5(fin, md5Str);
			try {
				fin.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	/**
	 * Tries three targets in turn, and each runs only if the one before threw. First comes the
	 * stock browser activity named by class, then any handler for ACTION_VIEW, then the in-app
	 * WebViewAct with the URL in the "shopurl" extra. If all three fail, nothing is reported to
	 * the caller.
	 */
	public static void openUrl(Context myContext, String str) {
		try {
			Intent myIntent = new Intent();
			myIntent.setAction(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(str));
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			myContext.startActivity(myIntent);
		} catch (Exception e) {
			try {
				Uri uri = Uri.parse(str);
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						uri);
				myContext.startActivity(viewIntent);
			} catch (Exception e2) {
				try {
					Intent intent = new Intent(myContext, WebViewAct.class);
					intent.putExtra("shopurl", str);
					myContext.startActivity(intent);
				} catch (Exception e3) {
				}
			}
		}
	}

	// Serializes the search keys and items into tbsearch.dat.
	static void saveSearchData(ShopSitesApp app) {
		String data;
		// Nothing is written while dataVersion is still at or below its initial 20130310, or when
		// there are neither items nor keys. Any existing file then keeps its old contents.
		if (app.dataVersion <= 20130310) {
			data = null;
		} else if (app.itemMap.size() == 0 && (app.keyArray == null || app.keyArray.length == 0)) {
			data = null;
		} else {
			// Builds the tagged text that parseSearchData reads back. It starts with <ver>,
			// followed by an optional <keys> block and an optional <items> block, all wrapped in
			// <data2>.
			StringBuffer buffer = new StringBuffer();
			buffer.append("<data2><ver>");
			buffer.append(app.dataVersion);
			buffer.append("</ver>");
			if (app.keyArray != null && app.keyArray.length > 0) {
				buffer.append("<keys><count>");
				buffer.append(app.keyArray.length);
				buffer.append("</count>");
				// Each key gets a tag numbered by its position. Two keys a and b give
				// <count>2</count><key0>a</key0><key1>b</key1>.
				for (int i = 0; i < app.keyArray.length; i++) {
					buffer.append("<key");
					buffer.append(i);
					buffer.append(">");
					buffer.append(app.keyArray[i]);
					buffer.append("</key");
					buffer.append(i);
					buffer.append(">");
				}
				buffer.append("</keys>");
			}
			if (app.itemMap.size() > 0) {
				buffer.append("<items>");
				// Every key in itemMap must also be in itemIndexMap, because the index is unboxed
				// straight into an int.
				for (Map.Entry entry : (Set<Map.Entry>) app.itemMap.entrySet()) {
					long numIid = (Long) entry.getKey();
					int index = (Integer) app.itemIndexMap.get(numIid);
					ShopItem item = (ShopItem) entry.getValue();
					buffer.append("<item><idx>");
					buffer.append(index);
					buffer.append("</idx><iid>");
					buffer.append(numIid);
					buffer.append("</iid><title>");
					buffer.append(item.title);
					buffer.append("</title><price>");
					buffer.append(item.promotionPrice);
					buffer.append("</price>");
					// <oldp> is written only for a non-null price. The title, price, link and
					// picture fields are always appended, and StringBuffer renders a null among
					// them as the text "null".
					if (item.price != null) {
						buffer.append("<oldp>");
						buffer.append(item.price);
						buffer.append("</oldp>");
					}
					buffer.append("<cps>");
					buffer.append(item.detailUrl);
					buffer.append("</cps><pic>");
					buffer.append(item.picUrl);
					buffer.append("</pic></item>");
				}
				buffer.append("</items>");
			}
			data = buffer.append("</data2>").toString();
		}
		// Written as UTF-8 to app-private storage in MODE_PRIVATE, which replaces any earlier
		// contents. Failures to open, write or close are ignored.
		if (data != null) {
			byte[] bytes = null;
			try {
				bytes = data.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			if (bytes != null) {
				FileOutputStream fout = null;
				try {
					fout = app.openFileOutput("tbsearch.dat", Context.MODE_PRIVATE);
					fout.write(bytes);
				} catch (Exception e) {
				}
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
	
	/**
	 * Search results keyed by the boxed Long numIid. itemMap holds each ShopItem, and itemIndexMap
	 * holds its integer index, which getItemsByType filters on. Both are filled by parseSearchData
	 * and written out by saveSearchData.
	 */
	public HashMap itemIndexMap = new HashMap();
	public HashMap itemMap = new HashMap();
	
	/**
	 * Data is applied only when its <ver> is strictly greater than dataVersion, and a non-numeric
	 * version counts as 0. dataVersion is raised before the body is parsed, so the same text is
	 * never applied twice.
	 */
	void parseSearchData(String str) {
		int ver = 0;
		try {
			ver = Integer.parseInt(Utils.matchFirst(str, "<ver>(.+?)</ver>"));
		} catch (NumberFormatException e) {
		}
		if (ver > dataVersion) {
			dataVersion = ver;
			String keysStr = Utils.matchFirst(str, "<keys>(.+?)</keys>");
			String itemsStr = Utils.matchFirst(str, "<items>(.+?)</items>");
			if (keysStr != null) {
				int keysCount = 0;
				try {
					keysCount = Integer.parseInt(Utils.matchFirst(keysStr,
							"<count>(.+?)</count>"));
				} catch (NumberFormatException e) {
				}

				// A count of zero, or one that will not parse, leaves keyArray as it was.
				// Otherwise keyArray is replaced by a new array, and with count 3 the tags key0,
				// key1 and key2 are read.
				if (keysCount > 0) {
					keyArray = new String[keysCount];
					for (int i = 0; i < keysCount; i++) {
						keyArray[i] = Utils.matchFirst(keysStr, "<key" + i
								+ ">(.+?)</key" + i+">");
					}

				}
			}
			if (itemsStr != null) {
				Iterator itemIterator = Utils.matchAll(itemsStr,
						"<item>(.+?)</item>").iterator();
				while (true) {
					if (!itemIterator.hasNext())
						break;
					String itemStr = (String) itemIterator.next();
					ShopItem item = new ShopItem();
					int index = 0;
					// An item whose idx or iid is not a number is skipped. Parsed items are added
					// to the existing maps, so an item with a numIid already present overwrites
					// the old entry and no duplicate is made.
					try {
						index = Integer.parseInt(Utils.matchFirst(itemStr,
								"<idx>(.+?)</idx>"));
						item.numIid = Long.parseLong(Utils.matchFirst(itemStr,
								"<iid>(.+?)</iid>"));
					} catch (NumberFormatException e) {
						continue;
					}
					item.title = Utils.matchFirst(itemStr,
							"<title>(.+?)</title>");
					item.promotionPrice = Utils.matchFirst(itemStr,
							"<price>(.+?)</price>");
					item.price = Utils.matchFirst(itemStr, "<oldp>(.+?)</oldp>");
					item.detailUrl = Utils.matchFirst(itemStr,
							"<cps>(.+?)</cps>");
					item.picUrl = Utils
							.matchFirst(itemStr, "<pic>(.+?)</pic>");
					itemMap.put(item.numIid, item);
					itemIndexMap.put(item.numIid, index);
				}
			}
			// keysLoaded is only ever set to true here and never reset, so it stays true once any
			// non-empty key array has been loaded.
			if ((keyArray != null) && (keyArray.length > 0)) {
				keysLoaded = true;
			}
		}

	}

	/**
	 * Search keys from the last applied search data. Null until a count greater than zero has been
	 * parsed.
	 */
	public String[] keyArray = null;
	public boolean keysLoaded = false;
	/**
	 * Version of the search data held in memory. parseSearchData accepts only newer data, and
	 * saveSearchData refuses to write while this is still at its initial value.
	 */
	int dataVersion = 20130310;
	private int screenWidth = 480;
	private int screenHeight = 800;

	/**
	 * Adds items 5 and 6 only while the current date code is before 20120601, and afterwards
	 * leaves the menu unchanged. handleMenuAction treats both ids as handled with no action.
	 * Always returns true.
	 */
	public static boolean addMenuItems2(Menu menu) {
		if (Utils.toDateCode(System.currentTimeMillis()) < 20120601) {
			menu.add(Menu.NONE, 5, 0, "导入淘宝店铺").setIcon(
					android.R.drawable.ic_menu_set_as);
			menu.add(Menu.NONE, 6, 0, "淘宝账号授权").setIcon(
					android.R.drawable.ic_menu_myplaces);
		}
		return true;
	}

	/**
	 * The table is chosen from the id's category bits. Other categories return false before the
	 * database is opened. The row is upserted on shopid in one transaction, and true means the
	 * transaction was marked successful. The database is closed at the end, and the next call
	 * opens it again through dbHelper.
	 */
	private boolean saveShop(ShopEntry shopEntry) {
		String tableName = "";
		switch (shopEntry.shopId & 0xFFFF0000) {
		case 65536:
			tableName = "table_b2c";
			break;
		case 131072:
			tableName = "table_TAOBAO";
			break;
		case 196608:
			tableName = "table_TMALL";
			break;
		default:
			return false;
		}
		boolean result = false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null) {
				return result;
			}
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("shopid", shopEntry.shopId);
				values.put("sortindex", shopEntry.sortIndex);
				values.put("name", shopEntry.name);
				values.put("url", shopEntry.url);
				values.put("murl", shopEntry.mobileUrl);
				values.put("type", shopEntry.type);
				values.put("desc", shopEntry.desc);
				values.put("favor", shopEntry.favored);
				values.put("sid", shopEntry.sid);
				values.put("iscore", shopEntry.itemScore);
				values.put("sscore", shopEntry.serviceScore);
				values.put("dscore", shopEntry.deliveryScore);
				values.put("seller_nick", shopEntry.sellerNick);
				values.put("seller_credit", shopEntry.sellerCredit);
				int updateRows = db.update(tableName, values, "shopid=?",
						new String[] { String.valueOf(shopEntry.shopId) });
				if (updateRows == 0) {
					db.insert(tableName, null, values);
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * Sends eventId to EventAgent and passes it as both arguments after the context to
	 * com.baidu.mobstat.b.a.
	 */
	public static void recordSimpleEvent(Context context, String eventId) {
	    EventAgent.onEvent(eventId);
	    com.baidu.mobstat.b.a(context, eventId, eventId);
	}
	/**
	 * Deletes the favorites row with the entry's shopid. The result is true even when no row
	 * matched, since only an exception makes it false. The in-memory lists are not touched.
	 */
	private boolean deleteFavor(ShopEntry shopEntry) {
		boolean result = false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null) {
				return result;
			}
			db.beginTransaction();
			try {
				db.delete("table_FAVOR", "shopid=?",
						new String[] { String.valueOf(shopEntry.shopId) });
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * Only passes the context to com.baidu.mobstat.b.a.
	 */
	public static void startStats(Context context) {
	    com.baidu.mobstat.b.a(context);
	}

	/**
	 * Uses the same mapping from category to table as saveShop and returns false for unknown
	 * categories. Only the stored row is removed, and pendingMap is not changed.
	 */
	boolean deleteShop(int shopId) {
		String tableName = "";
		switch (shopId & 0xFFFF0000) {
		case 65536:
			tableName = "table_b2c";
			break;
		case 131072:
			tableName = "table_TAOBAO";
			break;
		case 196608:
			tableName = "table_TMALL";
			break;
		default:
			return false;
		}
		boolean result = false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null) {
				return result;
			}
			db.beginTransaction();
			try {
				db.delete(tableName, "shopid=?",
						new String[] { String.valueOf(shopId) });
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * Upserts into table_FAVOR on shopid. Unlike saveShop it accepts any id category, including
	 * the 0x1010000 ids from addShop.
	 */
	private boolean saveFavor(ShopEntry shopEntry) {
		boolean result = false;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db == null) {
				return result;
			}
			db.beginTransaction();
			try {
				ContentValues values = new ContentValues();
				values.put("shopid", shopEntry.shopId);
				values.put("sortindex", shopEntry.sortIndex);
				values.put("name", shopEntry.name);
				values.put("url", shopEntry.url);
				values.put("murl", shopEntry.mobileUrl);
				values.put("type", shopEntry.type);
				values.put("desc", shopEntry.desc);
				values.put("favor", shopEntry.favored);
				values.put("sid", shopEntry.sid);
				values.put("iscore", shopEntry.itemScore);
				values.put("sscore", shopEntry.serviceScore);
				values.put("dscore", shopEntry.deliveryScore);
				values.put("seller_nick", shopEntry.sellerNick);
				values.put("seller_credit", shopEntry.sellerCredit);
				// istmall is the one column that only the favorites table gets. loadShops reads it
				// back to restore isTmall.
				values.put("istmall", shopEntry.isTmall);
				int updateRows = db.update("table_FAVOR",
						values, "shopid=?",
						new String[] { String.valueOf(shopEntry.shopId) });
				if (updateRows == 0) {
					db.insert("table_FAVOR", null, values);
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.endTransaction();
			db.close();
		}
		return result;
	}

	
	/**
	 * Starts an EventAgent session for the given context, and flushStats ends it.
	 */
	public static void initAnalytics(Context context) {
	    EventAgent.startSession(context, "YOUR_ANALYTICS_KEY");
	}

	/**
	 * Reads all of the private tbsearch.dat and passes it to parseSearchData. A missing file is
	 * skipped silently. The stream is closed before parsing, and a file that cannot be decoded as
	 * UTF-8 is ignored.
	 */
	static void loadSearchData(ShopSitesApp app) {
		String data = null;
		FileInputStream fin = null;
		byte[] bytes;
		try {
			fin = app.openFileInput("tbsearch.dat");
			bytes = Utils.readAllBytes(fin);
		} catch (FileNotFoundException e) {
			bytes = null;
		}
		if (fin != null) {
			try {
				fin.close();
			} catch (IOException e) {
			}
		}
		if (bytes != null) {
			try {
				data = new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			if (data != null) {
				app.parseSearchData(data);
			}
		}
	}

	/**
	 * Ends the EventAgent session that initAnalytics started.
	 */
	public static void flushStats(Context context) {
	    EventAgent.endSession(context);
	}

	/**
	 * Copies every entry of itemMap into table_item of RecentItem.db in one transaction, and every
	 * row gets the same current time. The values are taken into an array first, so the loop works
	 * on a snapshot of the values. Any exception rolls everything back and returns false.
	 */
	final boolean saveRecentItems() {
		long nowTime = System.currentTimeMillis();
		boolean result = false;
		synchronized (dataLock) {
			SQLiteDatabase db = openWritableDb();
			if (db == null) {
				return result;
			}
			db.beginTransaction();
			try {
				for (ShopItem item : (ShopItem[]) itemMap
						.values().toArray(new ShopItem[0])) {
					ContentValues values = new ContentValues();
					values.put("numid", item.numIid);
					values.put("trackid", item.trackIid);
					values.put("oldprice", item.price);
					values.put("price", item.promotionPrice);
					values.put("coin", item.extraText);
					values.put("buyurl",
							Utils.encodeHexCustom(item.detailUrl));
					values.put("picurl", Utils.encodeHexCustom(item.picUrl));
					// Here the title gets a "**" prefix, which saveItem does not add. The image
					// path is built from a fixed "/sdcard/shopsites/recent/" prefix rather than
					// from appDir, and tbkgot is always stored as true.
					values.put("title", "**" + item.title);
					values.put("imgfile", "/sdcard/shopsites/recent/img"
							+ item.numIid);
					values.put("tbkgot", true);
					values.put("browsetime", nowTime);
					int updateRows = db.update(
							"table_item", values,
							"numid=?",
							new String[] { String.valueOf(item.numIid) });
					if (updateRows == 0) {
						db.insert("table_item", null,
								values);
					}
				}
				db.setTransactionSuccessful();
				result = true;
			} catch (Exception e) {
			}
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * Opens RecentItem.db under appDir for reading and writing. If that throws, for example
	 * because the file does not exist yet, the file is created and its item table is built.
	 * Returns null when both attempts fail, and callers must close what they get back.
	 */
	private SQLiteDatabase openWritableDb() {
		SQLiteDatabase result = null;
		String itemDbPath = appDir + "RecentItem.db";
		try {
			result = SQLiteDatabase.openDatabase(itemDbPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			try {
				result = SQLiteDatabase.openDatabase(itemDbPath, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
				SiteDbHelper.createItemTable(result);
			} catch (Exception e2) {
			}
		}
		return result;
	}

	private SQLiteDatabase openReadableDb() {
		SQLiteDatabase result = null;
		String itemDbPath = appDir + "RecentItem.db";
		try {
			result = SQLiteDatabase.openDatabase(itemDbPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
			try {
				result = SQLiteDatabase.openDatabase(itemDbPath, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
				SiteDbHelper.createItemTable(result);
			} catch (Exception e2) {
			}
		}
		return result;
	}


  /**
   * Data counts as stale when the stored DataVersion is below siteDataVersion, or when any of the
   * three shop tables is empty. An empty favorites table does not make it stale. Each lock is
   * taken and released on its own, never nested.
   */
  private boolean isDataStale() {
    int dataVer = 0;
    synchronized (prefs) {
      dataVer = prefs.getInt("DataVersion", 0);
    }
    // With no DataVersion stored, the default 0 is below siteDataVersion, so the data counts as
    // stale before the database is ever opened.
    if (dataVer < siteDataVersion) return true;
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
   * Writing siteDataVersion as DataVersion is what lets isDataStale pass its version check
   * afterwards. commit() writes synchronously, inside the prefs lock.
   */
  private void saveSettings() {
    synchronized (prefs) {
      SharedPreferences.Editor prefEditor = prefs.edit();
      prefEditor.putInt("DataVersion", siteDataVersion);
      prefEditor.putInt("LastFavorIndex", lastFavorIndex);
      prefEditor.putString("tbSessionKey", sessionKey);
      prefEditor.putString("tbRefreshToken", refreshToken);
      prefEditor.putString("tbNick", taobaoNick);
      prefEditor.putString("tbMobileToken", mobileToken);
      prefEditor.putBoolean("UseMobile", useMobile);
      prefEditor.commit();
    }
  }

  /**
   * There is no built-in site list: b2c, taobao and tmall start empty until the update's u.dat
   * fills them. The stored favorites are kept, read back the way loadShops reads them.
   */
  private void resetShops() {
    // loadShops runs first, and when it succeeds it has already replaced pendingMap, so its
    // freshly read favorites are reused. When it fails, a new empty list is used, and favorites
    // held only in memory are dropped from the map.
    List favorList = loadShops() ? (List) pendingMap.get("favor") : new ArrayList();
    synchronized (pendingMap) {
      pendingMap.put("b2c", new ArrayList());
      pendingMap.put("taobao", new ArrayList());
      pendingMap.put("tmall", new ArrayList());
      pendingMap.put("favor", favorList);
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
        // Each category is read in sortindex order. b2c rows use the eight-value constructor,
        // while taobao and tmall rows also read sid, the three scores and the seller fields.
        if (b2cCursor.getCount() > 0) {
          b2cCursor.moveToFirst();
          while (!b2cCursor.isAfterLast()) {
            ShopEntry shopItem = new ShopEntry(this, b2cCursor.getInt(b2cCursor.getColumnIndex("shopid")), b2cCursor.getInt(b2cCursor.getColumnIndex("sortindex")),
                b2cCursor.getString(b2cCursor.getColumnIndex("name")), b2cCursor.getString(b2cCursor.getColumnIndex("url")), b2cCursor.getString(b2cCursor.getColumnIndex("murl")),
                b2cCursor.getString(b2cCursor.getColumnIndex("type")), b2cCursor.getString(b2cCursor.getColumnIndex("desc")), b2cCursor.getInt(b2cCursor.getColumnIndex("favor")) == 1);
            // A row is kept only if url or murl is longer than 4 characters. A 4-character url
            // counts as absent and a 5-character one is kept.
            if ((shopItem.url != null && shopItem.url.length() > 4) || (shopItem.mobileUrl != null && shopItem.mobileUrl.length() > 4)) b2cList.add(shopItem);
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
            if ((shopItem.url != null && shopItem.url.length() > 4) || (shopItem.mobileUrl != null && shopItem.mobileUrl.length() > 4)) taobaoList.add(shopItem);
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
            if ((shopItem.url != null && shopItem.url.length() > 4) || (shopItem.mobileUrl != null && shopItem.mobileUrl.length() > 4)) tmallList.add(shopItem);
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
            // Favorites ignore the stored sortindex and favor columns. They take favorSeq as their
            // order and read istmall as well.
            ShopEntry shopItem = new ShopEntry(this, favorCursor.getInt(favorCursor.getColumnIndex("shopid")), favorSeq, favorCursor.getString(favorCursor.getColumnIndex("name")),
                favorCursor.getString(favorCursor.getColumnIndex("url")), favorCursor.getString(favorCursor.getColumnIndex("murl")), favorCursor.getString(favorCursor.getColumnIndex("type")),
                favorCursor.getString(favorCursor.getColumnIndex("desc")), favorCursor.getInt(favorCursor.getColumnIndex("sid")),
                favorCursor.getString(favorCursor.getColumnIndex("iscore")), favorCursor.getString(favorCursor.getColumnIndex("sscore")),
                favorCursor.getString(favorCursor.getColumnIndex("dscore")), favorCursor.getString(favorCursor.getColumnIndex("seller_nick")), favorCursor.getString(favorCursor.getColumnIndex("seller_credit")),
                favorCursor.getInt(favorCursor.getColumnIndex("istmall")) == 1);
            if ((shopItem.url != null && shopItem.url.length() > 4) || (shopItem.mobileUrl != null && shopItem.mobileUrl.length() > 4)) {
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
    // The lists are collected before pendingMap is locked, so the dbHelper lock and the pendingMap
    // lock are never held together in this method.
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
      // If no DataVersion is stored, the current siteDataVersion is kept. UseMobile defaults to
      // true.
      siteDataVersion = prefs.getInt("DataVersion", siteDataVersion);
      lastFavorIndex = prefs.getInt("LastFavorIndex", 0);
      sessionKey = prefs.getString("tbSessionKey", "");
      refreshToken = prefs.getString("tbRefreshToken", "");
      taobaoNick = prefs.getString("tbNick", "");
      mobileToken = prefs.getString("tbMobileToken", "");
      useMobile = prefs.getBoolean("UseMobile", true);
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
      // All four tables are written in one transaction, so an exception anywhere undoes every
      // upsert made before it.
      db.beginTransaction();
      try {
        for (ShopEntry shopItem : b2cList) {
          ContentValues values = new ContentValues();
          values.put("shopid", shopItem.shopId);
          values.put("sortindex", shopItem.sortIndex);
          values.put("name", shopItem.name);
          values.put("url", shopItem.url);
          values.put("murl", shopItem.mobileUrl);
          values.put("type", shopItem.type);
          values.put("desc", shopItem.desc);
          values.put("favor", shopItem.favored);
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
          values.put("murl", shopItem.mobileUrl);
          values.put("type", shopItem.type);
          values.put("desc", shopItem.desc);
          values.put("favor", shopItem.favored);
          values.put("sid", shopItem.sid);
          values.put("iscore", shopItem.itemScore);
          values.put("sscore", shopItem.serviceScore);
          values.put("dscore", shopItem.deliveryScore);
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
          values.put("murl", shopItem.mobileUrl);
          values.put("type", shopItem.type);
          values.put("desc", shopItem.desc);
          values.put("favor", shopItem.favored);
          values.put("sid", shopItem.sid);
          values.put("iscore", shopItem.itemScore);
          values.put("sscore", shopItem.serviceScore);
          values.put("dscore", shopItem.deliveryScore);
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
          values.put("murl", shopItem.mobileUrl);
          values.put("type", shopItem.type);
          values.put("desc", shopItem.desc);
          values.put("favor", shopItem.favored);
          values.put("sid", shopItem.sid);
          values.put("iscore", shopItem.itemScore);
          values.put("sscore", shopItem.serviceScore);
          values.put("dscore", shopItem.deliveryScore);
          values.put("seller_nick", shopItem.sellerNick);
          values.put("seller_credit", shopItem.sellerCredit);
          values.put("istmall", shopItem.isTmall);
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


  /**
   * Decoded once and cached. An inSampleSize of 4 gives 1/4 of the width and height, which is 1/16
   * of the pixels.
   */
  public final Bitmap getFavorBitmap() {
    if (favorBitmap == null) {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inJustDecodeBounds = false;
      opt.inSampleSize = 4;
      favorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.favor, opt);
    }
    return favorBitmap;
  }


  /**
   * Returns the click URL, which may be null or empty. The item is saved only when the lookup
   * returns one. The URL file is written only when the URL is non-empty.
   */
  public final String fetchClickUrl(final long itemid) {
    TopApiClientWrapper client = new TopApiClientWrapper("YOUR_APP_KEY");
    String commUrl = ApiParser.getClickUrl(client, itemid, "shopsites");
    boolean hasClickUrl = (commUrl != null && commUrl.length() != 0);
    JSONObject item = client.getItemById(itemid);
    // The click URL is passed as the buy URL, and saveItem falls back to the item's own detailUrl
    // only when the URL is null. hasClickUrl is stored as tbkgot. Nothing is saved when the item
    // lookup returns null.
    if (item != null) saveItem(ApiParser.parseItem(item), appDir + "recent/img" + itemid, commUrl, hasClickUrl, System.currentTimeMillis());
    if (hasClickUrl) {
      // The text goes to "item<id>.txt" under appDir and replaces any earlier file. appDir is not
      // created here, so the write fails if the directory is missing, and that failure is only
      // printed.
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


  /**
   * Uses the same lock as onDownloadProgress, so a value is forwarded either to the old listener or to the
   * new one. A listener set while already connected is told onIndexChecked(true) at once.
   */
  public final void setListener(UpdateListener act) {
    synchronized (sharedHelper) {
      listener = act;
    }
    if (act != null && connected) act.onIndexChecked(true);
  }

  /**
   * Swaps in the given map under the pendingMap lock and then saves it outside that lock. The map
   * needs all four keys or saveShops throws. Entries are upserted, so stored rows that are missing
   * from the new lists remain in the database.
   */
  public final void replaceShops(HashMap shopMap) {
    synchronized (pendingMap) {
      pendingMap.clear();
      pendingMap.putAll(shopMap);
    }
    saveShops();
  }

  /**
   * Passes the progress value to the current listener, if there is one, and always returns true.
   */
  @Override
  public final boolean onDownloadProgress(int value) {
    synchronized (sharedHelper) {
      if (listener != null) listener.onDownloadProgress(value);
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
    // Id 4 shows the help layout in a dialog whose positive button only closes it. Neither
    // addMenuItems nor addMenuItems2 adds this id.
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
      // "filenotexists" is the default when no download was recorded. The MD5 check on that path
      // then finds no file and fails, so no installer is started.
      String newapk = prefs.getString("newappfile", "filenotexists");
      // The installer opens only when the stored file passes the MD5 check against "newappmd5" and
      // still exists.
      if (verifyFileMd5(newapk, prefs.getString("newappmd5", null))) {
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

  /**
   * Share and exit are always added. Rate is added only when appConfig exists and allows it.
   * Returns true in every case.
   */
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
    // validday holds the expiry as a number that loadCoupons and deleteExpiredCoupons compare with
    // Utils.toDateCode of the current time.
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
        row.put("desc", item.description);
        row.put("validdate", item.validDate);
        row.put("shoptitle", item.shopTitle);
        row.put("sellerid", item.sellerId);
        row.put("activityid", item.activityId);
        row.put("sellernick", item.sellerNick);
        row.put("shoptype", item.shopType);
        // The shop URL is stored hex-encoded, and loadCoupons decodes it when reading.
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
              s.favored = false;
              // saveShop runs while pendingMap is locked, so the dbHelper lock is taken inside the
              // pendingMap lock. The methods in this class that hold both take them in this order.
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
              s.favored = false;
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
              s.favored = false;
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

	// ==================== Constants ====================
	private static final String PREF_PENDING_APK = "newappfile";

	/**
	 * Key for the version of the downloaded APK, written in onApkDownloaded. addMenuItems reads
	 * newappver instead, which onIndexChecked writes.
	 */
	private static final String PREF_CACHED_VCODE = "cacheappver";

	/**
	 * The expected MD5, description, version and update state come from the update manager in
	 * onIndexChecked. handleMenuAction and addMenuItems read the same keys as literal strings.
	 */
	private static final String PREF_PENDING_MD5 = "newappmd5";
	private static final String PREF_PENDING_DESC = "newappdesc";
	private static final String PREF_PENDING_VCODE = "newappver";

	/**
	 * Stores the update state reported by the update manager.
	 */
	private static final String PREF_UPDATE_FLAGS = "newapplevel";


	/**
	 * These defaults are used until updateScreenSize is called.
	 */

	// ==================== Public Accessors ====================
	public final void updateScreenSize(Context ctx) {
		// Reads the pixel size from the display metrics of the given context. setThumbSize decides
		// from the width stored here.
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
				// The category's list must exist in pendingMap. The search is linear and needs an
				// exact id match.
				for (Iterator iter = ((List) pendingMap.get("b2c")).iterator();
						iter.hasNext();)
					if (id == ((ShopEntry) iter.next()).shopId)
						return true;
				return false;
			case 0x20000:
				for (Iterator iter = ((List) pendingMap.get("taobao")).iterator();
						iter.hasNext();)
					if (id == ((ShopEntry) iter.next()).shopId)
						return true;
				return false;
			case 0x30000:
				for (Iterator iter = ((List) pendingMap.get("tmall")).iterator();
						iter.hasNext();)
					if (id == ((ShopEntry) iter.next()).shopId)
						return true;
				return false;
			default:
				return false;
			}
		}
	}

	public final void reloadAndNotify() {
		// Under the pendingMap lock, so a SiteDataLoader that replaces the lists at the same time
		// (it holds this lock from its copy of the favourites to the save) is not undone here.
		synchronized (pendingMap) {
			// Defaults are rebuilt and saved if the stored data is stale or cannot be loaded. The
			// change broadcast is sent in every case.
			if (isDataStale()) {
				// resetShops empties the three category lists in memory. saveShops then upserts
				// only the favorites, because it never deletes rows, and it stores the current
				// siteDataVersion as DataVersion.
				resetShops();
				saveShops();
			} else if (!loadShops()) {
				resetShops();
				saveShops();
			}
		}
		sendBroadcast(new Intent("com.brisatro.shopsites.ACTION_SITES_CHANGE"));
	}

	@Override
	public final boolean onApkDownloaded(boolean verified) {
		// The listener is called under the sharedHelper lock, so it runs one at a time with the
		// other callbacks here.
		synchronized (sharedHelper) {
			if (listener != null)
				listener.onApkDownloaded(verified);
		}
		// loaded is set whether or not the check succeeded. The APK path and version are stored
		// only on success.
		loaded = true;
		if (!verified)
			return false;

		String apkPath = sharedHelper.getApkPath();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_PENDING_APK, apkPath);
		// Only a verified download stores the APK path and version. The expected MD5 that the
		// upgrade menu checks against was stored earlier by onIndexChecked.
		editor.putInt(PREF_CACHED_VCODE, sharedHelper.getLatestVersion());
		editor.commit();
		return true;
	}

	@Override
	public final boolean onIndexChecked(boolean checkSuccess) {

		// After a failed check nothing is stored, the listener is not told and connected keeps its
		// value.
		if (!checkSuccess)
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
				listener.onIndexChecked(true);

			// Only the first <data2> block of the index content is parsed, and it is parsed on its
			// own thread.
			indexContent = sharedHelper.getIndexContent();
			if (indexContent != null)
				providerData = Utils.matchFirst(indexContent, "<data2>(.+?)</data2>");
		}
		if (providerData != null)
			new UpdateResultParser(this, providerData).start();
		// connected is set once the parser thread has started and before the download decisions
		// below. setListener reads it without a lock.
		connected = true;


		// The newest APK version is compared as a plain int against firstBuildDate. Dat data is
		// compared against siteDataVersion. A download starts only when the remote number is
		// strictly greater.
		if (newVersion > firstBuildDate) { //compare with current stored
			sharedHelper.startApkDownload();
		}

		if (sharedHelper.getDatVersion() > siteDataVersion) {
			sharedHelper.startDatDownload();
		}

		return true;
	}

	@Override
	public final boolean onDatDownloaded(boolean verified) {
		synchronized (sharedHelper) {
			if (listener != null)
				listener.onDatDownloaded(verified);
		}
		if (!verified)
			return false;

		int datVersion = sharedHelper.getDatVersion();
		// New site data is loaded only when the remote dat version is newer than siteDataVersion.
		// The loader runs on its own thread.
		if (datVersion > siteDataVersion) {
			// The loader gets the dat version, MD5 and file path from the update manager. Whatever
			// happens next depends on SiteDataLoader.
			SiteDataLoader loader = new SiteDataLoader(this, datVersion,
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
			// RecentItem.db is opened with openWritableDb, which creates the file and its table
			// when they are missing. The cursor and database are closed on every path.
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
					// The imgfile column is returned in the item's name field, and the loaders
					// below do the same.
					item.name = cursor.getString(cursor
							.getColumnIndex("imgfile"));
					// tbkgot is written as a boolean and read back as an int, where 1 means true.
					item.checked = 1 == cursor.getInt(cursor
							.getColumnIndex("tbkgot"));
					item.addedTime = cursor.getLong(cursor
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


	/**
	 * Runs the deletion on a new ItemDeleteThread and returns at once. The caller receives no
	 * result.
	 */
	public final void startDeleteItem(long numIid) {
		ItemDeleteThread thread = new ItemDeleteThread(this, numIid);
		thread.start();
	}

	/**
	 * Implemented in the native library that the static block loads.
	 */
	public native String getRE(int index);

	/**
	 * Passes the context to com.baidu.mobstat.b.b. It then dismisses the wait dialog from
	 * showWaitDialog, if one is set, and clears the reference.
	 */
	public final void clearStatistics(Context ctx) {
		com.baidu.mobstat.b.b(ctx);
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}


	public final boolean isUseMobile() {
		return useMobile;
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
			// The favor list must be present, because its size is read without a null check.
			favoriteList = (List) pendingMap.get("favor");
			// Returns 0 if the shop id is already a favorite, 1 if it was added and saved, and -1 if
			// it was added in memory but saveFavor failed.
			int listSize = favoriteList.size();
			// check favorite list duplicates
			for (int i = 0; i < listSize; i++) {
				if (id == ((ShopEntry) favoriteList.get(i)).sid)
					return 0;
			}

			ShopEntry entry = new ShopEntry(this);
			// Favorite ids keep 0x1010000 in the high bits and a running counter in the low 16 bits.
			// The first call gives 0x1010001. After 65535 calls the low part wraps to 0x0000.
			entry.shopId = 0x1010000 | (++lastFavorIndex & 0xFFFF);
			entry.sortIndex = favorSeq++;
			// The long id is narrowed to int here. The duplicate check above compares against this
			// narrowed value.
			entry.sid = (int) id;
			// The name starts as the id's digits, and both shop URLs are built from the id and
			// stored hex-encoded, just as in the other URL columns.
			entry.name = String.valueOf(id);
			entry.url = Utils.encodeHexCustom("http://shop" + id + ".taobao.com");
			entry.mobileUrl = Utils.encodeHexCustom("http://shop" + id + ".m.taobao.com");
			entry.favored = true; // favor !
			favoriteList.add(entry);
			boolean operationResult = saveFavor(entry);
			// saveSettings runs even when saveFavor failed, so the raised lastFavorIndex is
			// written to prefs in either case.
			saveSettings();
			return operationResult ? 1 : -1;
		}
	}

	/**
	 * Same result as loadBrowseHistory, but this one locks on dbHelper instead of dataLock.
	 */
	public final List loadItems() {
		synchronized (dbHelper) {
			// Reads table_item through dbHelper. A row whose columns fail to read is skipped, and
			// null is returned when no rows are left.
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
					item.name = cursor.getString(cursor
							.getColumnIndex("imgfile"));
					item.checked = 1 == cursor.getInt(cursor
							.getColumnIndex("tbkgot"));
					item.addedTime = cursor.getLong(cursor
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

	/**
	 * Returns coupons with the highest score2 first. Those whose validday is before today's date
	 * code are left out, and null is returned when none remain. Expired rows stay in the table
	 * until deleteExpiredCoupons runs.
	 */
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

	public final boolean removeFavor(String shopType, int index,
			ShopEntry entry) {
		synchronized (pendingMap) {
			List bizList = (List) pendingMap.get(shopType);
			if (bizList != null) {
				try {
					// The index is only a hint. If the entry there has a different id, the whole
					// list is searched by id. An index out of range throws, and the category
					// update is skipped.
					ShopEntry e = (ShopEntry) bizList.get(index);
					if (e.shopId != entry.shopId) {
						for (int i = 0; i < bizList.size(); i++) {
							e = (ShopEntry) bizList.get(i);
							if (e.shopId == entry.shopId) {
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
				if (((ShopEntry) favoriteList.get(i)).shopId == entry.shopId) {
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

	/**
	 * Mirrors removeFavor. It sets favored on the category entry, found at the given index or else
	 * by id, and saves that entry. Then it appends the entry to the favorites unless its shopId is
	 * already there.
	 */
	public final boolean addFavor(String shopType, int index,
			ShopEntry entry) {
		synchronized (pendingMap) {
			List bizList = (List) pendingMap.get(shopType);
			if (bizList != null) {
				try {
					// An index out of range throws and skips the category update, and the
					// favorites step still runs.
					ShopEntry e = (ShopEntry) bizList.get(index);
					if (e.shopId != entry.shopId) {
						for (int i = 0; i < bizList.size(); i++) {
							e = (ShopEntry) bizList.get(i);
							if (e.shopId == entry.shopId) {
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
				if (((ShopEntry) favoriteList.get(i)).shopId == entry.shopId)
					return true;
			}
			entry.favored = true;
			entry.sortIndex = favorSeq++;
			favoriteList.add(entry); // add to last
			// The saveFavor result is ignored, so true is returned even when the row was not
			// written.
			saveFavor(entry);
			return true;
		}
	}


	/**
	 * Passes every argument to a new ItemAddThread, starts it and returns at once with no result.
	 */
	public final void startSaveItem(ShopItem item, String imgPath, String clickUrl, boolean refresh, long browseTime) {
		ItemAddThread thread = new ItemAddThread(this, item, imgPath, clickUrl, refresh, browseTime);
		thread.start();
	}

	/**
	 * Passes every argument to a new ItemUpdateThread, starts it and returns at once with no
	 * result.
	 */
	public final void startStoreItem(ShopItem item, String imageFile, String buyUrl, boolean allowUpdate, long timestamp) {
		ItemUpdateThread thread = new ItemUpdateThread(this, item, imageFile, buyUrl, allowUpdate, timestamp);
		thread.start();
	}

	public final boolean saveItem(ShopItem item, String imgPath, String clickUrl, boolean refresh, long browseTime) {
		boolean saved = false;
		// A non-null clickUrl overrides the item's own detailUrl as the stored buy URL.
		String buyUrl = clickUrl;
		if (buyUrl == null)
			buyUrl = item.detailUrl;

		synchronized (dataLock) {
			SQLiteDatabase database = openWritableDb();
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

				// refresh is stored as tbkgot, and the loaders read it back into the item's
				// checked flag.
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

	/**
	 * Performs the same upsert as saveItem, but through dbHelper under the dbHelper lock rather
	 * than on RecentItem.db under dataLock.
	 */
	public final boolean storeItem(ShopItem item, String imgPath, String clickUrl, boolean refresh, long browseTime) {
		boolean stored = false;
		String buyUrl = clickUrl;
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

	/**
	 * Deletes the row for numIid through dbHelper. Returns true unless an exception occurs, even
	 * when no row matched.
	 */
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
					item.name = cursor.getString(cursor
							.getColumnIndex("imgfile"));
					item.checked = 1 == cursor.getInt(cursor
							.getColumnIndex("tbkgot"));
					item.addedTime = cursor.getLong(cursor
							.getColumnIndex("browsetime"));
					// Each item is added only after all its columns were read, so a row that fails
					// part way is left out of the map.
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

		// dbHelper, prefs and pendingMap are assigned before the threads started at the end,
		// because the methods those threads may call lock on these objects.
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
		// Sets the APK and data file names that the update manager uses. They match the names used
		// for apkFilePath and dataFilePath.
		UpdateManager.setFileNames("ShopSites.apk", "u.dat");

		// Both background threads start last, once the paths, the database helper and the update
		// manager are ready.
		FontInstallThread fontThread = new FontInstallThread(this);
		fontThread.start();

		UpdateSourcesThread uThread = new UpdateSourcesThread(this);
		uThread.start();
    }


}
