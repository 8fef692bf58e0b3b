package com.brisatro.shopsites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 商品视图
 * 
 */
public final class GoodsViewHolder
{
	//视图容器
	final TjbExchgAct activity;
	
	//控件
	/**
	 * 图片
	 */
	ImageView pic;
	
	/**
	 * 标题
	 */
	TextView title;
	
	/**
	 * 价格
	 */
	TextView price;
	
	/**
	 * 其它
	 */
	TextView other;
	
	/**
	 * 收藏按钮图片
	 */
	ImageView favor;
	
	/**
	 * 收藏按钮所在容器
	 */
	View favorLayout;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	public GoodsViewHolder(TjbExchgAct activity)
	{
		// Views are looked up once per inflated row and kept as its tag. favor and favorLayout
		// share one click listener.
		this.activity = activity;
	}
}
