/*
 * Applies list changes for YhqListAct on the Handler's thread, keyed by message.what. Code 2
 * appends the ShopItemInfo carried in obj to the act's items under a lock on that list, then
 * refreshes the adapter. Code 1 only refreshes. Code 3 starts a new YhqLoader thread. Code 7 takes
 * the footer view off the list view once.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;

/**
 * 商品信息加载完毕时重新刷新信息列表
 */
final class YhqListHandler extends Handler {

	/**
	 * 持有的YhqListAct对象 
	 */
    final YhqListAct yhqListAct;
    
    /**
     * 构造函数
     * @param yhqListAct YhqListAct对象
     */
    YhqListHandler(YhqListAct yhqListAct) {
        this.yhqListAct = yhqListAct;        
    }

    /**
     * 处理消息
     */
    @Override
    public final void handleMessage(Message message) {
        // Values other than 1, 2, 3 and 7 match no case and are ignored.
        switch(message.what) {
            //添加一项并刷新列表
        	case 2:
        	    // obj must be a ShopItemInfo. The add locks the list because YhqListAdapter reads it
        	    // under the same lock.
        	    ShopItemInfo itemInfo = (ShopItemInfo)message.obj;
        	    synchronized(yhqListAct.items) {
        	        yhqListAct.items.add(itemInfo);
        	    }
                // The refresh runs after the lock is released, so the adapter is not notified
                // while the list is held.
                yhqListAct.adapter.notifyDataSetChanged();
                break;
                
        	//刷新列表
        	case 1:
        	    yhqListAct.adapter.notifyDataSetChanged();
        	    break;
        	    
            //开启线程用以加载商品信息等
            case 3:                
                // Each message starts a new loader thread.
                new YhqLoader(yhqListAct, (byte)0).start();
                break;

            //移除底部视图
            case 7:
                // Removes the footer and clears footerAdded only when the footer was added.
                if(yhqListAct.footerAdded) {
                    yhqListAct.listView.removeFooterView(yhqListAct.footerView);
                    YhqListAct.clearFooterAdded(yhqListAct);
                }
                break;
        }
    }    
}
