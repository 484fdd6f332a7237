/*
 * Volley request that sends a string map as form parameters and turns the reply into either the
 * raw string or a Gson-parsed object. Callers build it with a listener, may set a User-Agent, a
 * target class through setFromJsonClass and a retry policy through setsTimeout, and then queue it.
 * Parsed results reach the listener's onResponse through deliverResponse.
 */
package com.mellerex.freewifi.models.requestmodel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.utils.ESGsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MapRequest<T> extends Request<T> {

	private static final String PROTOCOL_CHARSET = "utf-8";

	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/json; charset=%s", PROTOCOL_CHARSET);

	private ESNetworkListener<T> responseListener = null;
	private Map<String, String> mRequestBody = null;
	private String userAgent = "";
	private Class<T> clazz = null;

	public MapRequest(int method, String url, Map<String, String> body, ESNetworkListener<T> listener) {
		// The listener also serves as the base class's error listener, so one object receives both
		// success and failure.
		super(method, url, listener);
		responseListener = listener;
		mRequestBody = body;
	}

	public MapRequest(int method, String url, Map<String, String> body, ESNetworkListener<T> listener, String ua) {
		super(method, url, listener);
		responseListener = listener;
		mRequestBody = body;
		userAgent = ua;
	}

	@Override
	protected void deliverResponse(T response) {
		if (responseListener != null) {
			responseListener.onResponse(response);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		// The header is added only for a non-empty user agent; a new map is built on each call.
		if (userAgent != null && !"".equals(userAgent)) {
			headers.put("User-Agent", userAgent);
		}
		headers.put("Accept-Charset", PROTOCOL_CHARSET);
		return headers;
	}

	@Override
	protected Map getParams() {
		return mRequestBody;
	}

	/**
	 * 未设置解析类时返回原始字符串，否则用Gson解析为指定类
	 */
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		Response result = null;
		try {
			// Decodes using the charset named in the response headers.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Without a class set, the result is the raw string; with a class set, an empty body
			// yields a null result.
			if (clazz == null) {
				result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
			} else {
				result = Response.success(
						"".equals(jsonString) ? null : ESGsonUtils.getInstance().fromJson(jsonString, clazz),
						HttpHeaderParser.parseCacheHeaders(response));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Must be called before the response is parsed to take effect.
	 */
	public void setFromJsonClass(Class fromJsonClass) {
		clazz = fromJsonClass;
	}

	public void setsTimeout(int initialTimeoutMs, int maxNumRetries) {
		// The timeout and retry count pass straight through; backoff uses Volley's default
		// multiplier.
		setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
}
