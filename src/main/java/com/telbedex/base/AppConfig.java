/*
 * Exposes one shared AppConfig. init starts a MarketChannelThread, canRate reads the market flags
 * that thread records, and showRateDialog offers to open the app's market page from a two-button
 * dialog.
 */
package com.telbedex.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * App-wide settings of the market the app came from: init starts MarketChannelThread, which finds
 * the channel and the installed app markets; a rating can be offered when one is installed.
 */
public final class AppConfig {
	private static AppConfig instance = new AppConfig();

	public static void init(Context context) {
		// Passes the application context, so the thread keeps no reference to an activity.
		new MarketChannelThread(context.getApplicationContext()).start();
	}

	public static AppConfig getInstance() {
		return instance;
	}

	public boolean canRate() {
		// Zero means no market bit is set; this is also the value before any flag has been
		// recorded, so canRate is false until then.
		return AppInfoHolder.info.installedMarkets != 0;
	}

	public void showRateDialog(final Context context) {
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle("评分")
		.setMessage("喜欢这个应用吗？到应用市场给它评个分吧。")
		.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton("以后再说", null).show();
	}
}
