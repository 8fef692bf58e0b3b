/*
 * Lookup table from the strings "1" to "20" to drawable resource ids, filled once in the
 * constructor and read with get using the number as text.
 */
package com.brisatro.shopsites;

import java.util.HashMap;

final class BadgeImageMap extends HashMap {
	final SiteListAct activity;
	
	BadgeImageMap(SiteListAct listAct) {
		activity = listAct;
		// Keys are strings, so get with an Integer finds nothing; the values are ids boxed to
		// Integer. Keys 1–5 are red, 6–10 blue, 11–15 cap and 16–20 crown, numbered 1 to 5 within
		// each group, so "7" gives s_blue_2.
		this.put("1", R.drawable.s_red_1);
		this.put("2", R.drawable.s_red_2);
		this.put("3", R.drawable.s_red_3);
		this.put("4", R.drawable.s_red_4);
		this.put("5", R.drawable.s_red_5);
		this.put("6", R.drawable.s_blue_1);
		this.put("7", R.drawable.s_blue_2);
		this.put("8", R.drawable.s_blue_3);
		this.put("9", R.drawable.s_blue_4);
		this.put("10", R.drawable.s_blue_5);
		this.put("11", R.drawable.s_cap_1);
		this.put("12", R.drawable.s_cap_2);
		this.put("13", R.drawable.s_cap_3);
		this.put("14", R.drawable.s_cap_4);
		this.put("15", R.drawable.s_cap_5);
		this.put("16", R.drawable.s_crown_1);
		this.put("17", R.drawable.s_crown_2);
		this.put("18", R.drawable.s_crown_3);
		this.put("19", R.drawable.s_crown_4);
		this.put("20", R.drawable.s_crown_5);
	}
}
