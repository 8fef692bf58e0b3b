/*
 * Builds a list of shop coupons scraped from paged web listings. loadCoupons takes up to ten raw
 * entries per call, matches seller and activity ids with patterns loaded from the app, fetches
 * each seller's rate page for a nick and shop type, and posts each new coupon to uiHandler as
 * message 2. It then sends the collected nicks to the TOP client, and parseShops stores the
 * returned shop links and titles, sending message 1 for each. seenActivityIds keeps an activity id
 * from being posted twice, whether it comes from the network or the cache. onStop saves the items
 * to a GB2312 tagged file and the paging position to preferences; restoreState reads both back,
 * and cached items are replayed only if they were saved within the last day.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.telbedex.base.Utils;

public class YhqListAct extends Activity
{
	/**
	 * Raw listing entries; loadCoupons reads indexes below rawCount.
	 */
	List rawItems;
	/**
	 * Always read under its own lock in onStop.
	 */
	List items;
	/**
	 * Keyed by activity id; any id found here is never posted to the handler again.
	 */
	HashMap seenActivityIds;
	HashMap shopTitles;
	HashMap shopLinks;

	TopApiClientWrapper client = new TopApiClientWrapper("YOUR_APP_KEY");
	ShopSitesApp app;
	LayoutInflater inflater = null;
	ListView listView = null;
	boolean footerAdded = false;
	View footerView = null;
	BaseAdapter adapter;

	/**
	 * First visible row, captured in onPause and restored in onResume.
	 */
	private int savedPosition = 0;
	int clickedPosition = 0;
	/**
	 * Listing page number, starting at 1; loadNextBatch moves it forward no further than 10.
	 */
	int pageNo = 1;
	int rawCount = 0;
	/**
	 * Offset into rawItems; advanceStartIndex moves it by 20 and resetStartIndex sets it back to
	 * 0.
	 */
	int startIndex = 0;
	/**
	 * Copied into the total of every coupon that loadCoupons creates.
	 */
	int storedPage = 0;
	Handler uiHandler = new YhqListHandler(this);

	// Patterns filled in at runtime by loadPatterns()
	static String itemRe;
	static String nickRe;
	static String descRe;
	static String sellerIdRe;
	static String activityIdRe;
	static String linkBlockRe;
	static String linkUrlRe;
	static String couponBlockRe;
	static String couponIdRe;
	static String priceBlockRe;
	static String priceRe;
	/**
	 * Captures the text between the validity label and the next <br>, with surrounding whitespace
	 * allowed.
	 */
	static String validityRe = "<br>[\n\r\t ]*有效期至(.+?)[\n\r\t ]*<br>";

	private static String pageUrlTemplate = "http://dongtai.taobao.com/square.htm?type=3&page=%%pageno%%";
	static String rateUrlTemplate = "http://rate.taobao.com/user-rate-%%sellerid%%.htm";
	private static String bonusUrlTemplate = "http://ecrm.taobao.com/shopbonusapply/buyer_apply.htm?activity_id=%%activityid%%&seller_id=%%sellerid%%";

	/**
	 * For page 3 the placeholder becomes "3", giving the page=3 listing URL.
	 */
	public static String pageUrl(int page)
	{
		return pageUrlTemplate.replace("%%pageno%%", String.valueOf(page));
	}

	/**
	 * Fills both placeholders, so seller 5 and activity 7 give activity_id=7&seller_id=5.
	 */
	public static String buildBonusUrl(long sellerId, long actId)
	{
		return bonusUrlTemplate.replace("%%sellerid%%", String.valueOf(sellerId)).replace("%%activityid%%", String.valueOf(actId));
	}

	// Parses up to 10 raw items from the given index, fetches each seller's rate page
	// and asks the TOP API for shop links of the collected seller nicks
	static void loadCoupons(YhqListAct act, int start)
	{
		StringBuffer nicks;
		int i;
		String itemText;
		long sellerId;
		long activityId;
		String desc;
		String validity;
		String linkBlock;
		String shopName;
		String cleanDesc;
		String rateUrl;
		String ratePage;
		String sellerNick;
		String sellerInfo;
		String couponBlock;
		String priceBlock;
		ShopItemInfo info;
		int limit;
		int reduce;
		Message message;

		nicks = new StringBuffer();
		// Stops at whichever comes first, ten entries or the end of the raw items; start 20 with
		// rawCount 25 handles entries 20 to 24.
		for (i = start; (i < start + 10) && (i < act.rawCount); i++)
		{
			itemText = (String) act.rawItems.get(i);
			try
			{
				sellerId = Long.parseLong(Utils.matchFirst(itemText, sellerIdRe));
				activityId = Long.parseLong(Utils.matchFirst(itemText, activityIdRe));
			}
			catch (Exception ex)
			{
				// An entry whose seller or activity id is missing or not numeric is skipped
				// without a network call.
				continue;
			}
			desc = Utils.matchFirst(itemText, descRe);
			validity = Utils.matchFirst(itemText, validityRe);
			linkBlock = Utils.matchFirst(itemText, linkBlockRe);
			shopName = null;
			if (linkBlock != null)
				shopName = Utils.matchFirst(linkBlock, linkUrlRe);
			cleanDesc = Utils.trimWhitespace(desc);
			rateUrl = rateUrlTemplate.replace("%%sellerid%%", String.valueOf(sellerId));
			// A failed rate-page fetch leaves the nick null, and the entry is then dropped at the
			// nick check below.
			try
			{
				ratePage = Utils.httpGetTextCharset(rateUrl, "GB2312");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				ratePage = null;
			}
			sellerNick = null;
			if (ratePage != null)
			{
				couponBlock = Utils.matchFirst(ratePage, couponBlockRe);
				if (couponBlock != null)
					sellerNick = Utils.matchFirst(couponBlock, couponIdRe);
				priceBlock = Utils.matchFirst(ratePage, priceBlockRe);
				if (priceBlock != null)
					sellerInfo = Utils.matchFirst(priceBlock, priceRe);
				else
					sellerInfo = null;
				if (sellerInfo != null)
					sellerInfo = sellerInfo.replace("&nbsp;", "");
			}
			else
			{
				sellerInfo = null;
				sellerNick = null;
			}
			// Only entries whose rate page yields a nick become coupons, because the nick keys the
			// shop maps.
			if (sellerNick != null)
			{
				info = new ShopItemInfo();
				reduce = 0;
				try
				{
					// "满200减20" gives limit 200 and reduce 20, so score2 = 20*10000/200 = 1000; a
					// failed parse leaves limit 10000 and score2 0.
					limit = Integer.parseInt(Utils.matchFirst(cleanDesc, "满(.+?)减"));
					reduce = Integer.parseInt(Utils.matchFirst(cleanDesc, "减(.+?)$"));
				}
				catch (Exception ex)
				{
					limit = 10000;
				}
				info.score1 = limit;
				info.score2 = reduce * 10000 / limit;
				info.total = act.storedPage;
				info.description = cleanDesc;
				info.validDate = validity;
				info.shopTitle = shopName;
				info.sellerId = sellerId;
				info.activityId = activityId;
				info.shopUrl = "http://store.taobao.com/shop/view_shop.htm?user_number_id=" + sellerId;
				// sellerNick is the key for shopLinks and shopTitles.
				info.sellerNick = sellerNick;
				info.shopType = sellerInfo;
				// Duplicate activity ids are neither posted nor added to nicks, so each nick is
				// sent once for each new coupon.
				if (!act.seenActivityIds.containsKey(activityId))
				{
					message = act.uiHandler.obtainMessage(2);
					message.obj = info;
					act.uiHandler.sendMessage(message);
					act.seenActivityIds.put(activityId, Boolean.TRUE);
					nicks.append(sellerNick);
					nicks.append(",");
				}
			}
		}
		// Nicks are comma-joined with a trailing comma, and the call is made even when no new
		// coupons were found.
		act.parseShops(act.client.convertShops(nicks.toString(), "yhq"));
	}

	/**
	 * Walks the nested conversion response and stores each shop's link and title under its seller
	 * nick. A missing key at any level does nothing, and an exception ends the loop but keeps the
	 * shops already stored.
	 */
	private void parseShops(JSONObject obj)
	{
		JSONObject convResp;
		JSONObject shops;
		JSONObject shop;
		JSONArray shopList;
		String shopNick;
		String shopTitle;
		String shopUrl;
		int shopCount, i;

		try
		{
			if (obj != null)
			{
				if (obj.has("taobaoke_mobile_shops_convert_response"))
				{
					convResp = obj.getJSONObject("taobaoke_mobile_shops_convert_response");
					if (convResp.has("taobaoke_shops"))
					{
						shops = convResp.getJSONObject("taobaoke_shops");
						if (shops.has("taobaoke_shop"))
						{
							shopList = shops.getJSONArray("taobaoke_shop");
							shopCount = shopList.length();

							for (i = 0; i < shopCount; i++)
							{
								shop = (JSONObject)shopList.get(i);
								shopNick = shop.getString("seller_nick");
								shopTitle = shop.getString("shop_title");
								shopUrl = shop.getString("click_url");
								synchronized (shopLinks)
								{
									shopLinks.put(shopNick, shopUrl);
								}
								synchronized (shopTitles)
								{
									shopTitles.put(shopNick, shopTitle);
								}
								// Sends message 1 once per converted shop, not once per response.
								uiHandler.sendEmptyMessage(1);
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Replays the cached coupons through the same message-2 path as loadCoupons. It returns at
	 * once when the last save is more than 86,400,000 ms (one day) old, or when the file is
	 * missing, unreadable or holds no entries.
	 */
	private void loadCachedYhqs()
	{
		SharedPreferences prefs;
		long cacheMillis;
		byte rawBytes[];
		String cachedYhqContent;
		List yhqs;
		Iterator it;
		String yhqText;
		ShopItemInfo info;
		Message message;
		String shopUrl;

		prefs = getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE);
		cacheMillis = prefs.getLong("lastyhqtime", 0);
		if ((System.currentTimeMillis() - cacheMillis) > 86400000L)
			return;
		cachedYhqContent = null;
		rawBytes = Utils.readFileBytes(new File(app.appDir + "cache2/yhqinfos"));
		if (rawBytes != null)
		{
			try
			{
				cachedYhqContent = new String(rawBytes, "GB2312");
			}
			catch (UnsupportedEncodingException ex)
			{
			}
		}
		if (cachedYhqContent == null)
			return;
		yhqs = Utils.matchAll(cachedYhqContent, "<yhq>(.+?)</yhq>");
		if ((yhqs == null) || (yhqs.size() == 0))
			return;
		for (it = yhqs.iterator(); it.hasNext(); )
		{
			yhqText = (String)it.next();
			info = new ShopItemInfo();
			// Entries without both ids are skipped, since the activity id drives de-duplication.
			try
			{
				info.sellerId = Long.parseLong(Utils.matchFirst(yhqText, "<yhq7>(.+?)</yhq7>"));
				info.activityId = Long.parseLong(Utils.matchFirst(yhqText, "<yhq8>(.+?)</yhq8>"));
			}
			catch (Exception ex)
			{
				continue;
			}
			try
			{
				info.score1 = Integer.parseInt(Utils.matchFirst(yhqText, "<yhq1>(.+?)</yhq1>"));
				info.score2 = Integer.parseInt(Utils.matchFirst(yhqText, "<yhq2>(.+?)</yhq2>"));
			}
			catch (Exception ex)
			{
				info.score1 = 10000;
				info.score2 = 0;
			}
			try
			{
				info.total = Integer.parseInt(Utils.matchFirst(yhqText, "<yhq3>(.+?)</yhq3>"));
			}
			catch (Exception ex)
			{
			}
			info.description = Utils.matchFirst(yhqText, "<yhq4>(.+?)</yhq4>");
			info.validDate = Utils.matchFirst(yhqText, "<yhq5>(.+?)</yhq5>");
			info.shopTitle = Utils.matchFirst(yhqText, "<yhq6>(.+?)</yhq6>");
			info.sellerNick = Utils.matchFirst(yhqText, "<yhq9>(.+?)</yhq9>");
			info.shopType = Utils.matchFirst(yhqText, "<yhq10>(.+?)</yhq10>");
			shopUrl = Utils.matchFirst(yhqText, "<yhq11>(.+?)</yhq11>");
			// Restores the cached link into shopLinks, so the shop URL comes back without a new
			// conversion call.
			if ((shopUrl != null) && (info.sellerNick != null))
			{
				synchronized (shopLinks)
				{
					shopLinks.put(info.sellerNick, shopUrl);
				}
			}
			info.shopUrl = "http://store.taobao.com/shop/view_shop.htm?user_number_id=" + info.sellerId;
			if (!seenActivityIds.containsKey(info.activityId))
			{
				message = uiHandler.obtainMessage(2);
				message.obj = info;
				uiHandler.sendMessage(message);
				seenActivityIds.put(info.activityId, Boolean.TRUE);
			}
		}
	}

	/**
	 * Reads the paging position from preferences using the same keys that onStop writes, and
	 * replays cached coupons. It returns the cached page text, or null if the file is missing or
	 * cannot be decoded.
	 */
	final String restoreState()
	{
		byte rawBytes[];
		String responseStr;
		SharedPreferences preferences;

		preferences = getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE);
		pageNo = preferences.getInt("yhqcurtbpage", 1);
		startIndex = preferences.getInt("yhqcurstartidx", 0);
		storedPage = preferences.getInt("hyqcurpage", 0);

		// Immediate local cache loading
		responseStr = null;
		rawBytes = Utils.readFileBytes(new File(app.appDir + "cache2/yhqpage"));
		if (rawBytes != null)
		{
			try
			{
				responseStr = new String(rawBytes, "GB2312");
			}
			catch (UnsupportedEncodingException ex)
			{
			}
		}
		loadCachedYhqs();
		return responseStr;
	}

	static boolean clearFooterAdded(YhqListAct act)
	{
		act.footerAdded = false;
		return false;
	}

	/**
	 * Must run before loadCoupons, because the pattern fields stay null until set here from getRE
	 * ids 512 to 522.
	 */
	static void loadPatterns(YhqListAct act)
	{
		itemRe = act.app.getRE(512);
		nickRe = act.app.getRE(513);
		descRe = act.app.getRE(514);
		sellerIdRe = act.app.getRE(515);
		activityIdRe = act.app.getRE(516);
		linkBlockRe = act.app.getRE(517);
		linkUrlRe = act.app.getRE(518);
		couponBlockRe = act.app.getRE(519);
		couponIdRe = act.app.getRE(520);
		priceBlockRe = act.app.getRE(521);
		priceRe = act.app.getRE(522);
	}

	/**
	 * Always returns 0 after resetting the index.
	 */
	static int resetStartIndex(YhqListAct act)
	{
		act.startIndex = 0;
		return 0;
	}

	// Loads the next batch of items, or the next page (up to page 10) once all items are used
	static void loadNextBatch(YhqListAct act)
	{
		// Once the entries are used up, pageNo 9 moves to 10 and sends message 3; at 10 nothing
		// more is loaded.
		if (act.startIndex >= act.rawCount)
		{
			if (act.pageNo < 10)
			{
				act.pageNo++;
				act.uiHandler.sendEmptyMessage(3);
			}
		}
		else
			new YhqPageThread(act).start();
	}

	/**
	 * Returns the new offset, so 0 becomes 20.
	 */
	static int advanceStartIndex(YhqListAct act)
	{
		return act.startIndex += 20;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		TextView tv;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lists);

		app = (ShopSitesApp) getApplication();

		inflater = LayoutInflater.from(this);
		items = new ArrayList();
		seenActivityIds = new HashMap();
		shopTitles = new HashMap();
		shopLinks = new HashMap();

		tv = (TextView) findViewById(R.id.listtitle);
		tv.setText("淘宝优惠券");

		uiHandler.sendEmptyMessage(3);

		listView = (ListView) findViewById(R.id.listview);
		View emptyView = findViewById(R.id.emptycart);
		listView.setEmptyView(emptyView);

		// Adds the footer only once, and it loads more coupons when tapped.
		if (!footerAdded)
		{
			footerView = inflater.inflate(R.layout.footview, null);
			footerView.setOnClickListener(new YhqMoreClickListener(this));
			listView.addFooterView(footerView);
			footerAdded = true;
		}
		adapter = new YhqListAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		app.addMenuItems(menu);
		ShopSitesApp.addMenuItems2(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		app.handleMenuAction(this, item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		app.clearStatistics(this);
		// Saved here so that onResume can return the list to the same place.
		savedPosition = listView.getFirstVisiblePosition();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		app.startStats(this);

		Toast.makeText(this, "领取优惠券时将打开淘宝页面,请注意查看页面内容是否领取成功", Toast.LENGTH_SHORT).show();
		// The position is restored only when it is above zero and the adapter has more rows than
		// that index.
		if ((adapter.getCount() > savedPosition)
			&& (savedPosition > 0))
		{
			// For example, a saved position of 5 with clickedPosition 8 restores row 6.
			if (clickedPosition > (savedPosition + 2))
				savedPosition++;
			listView.setSelection(savedPosition);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		app.initAnalytics(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		app.flushStats(this);

		StringBuffer buf;
		SharedPreferences prefs;
		int count, i;
		ShopItemInfo info;
		String shopTitle;
		String shopUrl;

		buf = new StringBuffer();
		synchronized (items)
		{
			count = items.size();
		}
		// With no items, neither the cache file nor the preferences are written, so the earlier
		// save and its timestamp remain.
		if (count == 0)
			return;
		for (i = 0; i < count; i++)
		{
			// Each item is fetched under its own short lock instead of holding the lock for the
			// whole loop.
			synchronized (items)
			{
				info = (ShopItemInfo) items.get(i);
			}
			buf.append("<yhq>");
			buf.append("<yhq1>");
			buf.append(info.score1);
			buf.append("</yhq1>");
			buf.append("<yhq2>");
			buf.append(info.score2);
			buf.append("</yhq2>");
			buf.append("<yhq3>");
			buf.append(info.total);
			buf.append("</yhq3>");

			// Null fields get no tag, and loadCachedYhqs reads a missing tag back as null.
			if (info.description != null)
			{
				buf.append("<yhq4>");
				buf.append(info.description);
				buf.append("</yhq4>");
			}
			if (info.validDate != null)
			{
				buf.append("<yhq5>");
				buf.append(info.validDate);
				buf.append("</yhq5>");
			}
			synchronized (shopTitles)
			{
				// For yhq6 a shop title keyed by the nick is preferred over info.shopTitle.
				shopTitle = (String) shopTitles.get(info.sellerNick);
			}
			if (shopTitle == null)
				shopTitle = info.shopTitle;

			if (shopTitle != null)
			{
				buf.append("<yhq6>");
				buf.append(shopTitle);
				buf.append("</yhq6>");
			}
			buf.append("<yhq7>");
			buf.append(info.sellerId);
			buf.append("</yhq7>");
			buf.append("<yhq8>");
			buf.append(info.activityId);
			buf.append("</yhq8>");

			if (info.sellerNick != null)
			{
				buf.append("<yhq9>");
				buf.append(info.sellerNick);
				buf.append("</yhq9>");
			}
			if (info.shopType != null)
			{
				buf.append("<yhq10>");
				buf.append(info.shopType);
				buf.append("</yhq10>");
			}
			// Saves the converted link under yhq11 so that loadCachedYhqs can restore shopLinks.
			synchronized (shopLinks)
			{
				shopUrl = (String) shopLinks.get(info.sellerNick);
			}
			if (shopUrl != null)
			{
				buf.append("<yhq11>");
				buf.append(shopUrl);
				buf.append("</yhq11>");
			}
			buf.append("</yhq>");
		}
		// A failed write is ignored, and the preferences below are still updated.
		try
		{
			Utils.writePathBytes(app.appDir + "cache2/yhqinfos", buf.toString().getBytes("GB2312"));
		}
		catch (Exception ex)
		{
		}

		// lastyhqtime is the timestamp that loadCachedYhqs checks against its one-day limit.
		prefs = getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE);
		prefs.edit().
				putLong("lastyhqtime", System.currentTimeMillis()).
				putInt("yhqcurtbpage", pageNo).
				putInt("yhqcurstartidx", startIndex).
				putInt("hyqcurpage", storedPage).
				commit();
	}
}
