package com.brisatro.shopsites;

// Class Structure only
public final class ShopItemInfo {
	  int index;
	  String title;
	  String subtitle;  
	  String status;
	  int total;
	  int page;
	  String description;
	  String imageUrl;
	  long startTime;
	  long endTime;
	  String url;	  
}
