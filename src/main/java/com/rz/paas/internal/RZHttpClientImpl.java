/*
 * HTTP helpers for native callers that delegate to the OkhttpUtils singleton: requestGet returns
 * the synchronous response, or "" when it is null or empty, and post sends a JSON body.
 */
package com.rz.paas.internal;

import com.rz.paas.annotation.CalledByNative;
import com.rz.paas.utils.OkhttpUtils;

/**
 * RZHttpClientImpl
 */
class RZHttpClientImpl
{
	@CalledByNative
	private static String requestGet(String url)
	{
		String response = OkhttpUtils.getInstance().getSyn(url);
		if (null != response && response.length() > 0) {
			return response;
		}
		
		return "";
	}
	
	@CalledByNative
	private static void post(String url, String reqBody)
	{
		OkhttpUtils.getInstance().postJson(url, reqBody);
	}
}
