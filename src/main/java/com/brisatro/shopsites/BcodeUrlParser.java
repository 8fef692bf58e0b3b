/*
 * Classifies a scanned string on a background thread and stores any shop or item id it finds in
 * the owning ParseBcodeAct. The checks run in turn on the lowercased string. An http or https
 * prefix marks it a web URL, shop prefixes lead to parseShopID and item prefixes lead to
 * parseItemID. Message 6 is then posted so the UI can enable buttons, and if isItem is set by
 * then, the item is fetched through apiClient and parsed.
 */
package com.brisatro.shopsites;

import org.json.JSONObject;

final class BcodeUrlParser extends Thread {

	final ParseBcodeAct parseAct;
	final String url;

	BcodeUrlParser(ParseBcodeAct act, String s) {
		parseAct = act;
		url = s;
	}

	@Override
	public final void run() {

		String lowerUrl = url.toLowerCase();

		String httpPrefix = "http://";
		String httpsPrefix = "https://";

		if (lowerUrl.startsWith(httpPrefix)|| lowerUrl.startsWith(httpsPrefix)) {
			ParseBcodeAct.setWebUrlFlag(parseAct);
		}

		// mshop url format
		String mShopUrlPrefix = "http://ma.m.taobao.com/";

		// parse mshop url
		if (lowerUrl.startsWith(mShopUrlPrefix)) {
			// The mobile shop link is resolved from the original, not lowercased, string, and a
			// null result skips id parsing.
			String url = ParseBcodeAct.resolveRedirect(this.url);
			if (url != null) {
				ParseBcodeAct.parseShopID(parseAct, url);
			}
		}

		// normal shop url format
		String normalShopUrlPrefix = "http://shop";

		// check if the url is a shop url
		if (lowerUrl.startsWith(normalShopUrlPrefix)){
			ParseBcodeAct.parseShopID(parseAct, lowerUrl);
		}

		// item detail url format
		String taobaoItemUrlPrefix = "http://item.taobao.com/item.htm";
		String tmallItemUrlPrefix = "http://detail.tmall.com/item.htm";
		String m2itemUrlPrefix = "http://a.m.taobao.com/i";

		if (lowerUrl.startsWith(taobaoItemUrlPrefix) || lowerUrl.startsWith(tmallItemUrlPrefix) || lowerUrl.startsWith(m2itemUrlPrefix)) {
			ParseBcodeAct.parseItemID(parseAct, lowerUrl);
		}

		parseAct.handler.sendEmptyMessage(6);

		if (parseAct.isItem) {
			JSONObject obj = parseAct.apiClient.getItemById(parseAct.shopOrItemId);
			parseAct.scannedItem = ApiParser.parseItem(obj);
			if (parseAct.scannedItem != null) {
				ParseBcodeAct.setItemFetched(parseAct);
			}
		}
	}
}
