/*
 * Handler for FavorItemAct that acts on each message code. It appends one item or a list to
 * favorItems under that list's lock, starts a FavorListLoader thread, shows the empty-list text,
 * or just redraws the list.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

final class FavorItemHandler extends Handler {
    final FavorItemAct act;

    FavorItemHandler(FavorItemAct act) {
       this.act = act;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
        // Codes that break (1, 4, and 6 while loading) reach the notifyDataSetChanged call at the
        // end; the other codes return before it.
        case 1:
           break;
        case 2: {
           ExtendedCartItem item = (ExtendedCartItem)message.obj;
           synchronized(this.act.favorItems) {
              this.act.favorItems.add(item);
           }
           this.act.loading = false;
           this.act.adapter.notifyDataSetChanged();
           return;
        }
        case 3:
           (new FavorListLoader(this.act)).start();
           return;
        case 4: {
           List items = (List)message.obj;
           synchronized(this.act.favorItems) {
              this.act.favorItems.addAll(items);
           }
           this.act.loading = false;
           break;
        }
        case 5:
           if(this.act.emptyProgressView != null) {
              this.act.emptyProgressView.setVisibility(View.GONE);
           }

           if(this.act.waitText != null) {
              this.act.waitText.setText("亲，你还没有收藏宝贝！");
           }

           return;
        // The adapter sets loading when a row requests an image, and codes 2 and 4 clear it.
        case 6:
           if(this.act.loading) {
              break;
           }
           return;
        default:
           return;
        }

        this.act.adapter.notifyDataSetChanged();
    }
}
