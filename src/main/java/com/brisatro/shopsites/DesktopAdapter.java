/*
 * Adapter for a fixed list of category rows. Each row shows a category name laid out one character
 * per line, plus a line of subcategory names separated by spaces. It reads its data by position
 * from the CategoryConstants arrays. For row 0 it uses the application's loaded keyword list
 * instead, when that list is available.
 */
package com.brisatro.shopsites;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * DesktopAct商品分类适配器
 */
final class DesktopAdapter extends BaseAdapter {
    
	/**
	 * 持有的DesktopAct对象 
	 */
    final DesktopAct desktopAct;
    
    
    /**
     * 构造函数
     * @param desktopAct DesktopAct对象
     */
    DesktopAdapter(DesktopAct desktopAct) {
        this.desktopAct = desktopAct;
    }
    
    
    /**
     * 返回列表项的数目
     */
    @Override
    public final int getCount() {
        // The count is fixed at 12, so the CategoryConstants arrays indexed by position must have
        // at least 12 entries.
        return 12;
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
     * 取当前分类对应的视图
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DesktopViewHolder holder = null;
        
        //生成每一项的视图
        if(convertView == null) {
            // A new view gets a holder stored in its tag. Recycled views reuse that holder, which
            // avoids repeated findViewById calls.
            convertView = desktopAct.inflater.inflate(R.layout.temcat_item, null);
            holder = new DesktopViewHolder(desktopAct);
            holder.titleView = (TextView)convertView.findViewById(R.id.temcatname); 
            holder.subtitleView = (TextView)convertView.findViewById(R.id.temsubcatname);
            convertView.setTag(holder);
        }
        else {
            holder = (DesktopViewHolder)convertView.getTag();
        }
        
        //取这一项的分类标题和小分类列表
        StringBuffer stringBuffer = new StringBuffer();
        // Each character is followed by a newline, so the title reads vertically. For example,
        // "ABC" becomes "A\nB\nC\n".
        char[] chars = CategoryConstants.hotCategoryNames[position].toCharArray();
        for(int i = 0; i < chars.length; i++) {
            stringBuffer.append(chars[i]);
            stringBuffer.append('\n');
        }
        holder.titleView.setText(stringBuffer.toString());
        // A new listener is attached on every bind, because a recycled view may now stand for a
        // different position.
        holder.titleView.setOnClickListener(new DesktopLinkListener(this, position));        
        // The buffer is cleared so it can be reused for the subcategory line.
        stringBuffer.setLength(0);
        
        //对于第一项，先看看有没有关键词
        if(position == 0 && desktopAct.app.keysLoaded && desktopAct.app.keyArray != null
        && desktopAct.app.keyArray.length > 0) {
            for(String key : desktopAct.app.keyArray) {
                // Every name, including the last one, is followed by four spaces.
                stringBuffer.append(key).append("    ");
            }
        }
        else {
            for(String subName : CategoryConstants.hotSubcategoryNames[position]) {
                stringBuffer.append(subName).append("    ");
            }
        }
        String subNames = stringBuffer.toString();
        holder.subtitleView.setText(subNames);
        // The touch listener gets the exact string that is displayed, together with the row
        // position.
        holder.subtitleView.setOnTouchListener(new LinkTouchListener(this, subNames, position));
        
        return convertView;
    }
    
}
