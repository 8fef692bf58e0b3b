/*
 * Background thread that loads two batches of coupons one after the other. The first batch starts
 * at the list's startIndex and the second starts 10 items later.
 */
package com.brisatro.shopsites;

/**
 * 优惠券列表加载页面线程对象
 */
final class YhqPageThread extends Thread {

	/**
	 * 持有的YhqListAct对象
	 */
    final YhqListAct yhqListAct;
    
    /**
     * 构造函数
     * @param yhqListAct YhqListAct对象
     */
    YhqPageThread(YhqListAct yhqListAct) {
        this.yhqListAct = yhqListAct;
    }
    
    /**
     * 线程函数
     */
    @Override
    public final void run() {
        //加载两页
        YhqListAct.loadCoupons(yhqListAct, yhqListAct.startIndex);
        // startIndex is read again here, so a change made during the first load shifts where the
        // second batch starts.
        YhqListAct.loadCoupons(yhqListAct, 10 + yhqListAct.startIndex);
    }

}
