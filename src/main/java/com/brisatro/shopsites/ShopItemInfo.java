/*
 * Plain holder of shop, seller, score and validity fields for an item; it has no methods.
 */
package com.brisatro.shopsites;

// Class Structure only
public final class ShopItemInfo {
	  int score1;
	  String description;
	  String validDate;  
	  String shopUrl;
	  int total;
	  int score2;
	  String shopType;
	  String sellerNick;
	  long sellerId;
	  long activityId;
	  String shopTitle;	  
}
