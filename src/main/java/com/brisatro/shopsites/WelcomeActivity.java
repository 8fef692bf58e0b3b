/*
 * Runs the launch screen. On each resume it needs mounted external storage and at least one
 * connected network, and otherwise shows a blocking dialog and stops. When both are present it
 * shows a toast that depends on wifi or mobile data and schedules a delayed check task. If the
 * saved update-query time has an earlier date code than today, the activity registers itself as
 * the app's update listener, and a positive index check starts a version thread. The static
 * helpers let companion listeners and runnables show the update dialog, install a downloaded APK
 * or move on to the desktop screen, sharing updateShowing, checkScheduled and waitMillis, which
 * startDesktop resets.
 */
package com.brisatro.shopsites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import com.telbedex.base.UpdateManager;
import com.telbedex.base.Utils;
import com.telbedex.base.UpdateListener;

public class WelcomeActivity extends Activity implements UpdateListener
{
	ShopSitesApp app = null;
	SharedPreferences prefs;
	boolean updateShowing = false;
	/**
	 * Stops onResume from posting pollTask again while a check is pending; startDesktop and
	 * clearCheckScheduled clear it.
	 */
	boolean checkScheduled = false;
	/**
	 * Grows by 100 on each addWaitTime call, and startDesktop sets it back to zero.
	 */
	long waitMillis = 0;
	/**
	 * Set when an intent carries the exitapp extra, so that onResume returns early.
	 */
	private boolean exitRequested;
	UpdateManager baseManager = UpdateManager.getInstance();
	private Runnable pollTask = new WelcomeCheckRunnable(this);

	private AlertDialog storageDialog = null;
	AlertDialog updateDialog = null;
	
	/**
	 * Registered in onResume only while external storage is not mounted.
	 */
	final BroadcastReceiver mediaReceiver = new MediaMountReceiver(this);
	Handler handler = new WelcomeHandler(this);

	@Override
	public final boolean onDatDownloaded(boolean val)
	{
		return false;
	}

	/**
	 * Returns true only after starting an AppVersionThread, which happens when val is true;
	 * otherwise it returns false and starts nothing.
	 */
	@Override
	public final boolean onIndexChecked(boolean val)
	{
		boolean ret;
		if (!val)
			ret = false;
		else
		{
			new AppVersionThread(this).start();
			ret = true;
		}
		return ret;
	}

	@Override
	public final boolean onApkDownloaded(boolean val)
	{
		return false;
	}

	@Override
	public final boolean onDownloadProgress(int val)
	{
		return false;
	}

	/**
	 * Nulls the field after dismissing, so a repeated call does nothing.
	 */
	final void dismissStorageDialog()
	{
		if (storageDialog != null)
		{
			if (storageDialog.isShowing())
				storageDialog.dismiss();
			storageDialog = null;
		}
	}

	// Returns bit 0x01 when wifi is connected and bit 0x02 when mobile data is connected
	private int getNetworkFlags()
	{
		int flags;
		ConnectivityManager cm;
		NetworkInfo ni[];
		int i;

		flags = 0;
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or a null info array leaves flags at 0, which onResume treats as no
		// network.
		if (cm != null)
		{
			ni = cm.getAllNetworkInfo();
			if (ni != null)
			{
				for (i = 0; i < ni.length; i++)
				{
					if (ni[i].getState() == NetworkInfo.State.CONNECTED)
					{
						// Connected types other than mobile and wifi add no bit. With both
						// connected the result is 0x03.
						switch (ni[i].getType())
						{
						case ConnectivityManager.TYPE_MOBILE:
							flags |= 0x02;
							break;
						case ConnectivityManager.TYPE_WIFI:
							flags |= 0x01;
							break;
						}
					}
				}
			}
		}
		return flags;
	}

	/**
	 * Returns the new total, so three calls starting from zero return 100, 200 and then 300.
	 */
	static long addWaitTime(WelcomeActivity activity)
	{
		return activity.waitMillis += 100;
	}

