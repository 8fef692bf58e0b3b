/*
 * Plain record for one shop, filled through a chain of constructors that each add a group of
 * fields on top of the base constructor. Every constructor accepts the ShopSitesApp argument but
 * never stores or uses it. Fields that a constructor leaves out keep Java defaults: 0, false or
 * null.
 */
package com.brisatro.shopsites;

/**
 * One shop of the b2c, taobao, tmall or favorites list. shopId is the app's site id, whose high 16
 * bits tell the list (0x10000 b2c, 0x20000 taobao, 0x30000 tmall, 0x1010000 added by barcode); sid
 * is the Taobao shop number. url and mobileUrl hold hex-custom encoded text.
 */
final class ShopEntry {
	int shopId;
	int sortIndex;
	String name;
	String url;
	String mobileUrl;
	String type;
	String desc;
	/**
	 * favored is false unless a constructor with the favored flag, the copy constructor, or the
	 * favorites-table constructor sets it.
	 */
	boolean favored;
	int sid;
	String itemScore;
	String serviceScore;
	String deliveryScore;
	String sellerNick;
	String sellerCredit;
	/**
	 * isTmall is set only by the copy constructor and the last constructor; all others leave it
	 * false.
	 */
	boolean isTmall;

	/**
	 * Leaves every field at its default value.
	 */
	ShopEntry(ShopSitesApp app) {
	}

	// A copy of another entry, as stored in the favorites list.
	ShopEntry(ShopSitesApp app, ShopEntry from) {
		// Field values are passed on one by one, and isTmall is set afterwards because no chained
		// constructor takes it together with a favored value.
		this(app, from.shopId, from.sortIndex, from.name, from.url, from.mobileUrl, from.type, from.desc, from.favored,
				from.sid, from.itemScore, from.serviceScore, from.deliveryScore, from.sellerNick, from.sellerCredit);
		isTmall = from.isTmall;
	}

	ShopEntry(ShopSitesApp app, int shopId, int sortIndex, String name, String url, String mobileUrl, String type, String desc) {
		this.shopId = shopId;
		this.sortIndex = sortIndex;
		this.name = name;
		this.url = url;
		this.mobileUrl = mobileUrl;
		this.type = type;
		this.desc = desc;
	}

	ShopEntry(ShopSitesApp app, int shopId, int sortIndex, String name, String url, String mobileUrl, String type, String desc,
			boolean favored) {
		this(app, shopId, sortIndex, name, url, mobileUrl, type, desc);
		this.favored = favored;
	}

	ShopEntry(ShopSitesApp app, int shopId, int sortIndex, String name, String url, String mobileUrl, String type, String desc,
			int sid, String itemScore, String serviceScore, String deliveryScore, String sellerNick, String sellerCredit) {
		// Seller fields are added on top of the base fields, and favored stays false.
		this(app, shopId, sortIndex, name, url, mobileUrl, type, desc);
		this.sid = sid;
		this.itemScore = itemScore;
		this.serviceScore = serviceScore;
		this.deliveryScore = deliveryScore;
		this.sellerNick = sellerNick;
		this.sellerCredit = sellerCredit;
	}

	ShopEntry(ShopSitesApp app, int shopId, int sortIndex, String name, String url, String mobileUrl, String type, String desc,
			boolean favored, int sid, String itemScore, String serviceScore, String deliveryScore, String sellerNick, String sellerCredit) {
		this(app, shopId, sortIndex, name, url, mobileUrl, type, desc, sid, itemScore, serviceScore, deliveryScore, sellerNick, sellerCredit);
		this.favored = favored;
	}

	// A row of the favorites table: always favored.
	ShopEntry(ShopSitesApp app, int shopId, int sortIndex, String name, String url, String mobileUrl, String type, String desc,
			int sid, String itemScore, String serviceScore, String deliveryScore, String sellerNick, String sellerCredit, boolean isTmall) {
		// Passes true for favored, so any entry built this way counts as favored whatever its data
		// says.
		this(app, shopId, sortIndex, name, url, mobileUrl, type, desc, true, sid, itemScore, serviceScore, deliveryScore, sellerNick, sellerCredit);
		this.isTmall = isTmall;
	}
}
