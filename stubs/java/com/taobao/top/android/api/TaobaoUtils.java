/*
 * Stand-in for the vendor SDK class com.taobao.top.android.api.TaobaoUtils (Taobao "TOP" Android
 * SDK). Only getMimeType is here: FileItem (app code) calls it.
 */
package com.taobao.top.android.api;

public final class TaobaoUtils {

    private TaobaoUtils() {
    }

    /** The MIME type of an image, told from its first bytes; application/octet-stream otherwise. */
    public static String getMimeType(byte[] bytes) {
        if (bytes == null || bytes.length < 10) {
            return "application/octet-stream";
        }
        if (bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            return "image/gif";
        }
        if (bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return "image/png";
        }
        if (bytes[6] == 'J' && bytes[7] == 'F' && bytes[8] == 'I' && bytes[9] == 'F') {
            return "image/jpeg";
        }
        if (bytes[0] == 'B' && bytes[1] == 'M') {
            return "image/bmp";
        }
        return "application/octet-stream";
    }
}
