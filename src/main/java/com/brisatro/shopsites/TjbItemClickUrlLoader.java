/*
 * Background thread that fetches one goods item's click URL through ApiParser, using the
 * activity's topClient, and caches the result in extraMap. It does nothing when the id is already
 * a key. TjbItemGoodsAdapter and TjbItemFavorClickListener both read that map.
 */
package com.brisatro.shopsites;

/**
 * 商品链接缓存加载线程
 * 
 */
final class TjbItemClickUrlLoader extends Thread
{
	final TjbItemAct activity;
	final long goodsId;
	
	/**
	 * 构造函数
	 * @param activity 父类
	 * @param goodsId 商品ID
	 */
	TjbItemClickUrlLoader(TjbItemAct activity, long goodsId)
	{
		this.activity = activity;
		this.goodsId = goodsId;
	}
	
	@Override
	public void run()
	{
		boolean containKey;
		synchronized(activity.extraMap)
		{
			containKey = activity.extraMap.containsKey(goodsId);
		}
		// The lookup and the store take the lock separately, so the network call runs without
		// holding extraMap.
		if(!containKey)
		{
			//没有缓存，保存缓存
			String clickUrl = ApiParser.getClickUrl(activity.topClient, goodsId, "shopsites");
			synchronized(activity.extraMap)
			{
				// Whatever getClickUrl returns is stored, so this id is not fetched again.
				activity.extraMap.put(goodsId, clickUrl);
			}
		}
	}
}
