package com.lorleza.wlan.sdk.report;

import org.apache.http.HttpResponse;

/** The last request's result of the calling thread (HttpHelper.execute), so requests on other threads keep theirs. */
public final class HttpResult {

	static final ThreadLocal<String> body = new ThreadLocal<String>();
	static final ThreadLocal<Integer> statusCode = new ThreadLocal<Integer>();
	static final ThreadLocal<HttpResponse> response = new ThreadLocal<HttpResponse>();

	public HttpResult() {
		body.remove();
		statusCode.remove();
		response.remove();
	}

	public static String getBody() {
		return HttpResult.body.get();
	}

	public static int getStatusCode() {
		Integer code = HttpResult.statusCode.get();
		return code == null ? 0 : code;
	}

	public static HttpResponse getResponse() {
		return HttpResult.response.get();
	}

}
