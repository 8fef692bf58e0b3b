package com.brisatro.shopsites;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;

import analytics.agent.EventAgent;

import com.telbedex.base.AppConfig;
import com.telbedex.base.UpdateManager;
import com.telbedex.base.Utils;
import com.telbedex.base.ValueChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public class ShopSitesApp extends Application implements ValueChecker {
	
	private String sessionKey = "";
	private String keywordB = "";
	private String keywordC = "";
	private String keywordD = "";
	public String clientId = "t124788860090610";
	private String sdCardRoot = "/sdcard";
	public String appDir = sdCardRoot + "/ShopSites/";
	public String apkFilePath = appDir + "ShopSites.apk";
	
	public String dataFilePath = appDir + "u.dat";
	static {
		System.loadLibrary("shopsites");
	}
	private SiteDbHelper dbHelper;
	public UpdateManager sharedHelper = UpdateManager.getInstance();

	private AppConfig appConfig;
	private ValueChecker listener = null;

	public boolean connected = false;
	public boolean loaded = false;
	SharedPreferences prefs;
	HashMap pendingMap = null;
	
	public HashMap itemCache = null;
	private int firstBuildDate = 20131208;
	int appVersionLevel = 20130412;

	private int lastFavorIndex = 0;
	private Object dataLock = new Object();
	private int favorSeq = 1;
	boolean enabled = true;
	private Dialog alertDialog = null;
	private Bitmap bgBitmap = null;
	private Bitmap addFavorBitmap = null;
	private Bitmap logoBitmap = null;

	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("消息")
		.setMessage(message)
		.setPositiveButton("确定", null).show();
	}
	public static void recordEvent(Context context, String eventId, String attribute, String label) {
	    HashMap map = new HashMap();
	    map.put(attribute, label);
	    EventAgent.onEvent(eventId, map);
	    com.baidu.mobstat.b.a(context, eventId + attribute, label);
	}

	// Builds the client id from the first launch time and a CRC of the device's android id.
	static void initClientId(ShopSitesApp app, long time) {
		if (app.prefs != null) {
			long firstTime = app.prefs.getLong("ShopSites2First", 0L);
			long crcValue;
			if (firstTime == 0L) {
				SharedPreferences.Editor editor = app.prefs.edit();
				editor.putLong("ShopSites2First", time);
				String androidId = null;
				try {
					androidId = Settings.Secure.getString(app.getContentResolver(), "android_id");
				} catch (Exception e) {
				}
				String idText = TextUtils.isEmpty(androidId) ? "unknown" : androidId;
				CRC32 crc = new CRC32();
				crc.reset();
				crc.update(idText.getBytes());
				crcValue = crc.getValue();
				editor.putLong("clientid", crcValue);
				editor.commit();
			} else {
				crcValue = app.prefs.getLong("clientid", firstTime);
				time = firstTime;
			}
			String timeText = "00000000" + String.valueOf(time);
			String crcText = "0000000" + String.valueOf(crcValue);
			app.clientId = "t" + timeText.substring(timeText.length() - 8)
					+ crcText.substring(crcText.length() - 7);
		}
	}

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
		List b2cShops = (List) latestShops.get("b2c");
		List taobaoShops = (List) latestShops.get("taobao");
		List tmallShops = (List) latestShops.get("tmall");
		for (ShopEntry shop : (List<ShopEntry>) shops) {
			int shopId = shop.shopId;
			switch (shopId & 0xFFFF0000) {
			case 65536:
				for (ShopEntry source : (List<ShopEntry>) b2cShops) {
					if (shopId == source.shopId) {
						shop.name = source.name;
						shop.url = source.url;
						shop.mobileUrl = source.mobileUrl;
						shop.type = source.type;
						shop.desc = source.desc;
						source.favor = true;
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
						source.favor = true;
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
						source.favor = true;
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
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
	
	public static void openUrl(Context myContext, String str) {
		try {
			Intent myIntent = new Intent();
			myIntent.setAction("android.intent.action.VIEW");
			myIntent.setData(Uri.parse(str));
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
			myContext.startActivity(myIntent);
		} catch (Exception e) {
			try {
				Uri uri = Uri.parse(str);
				Intent viewIntent = new Intent("android.intent.action.VIEW",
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
		if (app.dataVersion <= 20130310) {
			data = null;
		} else if (app.itemMap.size() == 0 && (app.keyArray == null || app.keyArray.length == 0)) {
			data = null;
		} else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("<data2><ver>");
			buffer.append(app.dataVersion);
			buffer.append("</ver>");
			if (app.keyArray != null && app.keyArray.length > 0) {
				buffer.append("<keys><count>");
				buffer.append(app.keyArray.length);
				buffer.append("</count>");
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
	
	public HashMap itemIndexMap = new HashMap();
	public HashMap itemMap = new HashMap();
	
	private void parseShopData(String str) {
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
			if ((keyArray != null) && (keyArray.length > 0)) {
				keysLoaded = true;
			}
		}

	}

	public String[] keyArray = null;
	public boolean keysLoaded = false;
	int dataVersion = 20130310;
	private int screenWidth = 480;
	private int screenHeight = 800;

	public static boolean addMenuItems2(Menu menu) {
		if (Utils.toDateCode(System.currentTimeMillis()) < 20120601) {
			menu.add(Menu.NONE, 5, 0, "导入淘宝店铺").setIcon(
					android.R.drawable.ic_menu_set_as);
			menu.add(Menu.NONE, 6, 0, "淘宝账号授权").setIcon(
					android.R.drawable.ic_menu_myplaces);
		}
		return true;
	}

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
				values.put("favor", shopEntry.favor);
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

	public static void recordSimpleEvent(Context context, String eventId) {
	    EventAgent.onEvent(eventId);
	    com.baidu.mobstat.b.a(context, eventId, eventId);
	}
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

	public static void startStats(Context context) {
	    com.baidu.mobstat.b.a(context);
	}

	private boolean deleteShop(int shopIndex) {
		String tableName = "";
		switch (shopIndex & 0xFFFF0000) {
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
						new String[] { String.valueOf(shopIndex) });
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
				values.put("favor", shopEntry.favor);
				values.put("sid", shopEntry.sid);
				values.put("iscore", shopEntry.itemScore);
				values.put("sscore", shopEntry.serviceScore);
				values.put("dscore", shopEntry.deliveryScore);
				values.put("seller_nick", shopEntry.sellerNick);
				values.put("seller_credit", shopEntry.sellerCredit);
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

	
	public static void initAnalytics(Context context) {
	    EventAgent.startSession(context, "YOUR_ANALYTICS_KEY");
	}

	static void loadSearchData(ShopSitesApp app) {
		String data = null;
		FileInputStream fin = null;
		byte[] bytes;
		try {
			fin = app.openFileInput("tbsearch.dat");
			bytes = Utils.readBytes(fin);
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
				app.parseShopData(data);
			}
		}
	}

	public static void flushStats(Context context) {
	    EventAgent.endSession(context);
	}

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

}
