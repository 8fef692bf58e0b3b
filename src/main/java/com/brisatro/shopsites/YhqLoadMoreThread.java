package com.brisatro.shopsites;

/**
 * 加载更多商品线程
 */
final class YhqLoadMoreThread extends Thread {

	/**
	 * 持有的YhqMoreClickListener对象 
	 */
    final YhqMoreClickListener listener;
    
    /**
     * 构造函数
     * @param onClickListener YhqMoreClickListener对象
     */
    YhqLoadMoreThread(YhqMoreClickListener onClickListener) {
        listener = onClickListener;
    }
    
    /**
     * 线程函数
     */
    @Override
    public final void run() {
        // The flag, set by the click, is cleared at the end of run.
        // storedPage is incremented before advanceStartIndex reads the activity.
        listener.yhqListAct.storedPage++;
        YhqListAct.advanceStartIndex(listener.yhqListAct);
        // Loads more while startIndex is below rawCount or pageNo is under 10. Otherwise message 7
        // removes the footer.
        if(listener.yhqListAct.startIndex < listener.yhqListAct.rawCount
          || listener.yhqListAct.pageNo < 10) {            
            YhqListAct.loadNextBatch(listener.yhqListAct);
        }
        else {
            listener.yhqListAct.uiHandler.sendEmptyMessage(7);
        }
        
        listener.loading = false;
    }
}
