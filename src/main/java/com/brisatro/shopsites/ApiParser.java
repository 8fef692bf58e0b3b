/*
 * Static helpers that walk the nested JSON returned by item API calls and turn it into click URLs,
 * track IDs and ShopItem records. getClickUrl and getKeywordClickUrl call the TopApiClientWrapper
 * themselves, while the other methods take a JSONObject that was already fetched. Each method
 * descends a fixed chain of keys, checking has() at every level, and gives up as soon as a level
 * is missing. Exceptions are caught inside, so callers get null, a partial result, or an unchanged
 * map instead of a throw. fillClickUrls locks the caller's map around every put, so threads that
 * share one map do not interleave writes.
 */
package com.brisatro.shopsites;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.telbedex.base.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiParser {

    /**
     * 解析商品的转换URL
     * @param client 淘宝API客户端实例
     * @param numIid 商品ID
     * @param fields 所取的字段
     * @return 转换后的URL
     */
    public static String getClickUrl(TopApiClientWrapper client, long numIid, String fields) {
        JSONObject jsonObject;
        String clickUrl = null;
        // The request is made with the single ID as a string, so the response is expected to hold
        // at most one converted item.
        jsonObject = client.convertNumIids(String.valueOf(numIid), fields);
        
        try {
            // Each missing level returns null at once. When all levels are present, only element 0
            // of tbk_item is read, which is the item for the one requested ID.
            if(!jsonObject.has("tbk_mobile_items_convert_response")) { return null; }
            jsonObject = jsonObject.getJSONObject("tbk_mobile_items_convert_response");
            if(!jsonObject.has("tbk_items")) { return null; }
            jsonObject = jsonObject.getJSONObject("tbk_items");
            if(!jsonObject.has("tbk_item")) { return null; }
            JSONArray array = jsonObject.getJSONArray("tbk_item");
            if(array == null || array.length() == 0) { return null; }
            jsonObject = array.getJSONObject(0);
            clickUrl = jsonObject.getString("click_url");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        return clickUrl;        
    }

    
    /**
     * 根据关键词解析转换后的URL 
     * @param client 淘宝API客户端
     * @param keyword 关键词
     * @return 转换后的URL
     */
    public static String getKeywordClickUrl(TopApiClientWrapper client, String keyword) {
        JSONObject jsonObject;
        String clickUrl = null;
        jsonObject = client.getListUrl(keyword);
        
        try {
            // The keyword response is one object rather than an array, so there is no index step.
            // A missing key at any level yields null.
            if(!jsonObject.has("taobaoke_mobile_listurl_get_response")) { return null; }
            jsonObject = jsonObject.getJSONObject("taobaoke_mobile_listurl_get_response");
            if(!jsonObject.has("taobaoke_item")) { return null; }
            jsonObject = jsonObject.getJSONObject("taobaoke_item");
            if(!jsonObject.has("keyword_click_url")) { return null; }
            clickUrl = jsonObject.getString("keyword_click_url");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        
        return clickUrl;        
    }

    
    /**
     * 解析与商品列表中每一个商品对应的转换后的URL
     * @param hashMap 存储清单
     * @param numIids 商品ID清单
     * @param jsonObject 待解析的数据
     */
    public static void fillClickUrls(HashMap<Long, String> hashMap, long[] numIids, JSONObject jsonObject) {
        try {
            // A null map or response returns without touching the map. A null numIids array would
            // throw in the loop below and be caught by the outer handler.
            if(hashMap == null || jsonObject == null) { return; }
            if(!jsonObject.has("taobaoke_mobile_items_convert_response")) { return; }
            
            // Every requested ID is first entered with a null URL, and URLs found in the response
            // overwrite these entries. For example, numIids {1, 2} with a response holding only
            // item 2 leaves {1=null, 2=url}. This seeding happens only after the top-level key has
            // been found.
            for(long id : numIids) {
                synchronized(hashMap) {
                    hashMap.put(id, null);
                }
            }
            jsonObject = jsonObject.getJSONObject("taobaoke_mobile_items_convert_response");
            if(!jsonObject.has("taobaoke_items")) { return; }
            jsonObject = jsonObject.getJSONObject("taobaoke_items");
            if(!jsonObject.has("taobaoke_item")) { return; }
            JSONArray array = jsonObject.getJSONArray("taobaoke_item");
            if(array == null) { return; }
            int items = array.length();
            if(items == 0) { return; }
            
            for(int i = 0; i < items; i++) {
                // A malformed entry, such as one missing click_url or num_iid, is skipped and the
                // loop moves on to the next entry.
                try {
                    jsonObject = array.getJSONObject(i);
                    String clickUrl = jsonObject.getString("click_url");
                    long numIid = jsonObject.getLong("num_iid");
                    synchronized(hashMap) {
                        // The entry is keyed by the num_iid in the response. An ID that was not in
                        // numIids can therefore still be added to the map.
                        hashMap.put(numIid, clickUrl);
                    }
                }
                catch(Exception ignored) { }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * 解析返回的track_iid数组
     * @param jsonObject 待解析的数据
     * @return track_iid数组
     */
    public static String[] parseTrackIds(JSONObject jsonObject) {
        try {
            // The result has one slot per selected_item, in response order. An empty array gives a
            // zero-length array rather than null. A single entry without track_iid throws, and the
            // whole call then returns null.
            if(jsonObject.has("tmall_selected_items_search_response")) {
                jsonObject = jsonObject.getJSONObject("tmall_selected_items_search_response");
                if(jsonObject.has("item_list")) {
                    jsonObject = jsonObject.getJSONObject("item_list");
                    if(jsonObject.has("selected_item")) {
                        JSONArray array = jsonObject.getJSONArray("selected_item");
                        if(array != null) {
                            int length = array.length();
                            String[] trackIds = new String[length];
                            for(int i = 0; i < length; i++) {
                                trackIds[i] = array.getJSONObject(i).getString("track_iid");
                            }
                            return trackIds;
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * 解析天猫特卖商品列表
     * @param jsonObject 待解析的数据
     * @return 商品信息列表
     */
    public static List parseTemaiItems(JSONObject jsonObject) {
        List list = null;
        try {
            // A missing key or an empty item array returns null, not an empty list.
            if(!jsonObject.has("tmall_temai_items_search_response")) { return null; }
            jsonObject = jsonObject.getJSONObject("tmall_temai_items_search_response");
            if(!jsonObject.has("item_list")) { return null; }
            jsonObject = jsonObject.getJSONObject("item_list");
            if(!jsonObject.has("tmall_search_tm_item")) { return null; }
            JSONArray array = jsonObject.getJSONArray("tmall_search_tm_item");
            int items = array.length();
            if(items == 0) { return null; }
            list = new ArrayList();
            for(int i = 0; i < items; i++) {
                try {
                    jsonObject = array.getJSONObject(i);
                    ShopItem shopItem = new ShopItem();
                    // All six fields are required. A missing one throws to the inner catch, which
                    // ends the loop and keeps the items collected so far.
                    shopItem.detailUrl = jsonObject.getString("detail_url");
                    shopItem.picUrl = jsonObject.getString("pic_url");
                    shopItem.promotionPrice = jsonObject.getString("promotion_price");
                    shopItem.price = jsonObject.getString("price");
                    shopItem.title = jsonObject.getString("title");
                    shopItem.trackIid = jsonObject.getString("track_iid");
                    String numId = null;
                    if(shopItem.detailUrl != null) {
                        // The numeric ID is taken from the detail URL as the shortest text after
                        // "id=" that is followed by a newline, tab, carriage return, '&', space or
                        // '$'. For example, "...?id=123&x=1" gives "123". An ID at the very end of
                        // the URL, with none of these characters after it, does not fit the
                        // pattern.
                        numId = Utils.matchFirst(shopItem.detailUrl, "id=(.+?)[\n\t\r& $]");
                    }
                    if(numId == null && shopItem.trackIid != null) {
                        // This is the fallback to the track ID prefix. For example,
                        // "123_track_abc" gives "123".
                        numId = Utils.matchFirst(shopItem.trackIid, "^(.+?)_track_");
                    }
                    if(numId == null) { continue; }
                    // The detail URL is rebuilt in a fixed item-page form from the extracted ID,
                    // replacing the URL that came from the response.
                    shopItem.detailUrl = "http://item.taobao.com/item.htm?id=" + numId;
                    try {
                        // An ID that is not numeric is skipped with continue, unlike other
                        // per-item errors, which stop the loop.
                        shopItem.numIid = Long.parseLong(numId);
                    }
                    catch(Exception ignored) {
                        continue;
                    }
                    list.add(shopItem);
                }
                catch(Exception e) {
                    //出错时返回已解析的部分
                    e.printStackTrace();
                    break;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            // A failure outside the loop, such as a wrong type at one of the outer levels,
            // discards any partial list and returns null.
            list = null;
        }
        return list;
    }
    
    
    /**
     * 解析商品信息
     * @param jsonObject 待解析的数据
     * @return 商品信息
     */
    public static ShopItem parseItem(JSONObject jsonObject) {
        ShopItem shopItem = null;
        try {
            // The "price" field is stored in promotionPrice, and price is left unset. Any missing
            // field makes the whole result null.
            if(jsonObject.has("item_get_response")) {
                jsonObject = jsonObject.getJSONObject("item_get_response");
                if(jsonObject.has("item")) {
                    jsonObject = jsonObject.getJSONObject("item");
                    if(jsonObject != null) {
                        shopItem = new ShopItem();
                        shopItem.numIid = jsonObject.getLong("num_iid");
                        shopItem.detailUrl = jsonObject.getString("detail_url");
                        shopItem.promotionPrice = jsonObject.getString("price");
                        shopItem.picUrl = jsonObject.getString("pic_url");
                        shopItem.title = jsonObject.getString("title");
                    }
                }
            }
        }
        catch(Exception ignored) {
            shopItem = null;
        }
        return shopItem;
    }
    
    
    /**
     * 解析商品信息清单
     * @param jsonObject 待解析的数据
     * @return 商品信息清单
     */
    public static HashMap parseItemList(JSONObject jsonObject) {
        HashMap map = null;
        try {
            if(!jsonObject.has("items_list_get_response")) { return null; }
            jsonObject = jsonObject.getJSONObject("items_list_get_response");
            if(!jsonObject.has("items")) { return null; }
            jsonObject = jsonObject.getJSONObject("items");
            if(!jsonObject.has("item")) { return null; }
            JSONArray array = jsonObject.getJSONArray("item");
            int items = array.length();
            if(items == 0) { return null; }
            // Items are keyed by their autoboxed num_iid. If two entries share an ID, the later
            // one replaces the earlier one.
            map = new HashMap();
            for(int i = 0; i < items; i++) {
                try {
                    jsonObject = array.getJSONObject(i);
                    ShopItem shopItem = new ShopItem();
                    shopItem.detailUrl = jsonObject.getString("detail_url");
                    shopItem.title = jsonObject.getString("title");
                    shopItem.numIid = jsonObject.getLong("num_iid");
                    // As in parseItem, "price" goes into promotionPrice. An entry with a missing
                    // field stops the loop, and the method returns the map built so far.
                    shopItem.promotionPrice = jsonObject.getString("price");
                    shopItem.picUrl = jsonObject.getString("pic_url");
                    map.put(shopItem.numIid, shopItem);
                }
                catch(Exception e) {
                    //出错时返回已解析的部分
                    e.printStackTrace();
                    break;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
    
    
    /**
     * 解析淘宝客商品券
     * @param jsonObject 待解析的数据
     * @return 商品
     */
    public static List parseCouponItems(JSONObject jsonObject) {
        List list = null;
        try {
            // The list stays null when any nested key is missing, so those cases return null just
            // as an empty array does.
            if(jsonObject.has("taobaoke_mobile_items_coupon_get_response")) {
                jsonObject = jsonObject.getJSONObject("taobaoke_mobile_items_coupon_get_response");
                if(jsonObject.has("taobaoke_items")) {
                    jsonObject = jsonObject.getJSONObject("taobaoke_items");
                    if(jsonObject.has("taobaoke_item")) {
                        JSONArray array = jsonObject.getJSONArray("taobaoke_item");
                        int items = array.length();
                        if(items == 0) { return null; }
                        list = new ArrayList();
                        for(int i = 0; i < items; i++) {
                            try {
                                jsonObject = array.getJSONObject(i);
                                ShopItem shopItem = new ShopItem();
                                // detailUrl holds the click URL and promotionPrice holds
                                // coupon_price here, unlike the other parsers.
                                shopItem.detailUrl = jsonObject.getString("click_url");
                                shopItem.picUrl = jsonObject.getString("pic_url");
                                shopItem.promotionPrice = jsonObject.getString("coupon_price");
                                shopItem.price = jsonObject.getString("price");
                                shopItem.title = jsonObject.getString("title");
                                shopItem.numIid = jsonObject.getLong("num_iid");
                                // A malformed entry is skipped and parsing continues.
                                // parseTemaiItems and parseItemList stop at the first bad entry
                                // instead.
                                list.add(shopItem);
                            }
                            catch(Exception ignored) { }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }
}
