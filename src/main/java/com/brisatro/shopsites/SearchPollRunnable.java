/*
 * Polling step for the exchange search, run only while no search is busy. Once the activity is
 * resumed and the interval has passed, it sends message 3 and stops; otherwise it sends countdown
 * message 7 and reschedules itself in 500 ms.
 */
package com.brisatro.shopsites;

final class SearchPollRunnable implements Runnable {

    final TjbExchgAct activity;
    
    SearchPollRunnable(TjbExchgAct activity) {
    	this.activity = activity;
    }
	
	@Override
	public final void run() {
		if (!activity.busy) {
            long now = System.currentTimeMillis();
            if (activity.resumed && now - activity.lastTime > activity.refreshInterval) {
                activity.handler.sendEmptyMessage(3);
            } else {
                activity.handler.sendEmptyMessage(7);
                activity.handler.postDelayed(this, 500);
            }
        }
	}

}
