package com.brisatro.shopsites;

/**
 * 商品信息对象
 */
public class ShopItem {

    /**
     * 商品ID
     */
    long numIid;

    /**
     * 商品标题
     */
    String title;
    
    /**
     * 商品促销价
     */
    String promotionPrice;
    
    /**
     * 商品原价
     */
    String price;
    
    /**
     * 商品搜索追踪ID
     */
    String trackIid;
    
    /**
     * 附加信息
     */
    String extraText;
    
    /**
     * 商品页面地址
     */
    String detailUrl;
    
    /**
     * 商品图片地址
     */
    String picUrl;    
}
