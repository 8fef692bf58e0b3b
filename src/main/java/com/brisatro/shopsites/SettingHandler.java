/*
 * Updates SettingAct's two dialogs from messages sent by its background work. Codes 1 to 4 drive
 * the download dialog: 1 sets progress from arg1, 2 closes it and installs unless cancelled, 4
 * closes it and reports failure unless cancelled, and 3 only closes it. Codes 11 to 14 drive
 * progressDialog, switching its spinner to a bar, setting the bar's progress and closing it.
 */
package com.brisatro.shopsites;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

final class SettingHandler extends Handler {

	final SettingAct settingAct;
	
	SettingHandler(SettingAct act) {
		settingAct = act;
	}
	
	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (settingAct.downloadProgress != null) {
                settingAct.downloadProgress.setProgress(msg.arg1);
            }
            break;
        case 2:
            // dismiss the dialog
            if (settingAct.downloadDialog != null) {
                settingAct.downloadDialog.dismiss();
                // The views are nulled along with the dialog, so a later message 1 finds
                // downloadProgress null and is ignored.
                settingAct.downloadDialog = null;
                settingAct.downloadProgress = null;
            }
            // A cancelled download neither installs nor warns. A false result from
            // installDownloadedApp shows the file-check error toast.
            if (!settingAct.downloadCancelled && !settingAct.installDownloadedApp()) {
                Toast.makeText(settingAct, "文件校验错误！请重试！", Toast.LENGTH_SHORT).show();
            }
            break;
        case 4:
            if (settingAct.downloadDialog != null) {
                settingAct.downloadDialog.dismiss();
                settingAct.downloadDialog = null;
                settingAct.downloadProgress = null;
            }
            if (!settingAct.downloadCancelled) {
                Toast.makeText(settingAct, "下载失败！请重试！", Toast.LENGTH_SHORT).show();
            }
            break;
        case 3:
            // dismiss the dialog
            if (settingAct.downloadDialog != null) {
                settingAct.downloadDialog.dismiss();
                settingAct.downloadDialog = null;
                settingAct.downloadProgress = null;
            }
            break;
        // 13 and 14 both close the dialog and drop its progress bars; only 13 shows
        // dialogDoneText.
        case 13:
        	if (settingAct.progressDialog != null) {
        		settingAct.progressDialog.dismiss();
        		settingAct.progressDialog = null;
        	}
        	// The progress views are cleared even when no dialog was open.
        	settingAct.circleProgress = null;
        	settingAct.barProgress = null;
        	Toast.makeText(settingAct, settingAct.dialogDoneText, Toast.LENGTH_SHORT).show();
        	break;
        case 14:
        	if (settingAct.progressDialog != null) {
        		settingAct.progressDialog.dismiss();
        		settingAct.progressDialog = null;
        	}
        	settingAct.circleProgress = null;
        	settingAct.barProgress = null;
        	break;
    	case 11:
    		// Message 11 hides the spinner and shows a bar reset to 0, and acts only while
    		// progressDialog exists.
    		if (settingAct.progressDialog != null) {
    			if (settingAct.circleProgress != null) {
    				settingAct.circleProgress.setVisibility(View.GONE);
    			}
    			if (settingAct.barProgress != null) {
        			settingAct.barProgress.setVisibility(View.VISIBLE);
        			settingAct.barProgress.setProgress(0);
        		}
    		}
    		break;
    	case 12:
    		if (settingAct.progressDialog != null) {
    			if (settingAct.barProgress != null) {
        			// arg1 is passed straight to the bar as its progress.
        			settingAct.barProgress.setProgress(msg.arg1);
        		}
    		}
    		break;
    	default:
    		break;
        }
    }
	
}
