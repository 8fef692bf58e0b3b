package com.brisatro.shopsites;

final class LoadMoreThread2 extends Thread {
	final LoadMoreClickListener2 listener;
	
	LoadMoreThread2(LoadMoreClickListener2 listener) {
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
		listener.loading = false;		
	}
}
