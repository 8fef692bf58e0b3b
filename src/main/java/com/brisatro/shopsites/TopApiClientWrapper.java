/*
 * Wraps a TopAndroidClient built from an app key and turns each supported TOP method into one call
 * that returns a JSONObject. Every method fills a fresh TopParameters with the method name, fields
 * and parameters. It hands these to client.api with a new ApiResultListener and returns that
 * listener's result right after api() returns. A null return means onComplete had not stored a
 * response by then, which includes API errors and exceptions because the listener drops them. No
 * state is shared between calls besides the client.
 */
package com.brisatro.shopsites;

import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.TopParameters;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 对淘宝API的封装，简化调用流程
 *
 */
public final class TopApiClientWrapper
{
	private TopAndroidClient client;
	
	TopApiClientWrapper(String appKey)
	{
		// The client is obtained once per wrapper and reused by every call below.
		client = TopAndroidClient.getAndroidClientByAppKey(appKey);
	}

	/**
	 * 对应tmall.selected.items.search接口，按类目获取商品 
	 * @param categoryId
	 */
	public final JSONObject searchSelectedItems(long categoryId)
	{
		// Unlike the other methods, no fields list is added here; only cid is sent.
		TopParameters tp = new TopParameters();
		tp.setMethod("tmall.selected.items.search");
		tp.addParam("cid", String.valueOf(categoryId));
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;
	}

	/**
	 * 对应tmall.temai.items.search接口，获取特卖商品，每页48个 
	 * @param categoryId
	 * @param pageIndex
	 */
	public final JSONObject searchTemaiItems(long categoryId, int pageIndex)
	{
		TopParameters tp = new TopParameters();
		tp.setMethod("tmall.temai.items.search");
		tp.addParam("cat", String.valueOf(categoryId));
		// Converts a page index to an item offset at 48 per page, e.g. page 0 starts at 0 and page
		// 2 at 96.
		tp.addParam("start", String.valueOf(48 * pageIndex));
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;
	}
	
	/**
	 * 对应taobao.taobaoke.mobile.listurl.get接口，根据关键字获取推广URL 
	 * @param keyword
	 */
	public final JSONObject getListUrl(String keyword)
	{
		TopParameters tp = new TopParameters();
		tp.setMethod("taobao.taobaoke.mobile.listurl.get");
		// Only keyword_click_url is requested. The keyword goes out as given, without the GB2312
		// encoding that searchCouponItems applies.
		tp.addFields("keyword_click_url");
		tp.addParam("q", keyword);
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;
	}
	
	/**
	 * 对应taobao.taobaoke.mobile.items.convert接口，获取推广URL 
	 * @param trackIids
	 * @param outerCode
	 */
	public final JSONObject convertItems(String trackIids, String outerCode)
	{
		TopParameters tp = new TopParameters();
		tp.setMethod("taobao.taobaoke.mobile.items.convert");
		tp.addFields("num_iid", "click_url", "title", "pic_url", "promotion_price",
				"price");
		tp.addParam("track_iids", trackIids);
		// A null outerCode leaves outer_code out of the request instead of sending an empty value.
		// convertNumIids and convertShops do the same.
		if(outerCode != null) tp.addParam("outer_code", outerCode);
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;
	}
	
