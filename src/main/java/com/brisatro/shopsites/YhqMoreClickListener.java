package com.brisatro.shopsites;

import android.view.View;

/**
 * 显示更多商品按钮
 */
final class YhqMoreClickListener implements View.OnClickListener {
	
	/**
	 * 持有的YhqListAct对象
	 */
    final YhqListAct yhqListAct;
    
    /**
     * 是否正在加载
     */
    volatile boolean loading;
    
    /**
     * 构造函数
     * @param yhqListAct YhqListAct对象
     */
    YhqMoreClickListener(YhqListAct yhqListAct) {
        this.yhqListAct = yhqListAct;
        loading = false;
    }
    
    /**
     * 点击加载更多商品
     */
    @Override
    public final void onClick(View v) {
        // Clicks are ignored while a YhqLoadMoreThread runs; it clears the flag at its end.
        if(!loading) { loading = true; new YhqLoadMoreThread(this).start(); }
    }
}
