package com.brisatro.shopsites;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List adapter that draws each entry of the activity's sites list with its name, type and
 * favourite icon. It also attaches fresh click listeners for the name, the favourite icon and the
 * detail area of each row. Rows are recycled through a SiteViewHolder kept in each view's tag.
 */
final class SiteListAdapter extends BaseAdapter {
  final SiteListAct activity;

  SiteListAdapter(SiteListAct activity) {
    this.activity = activity;
  }

  @Override
  public final int getCount() {
    return this.activity.sites.size();
  }

  @Override
  public final Object getItem(int position) {
    // No item or id is exposed; listeners get the ShopEntry and position directly, so callers must
    // not rely on getItem or getItemId.
    return null;
  }

  @Override
  public final long getItemId(int position) {
    return 0L;
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent) {
    SiteViewHolder holder;
    if(view == null) {
      // Views are inflated only when there is no recycled view; the holder saves repeated
      // findViewById calls on rebinds.
      view = this.activity.inflater.inflate(R.layout.sitelist_item, null);
      holder = new SiteViewHolder(this.activity);
      holder.nameView = (TextView)view.findViewById(R.id.urlname);
      holder.infoView = (TextView)view.findViewById(R.id.urltype);
      holder.favorView = (ImageView)view.findViewById(R.id.urlfavor);
      holder.container = view.findViewById(R.id.urldetail);
      view.setTag(holder);
    } else {
      holder = (SiteViewHolder)view.getTag();
    }

    ShopEntry entry = (ShopEntry)this.activity.sites.get(position);
    holder.nameView.setText(entry.name);
    holder.infoView.setText(entry.type);
    Bitmap icon;
    if(entry.favored) {
      // A bitmap supplied by the app takes priority; the bundled drawable is used only when it
      // returns null.
      icon = this.activity.app.getFavorBitmap();
      if(icon != null) {
        holder.favorView.setImageBitmap(icon);
      } else {
        holder.favorView.setImageResource(R.drawable.favor);
      }
    } else {
      icon = this.activity.app.getAddFavorBitmap();
      if(icon != null) {
        holder.favorView.setImageBitmap(icon);
      } else {
        holder.favorView.setImageResource(R.drawable.addtofavor);
      }
    }

    // New listeners are made on every bind, so a recycled row always acts on the position and
    // entry it currently shows.
    holder.nameView.setOnClickListener(new SiteItemClickListener(this, position, entry));
    holder.favorView.setOnClickListener(new SiteFavorClickListener(this, position, entry, holder));
    holder.container.setOnClickListener(new SiteDetailClickListener(this, position));
    return view;
  }
}
