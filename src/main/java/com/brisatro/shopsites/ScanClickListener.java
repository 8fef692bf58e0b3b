/*
 * Click handler that starts the ZXing CaptureActivity with a prompt text and the EXTERNAL flag. It
 * expects the result under request code 1.
 */
package com.brisatro.shopsites;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;

final class ScanClickListener implements View.OnClickListener {
    final DesktopAct act;

    ScanClickListener(DesktopAct act) {
      this.act = act;
    }

    @Override
    public final void onClick(View view) {
      // Below API level 5 the click does nothing.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
         Intent intent = new Intent(this.act, CaptureActivity.class);
         intent.putExtra("EXTERNAL", true);
         intent.putExtra("PROMPT_MESSAGE", "请将条码置于取景框内扫描。");
         this.act.startActivityForResult(intent, 1);
      }

   }
}
