/*
 * Fetches further pages of items for the cart activity off the UI thread, posting message 7 to
 * remove the footer once the page index reaches totalPages.
 */
package com.brisatro.shopsites;

final class LoadMoreThread extends Thread {
	final LoadMoreClickListener listener; 
	
	LoadMoreThread(LoadMoreClickListener lis) {
		listener= lis;
	}
	
	@Override
	public final void run() {
		// Loads up to two pages per click; each step is checked against totalPages first.
		listener.activity.pageIndex++;
		
		// pageIndex is advanced before the check: with index 3 and 5 pages, page 4 is fetched,
		// then 5 reaches the limit and 7 is posted.
		if (listener.activity.pageIndex >= listener.activity.totalPages) {
			listener.activity.handler.sendEmptyMessage(7);
		} else {
			listener.activity.fetchItemPage(listener.activity.pageIndex);

			listener.activity.pageIndex++;
			if (listener.activity.pageIndex >= listener.activity.totalPages) {
				listener.activity.handler.sendEmptyMessage(7);
			} else {
				listener.activity.fetchItemPage(listener.activity.pageIndex);
			}
		}
		
		// Clearing the flag lets the next click start a new thread.
		listener.loading= false;
	}
}
