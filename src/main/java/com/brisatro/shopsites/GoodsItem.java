package com.brisatro.shopsites;

/**
 * 淘客商品
 * 
 */
public final class GoodsItem
{
	//容器
	final TjbExchgAct activity;
	
	/**
	 * 商品编号
	 */
	long id;
	
	/**
	 * 原价
	 */
	String oldPrice;
	
	/**
	 * 淘金币价格
	 */
	String coinPrice;
	
	/**
	 * 店铺名称
	 */
	String shopName;
	
	/**
	 * 描述
	 */
	String desc;
	
	/**
	 * 购物链接
	 */
	String url;
	
	/**
	 * 图片链接
	 */
	String picUrl;
	
	/**
	 * 商品名称
	 */
	String title;
	
	/**
	 * 剩余数量
	 */
	int remaining;
	
	/**
	 * 会员等级
	 */
	String level;
	
	/**
	 * 构造函数
	 * @param activity 容器
	 */
	public GoodsItem(TjbExchgAct activity)
	{
		// Fields are filled by GoodsFetchThread. desc is not set there, so it stays null for
		// fetched items.
		this.activity = activity;
	}
}
