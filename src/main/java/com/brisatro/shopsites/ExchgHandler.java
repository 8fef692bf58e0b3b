/*
 * Runs on the handler's thread and turns numbered messages from the exchange search into list and
 * status changes on the activity. Message 4 marks a search busy and shows progress, and 5 and 6
 * clear or append results under the list's lock. Message 2 ends the search and posts refreshTask
 * again, 3 launches a fetch thread, and 7 draws the countdown.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handler responds to Messages.
 */
final class ExchgHandler extends Handler {

    final TjbExchgAct activity;
    
    ExchgHandler(TjbExchgAct activity) {
    	this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            activity.adapter.notifyDataSetChanged();
            break;
        case 2:
            activity.busy = false;
            if (activity.progressView != null) {
                activity.progressView.setVisibility(View.GONE);
            }
            if (activity.waitText != null) {
                activity.waitText.setText("暂无结果");
            }
            if (activity.headText != null) {
                activity.headText.setText("搜索完成");
            }
            if (activity.refreshButton != null) {
                activity.refreshButton.setVisibility(View.VISIBLE);
            }
            // lastTime is the base for the countdown in case 7 and for the interval check in
            // SearchPollRunnable, so it is set before refreshTask is posted.
            activity.lastTime = System.currentTimeMillis();
            activity.handler.post(activity.refreshTask);
            break;
        case 3:
            new GoodsFetchThread(activity, (byte)0).start();
            break;
        case 4:
            activity.busy = true;
            if (activity.progressView != null) {
                activity.progressView.setVisibility(View.VISIBLE);
            }
            if (activity.waitText != null) {
                activity.waitText.setText("请稍候......");
            }
            if (activity.headText != null) {
                activity.headText.setText("正在搜索......");
            }
            break;

        case 5:
            // Cases 5 and 6 change itemList only while holding its monitor, and they notify the
            // adapter after releasing it.
            synchronized (activity.itemList) {
                activity.itemList.clear();
            }
            activity.adapter.notifyDataSetChanged();
            break;

        case 6:
            GoodsItem product = (GoodsItem)msg.obj;
            synchronized (activity.itemList) {
                activity.itemList.add(product);
            }
            activity.adapter.notifyDataSetChanged();
            break;

        case 7:
            long cts = System.currentTimeMillis();
            // Milliseconds left until the next search. For example, lastTime 1000, interval 30000
            // and now 12500 give 18500, which integer division shows as 18 seconds. A negative
            // value or a busy search leaves the texts unchanged.
            long ctd = activity.lastTime + activity.refreshInterval - cts;
            if (ctd >= 0 && !activity.busy) {
                long ctds = ctd / 1000;
                if (activity.waitText != null) {
                    activity.waitText.setText(ctds + "秒后重新搜索");
                }
                if (activity.headText != null) {
                    activity.headText.setText(ctds + "秒后重新搜索");
                }
            }
            break;
            
        default:
            break;
        }
    }
    
}
