/*
 * Applies list-loading events to TjbItemAct on the handler's thread, choosing the action by
 * message code. Codes 5, 6 and 7 change itemList inside a block synchronized on itemList.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 消息处理器
 * 
 */
final class ItemHandler extends Handler
{
	/**
	 * 父Activity
	 */
	final TjbItemAct activity;
	
	/**
	 * 构造函数
	 * @param activity 父Activity
	 */
	ItemHandler(TjbItemAct activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 1:
				// 准备解析列表数据
				activity.ended = false;
				activity.adapter.notifyDataSetChanged();
				break;
			case 6:
				// 准备显示新增商品信息
				activity.ended = false;
				ShopItem item = (ShopItem)msg.obj;
				synchronized(activity.itemList)
				{
					activity.itemList.add(item);
				}
				activity.adapter.notifyDataSetChanged();
				break;
			case 2:
				// 加载完毕
				if(activity.footerAdded && msg.arg1 == 0)
				{
					activity.listView.removeFooterView(activity.footView);
					activity.footerAdded = false;
				}
				if(activity.refreshButton != null)
				{
					activity.refreshButton.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				// 准备清理旧商品数据
				activity.ended = false;
				synchronized(activity.itemList)
				{
					activity.seenItems.clear();
					activity.itemList.clear();
					activity.helper.clear();
				}
				activity.adapter.notifyDataSetChanged();
				break;
			case 3:
				//开始加载
				new TjbLoadThread(activity, (byte)0).start();
				break;
			case 4:
				//重绘数据
				if(activity.ended)
				{
					activity.adapter.notifyDataSetChanged();
				}
				break;
			case 7:
				//清理并重新加载
				activity.ended = false;
				synchronized(activity.itemList)
				{
					activity.seenItems.clear();
					activity.itemList.clear();
					activity.helper.clear();
				}
				activity.adapter.notifyDataSetChanged();
				// After clearing as code 5 does, code 7 queues a code 3, so the reload starts
				// after this message has finished.
				sendEmptyMessage(3);
				break;
			default:
				break;
		}
	}
}
