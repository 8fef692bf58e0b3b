/*
 * Stand-in for the vendor SDK interface com.taobao.top.android.api.TopApiListener (Taobao "TOP"
 * Android SDK). TopAndroidClient.api calls exactly one of these per call.
 */
package com.taobao.top.android.api;

import org.json.JSONObject;

public interface TopApiListener {

    /** The gateway's JSON reply, when it is not an error. */
    void onComplete(JSONObject json);

    /** The reply held an "error_response". */
    void onError(ApiError error);

    /** The call failed: I/O, HTTP status or JSON parsing. */
    void onException(Exception e);
}
