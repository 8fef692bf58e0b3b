package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;

final class ParseBcodeHandler extends Handler {

	final ParseBcodeAct parseAct;
	
	ParseBcodeHandler(ParseBcodeAct act) {
		parseAct = act;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// BcodeUrlParser sends 6 after its URL checks. Open needs a web url; favorite needs a
		// shop or an item.
		switch (msg.what) {
		case 6:
			// url parsed: enable the matching buttons
			if (parseAct.isWebUrl) {
				parseAct.openButton.setEnabled(true);
			}
			if (parseAct.isShop || parseAct.isItem) {
				parseAct.favorButton.setEnabled(true);
			}
			break;
		default:
			break;
		}
	}
	
}
