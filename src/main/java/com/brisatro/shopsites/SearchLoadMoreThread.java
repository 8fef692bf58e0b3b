/*
 * Background thread that fetches the next search page. It increments activity.page, calls
 * TbSearchAct.searchPage with the keyword and that page, and then clears the listener's loading
 * flag.
 */
package com.brisatro.shopsites;

final class SearchLoadMoreThread extends Thread {
	final SearchLoadMoreClickListener listener;
	
	SearchLoadMoreThread(SearchLoadMoreClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		// page advances before searchPage; a false return posts code 7, which removes the load-more
		// footer.
		listener.activity.page++;
		if (!TbSearchAct.searchPage(listener.activity, listener.activity.keyword, listener.activity.page)) {
			listener.activity.handler.sendEmptyMessage(7);
		}
		// loading is cleared even when searchPage returns false, so a later tap can try again.
		listener.loading = false;		
	}
}
