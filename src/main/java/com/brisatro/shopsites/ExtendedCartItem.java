/*
 * A ShopItem with the time it was added, a name and a checked flag.
 */
package com.brisatro.shopsites;

public final class ExtendedCartItem extends ShopItem {
	  long addedTime;
	  String name;
	  boolean checked;
}
