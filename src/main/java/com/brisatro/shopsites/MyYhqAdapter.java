/*
 * Adapter for the coupon list of MyYhqAct. Each row shows a coupon's description, valid date, shop
 * type and shop title, and has a button labelled 去逛逛 whose listener is a YhqItemClickListener for
 * that coupon and index. The row count is the live size of yhqAct.coupons, so coupons added by
 * MyYhqHandler show up after its notifyDataSetChanged.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

/**
 * Rows come straight from yhqAct.coupons; the row count follows its current size.
 */
final class MyYhqAdapter extends BaseAdapter {
	
	final MyYhqAct yhqAct;
	
	MyYhqAdapter(MyYhqAct act) {
		yhqAct = act;
	}

	@Override
	public final int getCount() {
		return yhqAct.coupons.size();
	}

	@Override
	public final Object getItem(int index) {
		// Rows are read from coupons by index, so getItem and getItemId carry no data.
		return null;
	}

	@Override
	public final long getItemId(int index) {
		return 0;
	}

	@Override
	public final View getView(int index, View convertView, ViewGroup parent) {
		MyYhqViewHolder holder;
		// Nothing to recycle: inflate a row and keep its child views in a tag holder for reuse.
		if (convertView == null) {
			convertView = yhqAct.inflater.inflate(R.layout.yhq_item, null);
			holder = new MyYhqViewHolder(yhqAct);
			holder.descText = (TextView)convertView.findViewById(R.id.yhqdesc);
			holder.shopTypeText = (TextView)convertView.findViewById(R.id.yhqshoptype);
			holder.shopTitleText = (TextView)convertView.findViewById(R.id.yhqshoptitle);
			holder.validDateText = (TextView)convertView.findViewById(R.id.yhqvaliddate);
			holder.getButton = (Button)convertView.findViewById(R.id.yhqbtnget);
			convertView.setTag(holder);
		} else {
			holder = (MyYhqViewHolder)convertView.getTag();
		}
		
		ShopItemInfo yhqInfo;
		// Read under the coupons lock, the same lock MyYhqHandler takes when adding.
		synchronized (yhqAct.coupons) {
			yhqInfo = (ShopItemInfo)yhqAct.coupons.get(index);
		}
		holder.descText.setText(yhqInfo.description);
		holder.validDateText.setText(yhqInfo.validDate);
		holder.shopTypeText.setText(yhqInfo.shopType);
		holder.shopTitleText.setText(yhqInfo.shopTitle);
		// The button label is set on every bind, not only when the row is inflated.
		holder.getButton.setText("去逛逛");
		// A new listener on each bind, so a recycled row captures its current index and coupon.
		holder.getButton.setOnClickListener(new YhqItemClickListener(this, index, yhqInfo));
		return convertView;
	}

}
