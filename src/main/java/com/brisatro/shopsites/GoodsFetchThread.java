/*
 * Scrapes coin-exchange listing pages on a background thread and hands each parsed goods item to
 * the activity's handler. The first run loads the regex patterns, cleans the cache and picks the
 * category map, then sets the loaded flag. The run then walks each level id and fetches up to ten
 * pages per level. Each record is matched field by field with the activity's patterns,
 * deduplicated by id through seenItems, posted as message 6, and has its image download started.
 * Messages 5, 4 and 2 bracket the work, and the finish time is written to shared preferences.
 */
package com.brisatro.shopsites;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.telbedex.base.Utils;

import java.util.List;

/**
 * 商品抓取线程
 * 
 */
final class GoodsFetchThread extends Thread
{
	/**
	 * 父Activity
	 */
	final TjbExchgAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	private GoodsFetchThread(TjbExchgAct activity)
	{
		this.activity = activity;
	}
	
	GoodsFetchThread(TjbExchgAct activity, byte marker)
	{
		this(activity);
	}
	
	@Override
	public void run()
	{
		//加载设置
		if(!activity.loaded)
		{
			// Patterns, cache and favorites load only on the first run. Setting loaded makes later
			// refreshes skip this block.
			activity.loadRegexKeys();
			activity.cleanCache();
			
			//初始化其它列表
			if(activity.app.itemCache == null)
			{
				activity.categoryMap = activity.app.loadItemMap();
			}
			else
			{
				// Reuses the app's already loaded item map and only reads it from storage when
				// none is held.
				activity.categoryMap = activity.app.itemCache;
			}
			
			//标记已初始化
			activity.loaded = true;
		}
		
		if(activity.categoryIds == null || activity.categoryIds.length == 0)
		{
			// With no category ids the run ends here, before any handler message is sent and
			// before the refresh time is saved.
			return;
		}
		
		//如果有老数据，准备清理老数据
		if(activity.itemList.size() > 0)
		{
			// Message 5 is sent only when items already exist. seenItems is emptied so goods from
			// an earlier run are not skipped as duplicates.
			activity.handler.sendEmptyMessage(5);
			activity.seenItems.clear();
		}
		
		//准备解析列表数据
		activity.handler.sendEmptyMessage(4);
		
		//选择翻页下载页面
		for(int levelIndex = 0; levelIndex < activity.categoryIds.length; levelIndex++)
		{
			// Skips empty level ids. With no reListBlock, no page could be located.
			if(activity.categoryIds[levelIndex] == null || activity.categoryIds[levelIndex].length() == 0 || activity.reListBlock == null)
			{
				continue;
			}
			//查找层级对应的价格上限序号，找不到时取0
			int levelIdGroup = 0;
			// Compares the level id case-insensitively with the first three versionIds. A match
			// with versionIds[2] uses pageLimits[2], and no match falls back to pageLimits[0].
			for(; levelIdGroup < 3; levelIdGroup++)
			{
				if(activity.categoryIds[levelIndex].equalsIgnoreCase(CategoryConstants.versionIds[levelIdGroup]))
				{
					break;
				}
			}
			if(levelIdGroup >= 3)
			{
				levelIdGroup = 0;
			}
			int priceLimit = activity.pageLimits[levelIdGroup];
			// Pages 1 to 10 are tried in order, and the first page that counts no goods stops this
			// level.
			for(int pageIndex = 1; pageIndex <= 10; pageIndex++)
			{
				if(loadPage(activity.categoryIds[levelIndex], priceLimit, pageIndex) == 0)
				{
					//如果当前页无结果，终止尝试下一页
					break;
				}
			}
		}
		
		//加载完毕
		activity.handler.sendEmptyMessage(2);
		//记录最后更新时间
		SharedPreferences.Editor editor = activity.getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE).edit();
		// Saves the finish time under "lasttjbtime" in the "ShopSitesConfig" preferences.
		editor.putLong("lasttjbtime", System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * 解析指定的页面
	 * @param levelId 层级编码
	 * @param priceLimit 价格上限
	 * @param pageIndex 当前页号
	 * @return 本页有效商品数，0表示页面无效
	 */
	private int loadPage(String levelId, int priceLimit, int pageIndex)
	{
		//取得连接
		String url = TjbExchgAct.buildExchangeUrl(levelId, pageIndex);
		
		//页面下载
		String html = null;
		try
		{
			// Pages are decoded as GB2312. A download exception is printed and treated like an
			// empty page, which ends paging for the level.
			html = Utils.httpGetTextCharset(url, "GB2312");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(html == null)
		{
			return 0;
		}
		
		//定位代码段
		html = Utils.matchFirst(html, activity.reListBlock);
		if(html == null)
		{
			return 0;
		}
		
		//切割记录
		List<String> records = Utils.matchAll(html, activity.reRecord);
		if(records == null || records.size() == 0)
		{
			return 0;
		}
		int itemCount = 0;
		for(String record : records)
		{
			try
			{
				//解析单个商品
				String goodsText = Utils.matchFirst(record, activity.reTitle);
				String oldPriceText = Utils.matchFirst(record, activity.reOldPrice);
				String shopName = Utils.matchFirst(record, activity.reShop);
				String goodsUrl = Utils.matchFirst(record, activity.reUrl);
				String goodsPicUrl = Utils.matchFirst(record, activity.rePic);
				// Because of string concatenation, a null goodsUrl becomes the text "null " here
				// instead of throwing.
				String idText = Utils.matchFirst(goodsUrl + " ", activity.reId);
				String newPriceText = Utils.matchFirst(record, activity.reCoinPrice);
				String countText = Utils.matchFirst(record, activity.reCount);
				// A record missing its coin price, title or remaining count is not counted toward
				// the page total.
				if(newPriceText == null || goodsText == null || countText == null)
				{
					//解析失败
					continue;
				}
				long goodsId;
				int limitedCount;
				try
				{
					// A null or non-numeric id or count throws NumberFormatException, and the
					// record is skipped.
					goodsId = Long.parseLong(idText);
					limitedCount = Integer.parseInt(countText);
				}
				catch(Exception e)
				{
					//编号或数量解析失败，跳过
					continue;
				}
				// Goods with zero remaining are skipped and do not count toward the page total.
				if(limitedCount == 0)
				{
					continue;
				}
				// The count rises before the price and duplicate checks. A page of only over-limit
				// or already seen goods still returns a nonzero total, so paging goes on.
				itemCount++;
				try
				{
					int newPrice = Integer.parseInt(newPriceText);
					if(newPrice > priceLimit)
					{
						//超出购买价格限制
						continue;
					}
				}
				catch(Exception e)
				{
					//新价格解析失败，默认不加限制，需要继续执行
				}
				// A coin price that cannot be parsed lets the goods through with no limit applied.
				try
				{
					// Ids seen on earlier pages or levels in the same run are skipped.
					if(activity.seenItems.containsKey(goodsId))
					{
						//已经出现过的商品跳过
						continue;
					}
					activity.seenItems.put(goodsId, true);
					//解析成功，生成商品
					GoodsItem item = new GoodsItem(activity);
					item.id = goodsId;
					item.oldPrice = oldPriceText;
					item.coinPrice = newPriceText;
					item.shopName = shopName;
					item.title = goodsText;
					item.remaining = limitedCount;
					item.level = levelId;
					//转换链接
					int urlStart = goodsUrl.indexOf("id=");
					if(urlStart <= 0)
					{
						//无法转换，直接采用
						item.url = goodsUrl;
					}
					else
					{
						goodsUrl = "http://item.taobao.com/item.htm?" + goodsUrl.substring(urlStart);
						item.url = goodsUrl;
					}
					item.picUrl = goodsPicUrl;
					//加入显示队列
					Message message = activity.handler.obtainMessage(6);
					message.obj = item;
					activity.handler.sendMessage(message);
					//抓取图片
					activity.downloadImage(item.id, item.picUrl);
				}
				catch(Exception e)
				{
					//加入失败
					e.printStackTrace();
					continue;
				}
			}
			catch(Exception e)
			{
				//解析失败
				e.printStackTrace();
				continue;
			}
		}
		
		return itemCount;
	}
}
