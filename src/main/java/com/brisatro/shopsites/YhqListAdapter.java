/*
 * Builds coupon rows for YhqListAct from its items list. Each bind reads a ShopItemInfo by
 * position under the items lock and shows its description and valid date. It shows the shop type
 * or a fetching marker, and a shop title taken from the item or else from the activity's
 * shopTitles map keyed by seller nick. It also attaches a YhqSaveListener to the get button. Row
 * views are recycled through a YhqListViewHolder kept in the view tag.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 优惠券列表适配器
 */
final class YhqListAdapter extends BaseAdapter {

	/**
	 * 持有的YhqListAct对象 
	 */
    final YhqListAct yhqListAct;
    
    /**
     * 构造函数
     * @param yhqListAct YhqListAct对象
     */
    YhqListAdapter(YhqListAct yhqListAct) {
        this.yhqListAct = yhqListAct;
    }
    
    /**
     * 返回列表项的数目
     */
    @Override
    public final int getCount() {
        // The handler may add items while this is read, so the count can change between calls.
        return yhqListAct.items.size();
    }

    /**
     * 留着不用
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    /**
     * 留着不用
     */
    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /**
     * 取当前优惠券对应的视图
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        YhqListViewHolder holder = null;
        
        //生成每一项的视图
        if (convertView == null)
        {
            // A new view is built only when none is recycled; the holder is kept in the view's
            // tag.
            convertView = yhqListAct.inflater.inflate(R.layout.yhq_item, null);
            // The holder keeps the activity reference and is created once per inflated view.
            holder = new YhqListViewHolder(yhqListAct);
            holder.descText = (TextView)convertView.findViewById(R.id.yhqdesc);
            holder.shopTypeText = (TextView)convertView.findViewById(R.id.yhqshoptype);
            holder.shopTitleText = (TextView)convertView.findViewById(R.id.yhqshoptitle);
            holder.validDateText = (TextView)convertView.findViewById(R.id.yhqvaliddate);
            holder.getButton = convertView.findViewById(R.id.yhqbtnget);
            convertView.setTag(holder);
        }
        else
        {
            holder = (YhqListViewHolder)convertView.getTag();
        }

        //取当前的商品信息对象
        ShopItemInfo itemInfo = null;
        // Read under the same lock the handler uses when adding.
        synchronized(yhqListAct.items) {
            // The cast assumes items holds only ShopItemInfo objects.
            itemInfo = (ShopItemInfo)yhqListAct.items.get(position);
        }
        holder.descText.setText(itemInfo.description);
        holder.validDateText.setText(itemInfo.validDate);
        // A null shopType shows "正在获取" until the item info arrives.
        if(itemInfo.shopType == null) {
            holder.shopTypeText.setText("正在获取");
        }
        else {
            holder.shopTypeText.setText(itemInfo.shopType);
        }
        // The shopTitle text is shown when present. Otherwise the shop title is looked up by sellerNick,
        // and if no title is found the view is left empty, not with a recycled row's text.
        if(itemInfo.shopTitle != null) {
            holder.shopTitleText.setText(itemInfo.shopTitle);
        }
        else {
            holder.shopTitleText.setText("");
            // shopTitles is read under its own lock, so a title that arrives later shows once the
            // row is bound again.
            synchronized(yhqListAct.shopTitles) {
                if(yhqListAct.shopTitles.containsKey(itemInfo.sellerNick)) {
                    holder.shopTitleText.setText((CharSequence)yhqListAct.shopTitles.get(itemInfo.sellerNick));
                }
            }            
        }
        // The listener is rebound on every bind because recycled views change position.
        holder.getButton.setOnClickListener(new YhqSaveListener(this, itemInfo, position));
        return convertView;
    }
    
}