	/**
	 * 对应taobao.taobaoke.mobile.items.coupon.get接口，搜索优惠券商品 
	 * @param keyword
	 * @param outerCode
	 * @param beginPage
	 */
	public final JSONObject searchCouponItems(String keyword, String outerCode, 
			int beginPage)
	{
		String kwEnc = null;
		try
		{
			// A null keyword or an encoding failure is swallowed here. kwEnc then stays null and
			// is passed as the keyword parameter.
			kwEnc = URLEncoder.encode(keyword, "GB2312");
		} catch(Exception e){}
		TopParameters tp = new TopParameters();
		tp.setMethod("taobao.taobaoke.mobile.items.coupon.get");
		tp.addFields("num_iid", "title", "nick", "pic_url", "price", "click_url", "coupon_price");
		tp.addParam("keyword", kwEnc);
		// beginPage is sent as page_no unchanged, unlike searchTemaiItems, which multiplies by its
		// page size. Each page asks for 50 results sorted by volume, with a fixed commission-rate
		// range.
		tp.addParam("page_no", String.valueOf(beginPage));
		tp.addParam("page_size", "50");
		tp.addParam("sort", "volume_desc");
		tp.addParam("start_commission_rate", "900");
		tp.addParam("end_commission_rate", "8888");
		if(outerCode != null) tp.addParam("outer_code", outerCode);
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;		
	}
	
	/**
	 * 对应taobao.items.list.get接口，获取商品 
	 * @param numIids
	 */
	public final JSONObject getItemsByIds(String[] numIids)
	{
		StringBuffer trackIids = new StringBuffer();
		// Each id is followed by a comma, so {"1","2"} becomes "1,2," and an empty array sends an
		// empty string.
		for(String tid : numIids)
		{
			trackIids.append(tid).append(",");
		}
		String tids = trackIids.toString();
		TopParameters tp = new TopParameters();
		tp.setMethod("taobao.items.list.get");
		tp.addFields("num_iid", "title", "price", "pic_url", "detail_url", "cid");
		tp.addParam("track_iids", tids);
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;
	}

	/**
	 * 对应taobao.taobaoke.mobile.items.convert接口，获取推广URL 
	 * @param trackIids
	 * @param outerCode
	 */
	public final JSONObject convertItemsByIds(String[] trackIids, String outerCode)
	{
		// Builds the same comma-terminated list as getItemsByIds and delegates to convertItems, so
		// outerCode handling and the response are identical.
		StringBuffer trackIidBuff = new StringBuffer();
		for(String tid : trackIids)
		{
			trackIidBuff.append(tid).append(",");
		}
		String tids = trackIidBuff.toString();
		return convertItems(tids, outerCode);
	}
	
	/**
	 * 对应taobao.item.get接口，获取商品 
	 * @param numIid
	 */
	public final JSONObject getItemById(long numIid)
	{
		// Fetches a single item by its numeric id, with the same fields as getItemsByIds except
		// cid.
		TopParameters tp = new TopParameters();
		tp.setMethod("taobao.item.get");
		tp.addFields("num_iid", "title", "price", "pic_url", "detail_url");
		tp.addParam("num_iid", String.valueOf(numIid));
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;
	}

	/**
	 * 对应taobao.tbk.mobile.items.convert接口，获取推广URL 
	 * @param numIids
	 * @param outerCode
	 */
	public final JSONObject convertNumIids(String numIids, String outerCode)
	{
		TopParameters tp = new TopParameters();
		tp.setMethod("taobao.tbk.mobile.items.convert");
		tp.addFields("click_url");
		// numIids is passed through as one string. ClickUrlFetcher sends a single id here and
		// parses the tbk_mobile_items_convert_response node of the result.
		tp.addParam("num_iids", numIids);
		if(outerCode != null) tp.addParam("outer_code", outerCode);
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;
	}
	
	/**
	 * 对应taobao.taobaoke.mobile.shops.convert接口，获取店铺的推广URL 
	 * @param sellerNicks
	 * @param outerCode
	 */
	public final JSONObject convertShops(String sellerNicks, String outerCode)
	{
		TopParameters tp = new TopParameters();
		tp.setMethod("taobao.taobaoke.mobile.shops.convert");
		tp.addFields("seller_nick", "click_url", "shop_title", "commission_rate");
		tp.addParam("seller_nicks", sellerNicks);
		if(outerCode != null) tp.addParam("outer_code", outerCode);
		ApiResultListener responseHandler = new ApiResultListener(this);
		client.api(tp, null, responseHandler, false);
		return responseHandler.result;
	}
}
