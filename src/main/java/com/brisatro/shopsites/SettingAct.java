/*
 * Builds the settings screen and drives the app-update flow and two clearing tasks. Selecting the
 * check-update entry does one of three things: it reports that no version above 20131208 exists,
 * it installs an APK already downloaded for the latest version, or it registers this activity with
 * UpdateManager and calls checkIndex. onIndexChecked saves the version info to prefs and hands off
 * to downloadNewVersion on the UI thread. Download progress and results reach the UI as handler
 * messages 1, 2 and 4. The clearing entries each show a progress dialog and start a worker thread
 * that shares taskFinished and the dialog fields with this activity.
 */
package com.brisatro.shopsites;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telbedex.base.UpdateManager;
import com.telbedex.base.UpdateListener;
import com.telbedex.preference.GenericClickItem;
import com.telbedex.preference.PreferenceItem;
import com.telbedex.preference.SettingsActivity;

import java.io.File;

/**
 * 设定画面
 */
public class SettingAct extends SettingsActivity implements UpdateListener {

	/** 个人设定数据 */
	private SharedPreferences prefs;

	/** 应用参数 */
	ShopSitesApp app = null;

	/** 新版本检查器 */
	private UpdateManager updater = UpdateManager.getInstance();

	/**
	 * Set in onCreate to the check-update entry and reassigned to the selected item when a check
	 * starts; onResume and downloadNewVersion write its summary.
	 */
	private GenericClickItem checkUpdateItem = null;

	/** 向服务器请求了新版本信息 */
	private boolean updateRequested = false;

	/**
	 * 0 means unknown, 1 means no newer version and -1 means a newer version exists; only onResume
	 * sets it, and only while connected, so it otherwise keeps its last value.
	 */
	private int updateState = 0;

	/***********************************************************************
	 * 缓存清理进度画面
	 **********************************************************************/

	/** 选项标题 */
	private String dialogTitle = "清除缓存";

	String dialogDoneText = "清除缓存完成";

	/** 消息处理器 */
	Handler handler = new SettingHandler(this);

	/** 下载进度指示对话框 */
	Dialog downloadDialog = null;

	/** 下载进度指示ProgressBar */
	ProgressBar downloadProgress = null;

	/** 下载中断标记 */
	boolean downloadCancelled = false;

	/** 缓存清理进度指示对话框 */
	Dialog progressDialog = null;

	/** 圆点进度指示ProgressBar */
	ProgressBar circleProgress = null;

	/** 线样进度指示ProgressBar */
	ProgressBar barProgress = null;

	/** 缓存清理完成标记 */
	boolean taskFinished = false;

	/**
	 * 显示缓存清理进度对话框
	 */
	private void showProgressDialog() {

		// 进度指示器所在界面
		View dialogLayout = LayoutInflater.from(this).inflate(
				R.layout.progressview, null);

		// 获取进度指示控件
		circleProgress = (ProgressBar) dialogLayout
				.findViewById(R.id.progress_circle);
		// Both bars are kept in fields, so the clearing threads and the handler can reach them
		// after the dialog is built.
		barProgress = (ProgressBar) dialogLayout.findViewById(R.id.progress_bar);

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		
		dlgBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dlgBuilder.setTitle(dialogTitle);
		dlgBuilder.setView(dialogLayout);
		// The back key cannot close the dialog, so the 取消 button (DismissClickListener) is the
		// only user exit.
		dlgBuilder.setCancelable(false);

		// 任务中断取消按钮
		dlgBuilder.setNegativeButton("取消", new DismissClickListener(this));

		// Each call replaces the previous dialog reference, so only the latest dialog is reachable
		// from this field.
		progressDialog = dlgBuilder.create();

		// 显示进度对话框
		progressDialog.show();
	}

	/**
	 * Returns false when the stored path does not exist or its MD5 check fails, and true only
	 * after the installer is started. The check-update branch of onItemSelected treats false as a
	 * reason to run a fresh check.
	 */
	final boolean installDownloadedApp() {

		// 已下载的新版本安装文件
		String appFile = prefs.getString("newappfile", "filenotexists");

		// 再次确认文件是否存在
		File apkFile = new File(appFile);
		if (!apkFile.exists())
			return false;

		String appMd5 = prefs.getString("newappmd5", null);
		// The digest saved with the version info in onIndexChecked is checked here, before the
		// installer is launched.
		if (!ShopSitesApp.verifyFileMd5(appFile, appMd5)) {
			return false;
		}

		Intent newapp = new Intent(Intent.ACTION_VIEW);
		// The file URI is built from the path exactly as it was stored in "newappfile".
		newapp.setDataAndType(Uri.parse("file://" + apkFile.toString()),
				"application/vnd.android.package-archive");
		startActivity(newapp);

		// 记录统计数据
		ShopSitesApp.recordSimpleEvent(this, "Inst@Set");

		return true;
	}