	/**
	 * Does nothing when no file exists at path. Otherwise it opens the file through an ACTION_VIEW
	 * intent with the APK MIME type on a file: URI.
	 */
	static void installApk(WelcomeActivity activity, String path)
	{
		File file;
		Intent intent;

		file = new File(path);
		if (file.exists())
		{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}

	/**
	 * Detaches the activity from the app's update callbacks and resets all three shared fields, so
	 * the next onResume schedules a fresh check.
	 */
	static void startDesktop(WelcomeActivity activity)
	{
		activity.startActivity(new Intent(activity, DesktopAct.class));
		activity.app.setListener(null);
		activity.waitMillis = 0;
		activity.updateShowing = false;
		activity.checkScheduled = false;
	}

	/**
	 * Always returns false after clearing the flag.
	 */
	static boolean clearCheckScheduled(WelcomeActivity activity)
	{
		activity.checkScheduled = false;
		return false;
	}

	/**
	 * Always returns false after clearing the flag.
	 */
	static boolean clearUpdateShowing(WelcomeActivity activity)
	{
		activity.updateShowing = false;
		return false;
	}

	/**
	 * Builds and shows a dialog that asks whether to upgrade, with UpdateLaterListener on the
	 * negative button and AppUpdateConfirmListener on the positive one. It marks updateShowing
	 * only after show() and then records a showUpdDlg event.
	 */
	static void showUpdateDialog(WelcomeActivity activity)
	{
		activity.updateDialog = new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle("提示")
			.setMessage("发现新版本，是否升级？")
			.setNegativeButton("否", new UpdateLaterListener(activity))
			.setPositiveButton("是", new AppUpdateConfirmListener(activity))
			.create();
		activity.updateDialog.show();
		activity.updateShowing = true;
		ShopSitesApp.recordSimpleEvent(activity, "showUpdDlg");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Typeface tf;
		TextView tv;

		// Android accepts window features only before setContentView, so this call has to come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		exitRequested = false;

		app = (ShopSitesApp) getApplication();
		prefs = getSharedPreferences("ShopSitesConfig", MODE_PRIVATE);
		app.updateScreenSize(this);

		View v = findViewById(R.id.welcome);
		v.setOnClickListener(new WelcomeEnterListener(this));

		// If the font file is missing or cannot be loaded, the exception is swallowed and both
		// text views keep their default typeface.
		try
		{
			tf = Typeface.createFromFile("/data/data/com.brisatro.shopsites/files/gbx.ttf");
			tv = (TextView) findViewById(R.id.toptxt);
			tv.setTypeface(tf);
			tv = (TextView) findViewById(R.id.bottomtxt);
			tv.setTypeface(tf);
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		app.addMenuItems(menu);

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Sets the flag before killing the process, so that any resume that still runs returns
		// early.
		if (intent.getBooleanExtra("exitapp", false))
		{
			exitRequested = true;
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		app.handleMenuAction(this, item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		app.clearStatistics(this);
		dismissStorageDialog();
		// The update dialog is dismissed and dropped here too, so it is never left attached to a
		// paused activity.
		if (updateDialog != null)
		{
			if (updateDialog.isShowing())
				updateDialog.dismiss();
			updateDialog = null;
		}
	}

	@Override
	public void onResume()
	{
		IntentFilter mediaIntent;
		int flags;
		Toast toast;
		TextView tv;
		int curDate;
		int savedDate;

		super.onResume();
		app.startStats(this);

		// startStats has already run at this point, so statistics still begin even when exiting.
		if (exitRequested)
			return;
		// With no storage, the receiver waits for a mount broadcast and the dialog cannot be
		// cancelled; its only button exits. The method returns before the network check.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			mediaIntent = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			// media broadcasts carry a file: URI, which a filter without the scheme never matches
			mediaIntent.addDataScheme("file");
			registerReceiver(mediaReceiver, mediaIntent);
			storageDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("消息")
				.setCancelable(false)
				.setMessage("不能访问存储卡！请等存储卡准备好后再运行！")
				.setNegativeButton("退出", new WelcomeExitListener(this))
				.create();
			storageDialog.show();
			return;
		}
		flags = getNetworkFlags();
		// With no connection the dialog offers OK, handled by WelcomeKillListener, and a button
		// that opens network settings.
		if (flags == 0)
		{
			tv = new TextView(this);
			tv.setText("亲，网络不太给力，请梢后再来～");
			new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("囧")
				.setView(tv)
				.setPositiveButton("确定", new WelcomeKillListener(this))
				.setNegativeButton("网络设置", new NetworkSettingsListener(this))
				.show();
			return;
		}
		// Bit 0x01 is wifi, so the first toast appears whenever wifi is connected, even if mobile
		// data is connected too; flags 0x02 alone give the data-usage toast.
		if ((flags & 0x01) == 1)
			toast = Toast.makeText(this, "亲，小心钱包哦～", Toast.LENGTH_SHORT);
		else
			toast = Toast.makeText(this, "亲，小心流量哦～", Toast.LENGTH_SHORT);
		toast.show();
		// The update listener is attached only when the last saved query time falls on an earlier
		// date code than now.
		curDate = Utils.toDateCode(System.currentTimeMillis());
		savedDate = Utils.toDateCode(prefs.getLong("queryupdatetime", 0));
		if (savedDate < curDate)
			this.app.setListener(this);

		// Ensures that repeated resumes post only one pending pollTask, started 100 ms later.
		if (!checkScheduled)
		{
			updateShowing = false;
			checkScheduled = true;
			handler.postDelayed(pollTask, 100);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		app.initAnalytics(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		app.flushStats(this);
	}
}
