/*
 * Keeps the outcome of one TOP API call: a successful response is stored in result, while errors
 * and exceptions are dropped, so result stays null.
 */
package com.brisatro.shopsites;

import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import org.json.JSONObject;

/**
 * Callback function for Taobao API invocation.
 *
 */
public final class ApiResultListener implements TopApiListener
{
	final TopApiClientWrapper client;
	
	public JSONObject result;
	
	public ApiResultListener(TopApiClientWrapper client)
	{
		this.client = client;
		this.result = null;
	}
	
	@Override
	public final void onComplete(JSONObject result) 
	{
		this.result = result;
	}
	@Override
	public final void onError(ApiError error) {}
	@Override
	public final void onException(Exception e) {}
}
