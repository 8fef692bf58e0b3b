/*
 * Runs one load-more request. It advances the activity's pageCount and asks
 * TemaiAct.loadCategoryPage for that page of the current categoryId. It posts message 7 to the
 * handler when the load returns false, and finally clears the owner's loading flag.
 */
package com.brisatro.shopsites;

/**
 * Worker that loads the next category page for the owning listener; owner.loading, set by the
 * tap that starts it, is cleared when it ends.
 */
final class TemaiLoadMoreThread extends Thread {

    final TemaiLoadMoreClickListener owner;
    
    TemaiLoadMoreThread(TemaiLoadMoreClickListener owner) {
    	this.owner = owner;
    }

    @Override
    public final void run() {
        // pageCount is advanced before the request and stays advanced even when loading fails.
        owner.activity.pageCount = owner.activity.pageCount + 1;
        if (!TemaiAct.loadCategoryPage(owner.activity, owner.activity.categoryId, owner.activity.pageCount)) {
        	owner.activity.handler.sendEmptyMessage(7);
        }
        owner.loading = false;
    }
    
}