	// ////////////////////// 以下为版本升级处理 //////////////////////////////

	@Override
	public final boolean onDownloadProgress(int value) {
		// 下载进度
		Message handlerMsg = handler.obtainMessage(1);
		// The progress value travels in arg1 of message 1, so the handler applies it on its own
		// thread rather than the caller's.
		handlerMsg.arg1 = value;
		handler.sendMessage(handlerMsg);
		return true;
	}

	/** 保存新版本信息，有新版本时下载 */
	@Override
	public final boolean onIndexChecked(boolean checkSuccess) {
		// A failed check returns false and leaves all saved version info unchanged.
		if (!checkSuccess)
			return false;

		int maxVersion = updater.getLatestVersion();

		// "newappmd5" saved here is what installDownloadedApp later verifies the downloaded file
		// against.
		SharedPreferences.Editor se = prefs.edit();
		se.putString("newappmd5", updater.getApkMd5());
		se.putString("newappdesc", updater.getLatestDesc());
		se.putInt("newappver", maxVersion);
		se.putInt("newapplevel", updater.getUpdateState());
		se.commit();

		// This runs on IndexCheckThread: the dialog and the summary are views, so they are built
		// on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				downloadNewVersion(maxVersion);
			}
		});
		return true;
	}

	/** 有新版本时下载并显示进度对话框 */
	final void downloadNewVersion(int maxVersion) {
		// For example, 20140101 starts a download and shows the dialog, while 20131208 or lower
		// only updates the entry's summary.
		if (maxVersion > 20131208) {

			// 下载新版本
			updater.startApkDownload();

			// 显示软件升级进度对话框
			View dialogLayout = LayoutInflater.from(this).inflate(
					R.layout.updatingapp, null);

			downloadProgress = (ProgressBar) dialogLayout
					.findViewById(R.id.updateprogress);

			// Reset before the new dialog appears, so a cancel from an earlier download cannot
			// affect this one.
			downloadCancelled = false;

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

			dlgBuilder.setIcon(android.R.drawable.ic_dialog_info);
			dlgBuilder.setTitle("正在下载");
			dlgBuilder.setView(dialogLayout);

			// Not cancelable, so SettingDialogListener on the 取消 button is the only user exit.
			dlgBuilder.setCancelable(false);

			// 任务中断取消按钮
			dlgBuilder.setNegativeButton("取消", new SettingDialogListener(this));

			this.downloadDialog = dlgBuilder.create();

			// 显示进度对话框
			this.downloadDialog.show();
		} else {
			if (checkUpdateItem != null)
				checkUpdateItem.setSummary("已经是最新版本");
		}
	}

	@Override
	public final boolean onApkDownloaded(boolean verified) {
		// A failed download sends message 4. A good one records the file path and sets
		// "cacheappver" to the latest version before sending message 2, which lets a later
		// selection install without downloading again.
		if (!verified) {
			// 下载失败
			handler.sendEmptyMessage(4);
		} else {
			String apkPath = updater.getApkPath();

			SharedPreferences.Editor se = prefs.edit();
			se.putString("newappfile", apkPath);
			se.putInt("cacheappver", updater.getLatestVersion());
			se.commit();

			//更新apk下载完
			handler.sendEmptyMessage(2);
		}
		return true;
	}

	@Override
	public final boolean onDatDownloaded(boolean verified) {
		// Data downloads are not handled here; the callback only returns false.
		return false;
	}

	@Override
	public final boolean onItemSelected(PreferenceItem item) {

		String key = item.getKey();
		// Keys are compared ignoring case; a key that matches no branch does nothing but still
		// returns true.
		if ("checkupdate".equalsIgnoreCase(key)) {

			// Branches run in order: offline shows a toast; latest version at or below 20131208
			// sets the summary; app not loaded shows a toast. Otherwise, a new check starts unless
			// the cached version equals the latest and installDownloadedApp succeeds. For example,
			// with cacheappver and latest both 20140101 and a valid file, the installer opens and
			// no check runs.
			if (!app.connected) {
				Toast.makeText(this, "请梢后重试！", Toast.LENGTH_SHORT)
						.show();
			} else {

				// 获取最新版本号
				int maxVersion = updater.getLatestVersion();
				// 显示的内容
				if (maxVersion <= 20131208) {

					// 当前已是最新版本
					((GenericClickItem) item).setSummary("已经是最新版本");

				} else if (!app.loaded) { 
					Toast.makeText(this, "请梢后重试！",
							Toast.LENGTH_SHORT).show();

				} else if (prefs.getInt("cacheappver", 0) != maxVersion
						|| !installDownloadedApp()) {

					// 记录查询所选的条目
					checkUpdateItem = (GenericClickItem) item;

					// 设置升级通知接收者
					updater.setListener(this);
					// Marks that this activity registered itself, so onStop knows to clear the
					// listener.
					updateRequested = true;

					// 检查是否有新版本
					updater.checkIndex();
				}
			}

			// 记录统计数据
			ShopSitesApp.recordSimpleEvent(this, "checkupd@Set");

		} else if ("clearcache".equalsIgnoreCase(key)) {

			// 启动软件缓存清理进程
			dialogTitle = "清除缓存";
			dialogDoneText = "清除缓存完成";

			// 显示缓存清理进度对话框
			showProgressDialog();
			// Reset after the dialog is shown and before the worker thread starts, so the thread
			// begins with the flag false.
			taskFinished = false;

			// 启动缓存清理线程
			new CacheClearThread(this).start();

			// 记录统计数据
			ShopSitesApp.recordSimpleEvent(this, "ccache@Set");

		} else if ("clearrecent".equalsIgnoreCase(key)) {

			// 启动浏览记录清除进程
			dialogTitle = "清除浏览记录";
			dialogDoneText = "浏览记录已清除";

			// 显示清除进度对话框
			showProgressDialog();
			taskFinished = false;

			// 启动浏览记录清除线程
			new RecentClearThread(this).start();

			// 记录统计数据
			ShopSitesApp.recordSimpleEvent(this, "crecent@Set");

		} else if ("getitemcps".equalsIgnoreCase(key)) {

			// 获取商品数字id界面模板
			View dialogLayout = (LayoutInflater.from(this)).inflate(
					R.layout.numidin, null);

			// 商品数字id输入
			dialogLayout.findViewById(R.id.edtnumid);

			// 弹出输入商品数字id的对话框
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

			dlgBuilder.setIcon(R.drawable.icon);
			dlgBuilder.setTitle("Numiid");
			dlgBuilder.setView(dialogLayout);
			dlgBuilder.setNegativeButton("Cancel", null);
			// The listener receives the inflated layout so it can read the edtnumid field when Ok
			// is pressed.
			dlgBuilder.setPositiveButton("Ok", new GoToItemClickListener(this,
					dialogLayout));

			dlgBuilder.show();
		}

		return true;
	}

	// ////////////////////// Activity生命周期事件处理 //////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (ShopSitesApp) getApplication();

		// 加载个人设定数据
		prefs = getSharedPreferences("ShopSitesConfig", MODE_PRIVATE);

		// Points the base settings class at the same prefs file that this activity reads directly.
		setPrefsName("ShopSitesConfig");

		// 恢复背景图像
		resetBackground();

		// 更新节点
		addTitle("版本更新");
		// Kept so onResume can update this entry's summary before any selection happens.
		checkUpdateItem = addGenericItem("checkupdate", "检查更新",
				"检查是否最新版本");

		// 缓存清理组
		addTitle("历史记录");
		addGenericItem("clearcache", "缓存文件", "清除所有临时缓存文件");
		addGenericItem("clearrecent", "浏览记录", "清除浏览过的宝贝记录");

		// The test-only entry appears only when "testsearchitem" is true; a null prefs is treated
		// as false.
		if (prefs != null ? prefs.getBoolean("testsearchitem", false) : false) {
			addTitle("淘客");
			addGenericItem("getitemcps", "淘宝客", "获取商品淘宝客信息");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		app.clearStatistics(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		app.startStats(this);

		// 看连网了没有
		if (app.connected) {
			// Example: a latest version of 20140101 gives -1 and the "发现新版本,点击升级" summary.
			if (updater.getLatestVersion() <= 20131208) {
				updateState = 1;
			} else {
				updateState  = -1;
			}
		}
		if (checkUpdateItem != null) {
			if (updateState == 1) {		//已经是最新版本了
				checkUpdateItem.setSummary("已经是最新版本");
			} else if (updateState == -1) {	//发现更新
				checkUpdateItem.setSummary("发现新版本,点击升级");
			} else {
				checkUpdateItem.setSummary("检查是否最新版本");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		app.initAnalytics(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		app.flushStats(this);
		// Clears the listener only if this activity registered it in onItemSelected.
		if (updateRequested) {
			
			//清除升级通知接收者
			updater.setListener(null);
		}
	}

}
