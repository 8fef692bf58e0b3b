/*
 * Background thread that gets the coupon list page for YhqListAct's current pageNo and turns it
 * into raw items. On page 1 it may reuse, through restoreState, a page cached on disk less than a
 * day ago. Otherwise it downloads the page as GB2312, writes it to cache2/yhqpage and stamps
 * lastyhqtime. It then cuts out the item section with itemRe, stores the nickRe matches in
 * rawItems and rawCount, and starts batch loading unless restored items are already present.
 */
package com.brisatro.shopsites;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbedex.base.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

final class YhqLoader extends Thread {
    final YhqListAct act;

    private YhqLoader(YhqListAct act) {
       this.act = act;
    }

    YhqLoader(YhqListAct act, byte ignored) {
       this(act);
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = this.act.getSharedPreferences("ShopSitesConfig", Context.MODE_PRIVATE);
        boolean hasCachedItems = false;
        String page = null;
        // The cache is read only on a fresh start (page 1). It holds the page last fetched, and
        // restoreState resumes at that page's number, which onStop saved with it.
        if(this.act.pageNo == 1) {
            YhqListAct.loadPatterns(this.act);
            File cacheDir = new File(this.act.app.appDir + "cache2");
            // A missing cache directory means there is no cached page, so the directory is created
            // and a download follows.
            if(!cacheDir.exists()) {
               cacheDir.mkdirs();
            } else if(prefs.getLong("lastyhqtime", 0L) > now - 86400000L) {
               // the cached first page is reused for one day
               page = this.act.restoreState();
               // Items restored by restoreState mark the cache as used, and that later keeps
               // loadNextBatch from replacing them.
               synchronized(this.act.items) {
                  if(this.act.items.size() > 0) {
                     hasCachedItems = true;
                  }
               }
            }
         }

         if(page == null) {
            String url = YhqListAct.pageUrl(this.act.pageNo);

            try {
               page = Utils.httpGetTextCharset(url, "GB2312");
            } catch (Exception e) {
               e.printStackTrace();
            }
            // A failed download ends the thread without changing the list.
            if(page == null) {
               return;
            }
            try {
               // Every fetched page, whatever its number, overwrites the single cache file. If
               // GB2312 is unsupported, neither the file nor the timestamp is written.
               Utils.writePathBytes(this.act.app.appDir + "cache2/yhqpage", page.getBytes("GB2312"));
               if(prefs != null) {
                  SharedPreferences.Editor editor = prefs.edit();
                  editor.putLong("lastyhqtime", now);
                  editor.commit();
               }
            } catch (UnsupportedEncodingException e) {
            }
         }
         String section = Utils.matchFirst(page, YhqListAct.itemRe);
         if(section != null) {
            List matches = Utils.matchAll(section, YhqListAct.nickRe);

            // rawItems and rawCount are replaced only when at least one match exists.
            if(matches != null && matches.size() != 0) {
               this.act.rawItems = matches;
               this.act.rawCount = matches.size();
               if(!hasCachedItems) {
                   YhqListAct.resetStartIndex(this.act);
                   YhqListAct.loadNextBatch(this.act);
               }
            }
         }
      }
}
