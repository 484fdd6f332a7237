package com.lorleza.wlan.sdk.report;

import org.apache.http.HttpResponse;

public final class HttpResult {

	static String body = null;
	static int statusCode = 0;
	static HttpResponse response = null;

	public HttpResult() {
		body = null;
		statusCode = 0;
		response = null;
	}

	public static String getBody() {
		return HttpResult.body;
	}

	public static int getStatusCode() {
		return HttpResult.statusCode;
	}

	public static HttpResponse getResponse() {
		return HttpResult.response;
	}

}
