/*
 * Background thread that downloads one exchange item's image to the cache4 path under appDir and
 * then asks the activity's handler to redraw. The path matches the one that ExchgGoodsAdapter
 * reads and that favorite records store, so the adapter picks up the file on its next bind.
 */
package com.brisatro.shopsites;

import java.io.File;

import com.telbedex.base.Utils;

/**
 * Asynchronously fetches images.
 */
final class ExchgImageDownloadThread extends Thread {

    private final long itemId;

    private final String imageUrl;

    final TjbExchgAct activity;

    ExchgImageDownloadThread(TjbExchgAct activity, long itemId, String imageUrl) {
        this.activity = activity;
        this.itemId = itemId;
        this.imageUrl = imageUrl;
    }
    
    @Override
    public final void run() {
        // Images are cached under cache4, separate from the cache3 thumbnails.
        byte[] imgbytes = null;
        File file = new File(activity.app.appDir + "cache4/img" + itemId);

        // An existing file is never downloaded again, and a failed download writes nothing.
        if (!file.exists()) {
            try {
                // Any exception from the fetch ends the thread with no file written and no redraw.
                imgbytes = Utils.httpGetBytes(imageUrl);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            return;
        }
        // only keep complete JPEG data (ends with the FF D9 marker)
        if (imgbytes != null && imgbytes.length >= 10 && imgbytes[imgbytes.length - 1] == (byte)0xd9 && imgbytes[imgbytes.length - 2] == (byte)0xff) {
            // A null result or data shorter than 10 bytes fails the check above, so nothing is
            // written and no message is sent.
            Utils.writeFileBytes(file, imgbytes);
            // Message 1 makes ExchgHandler redraw the list so the new image is picked up.
            activity.handler.sendEmptyMessage(1);
        }
    }

}
