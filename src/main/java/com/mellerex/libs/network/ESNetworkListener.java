/*
 * Combines Volley's success and error callbacks so one object serves both. The default methods
 * wrap a result in ESResponseInfo for onSuccess and reduce an error to its HTTP status for
 * onFailure.
 */
package com.mellerex.libs.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

/** 返回结果和错误监听集合 */
public interface ESNetworkListener<T> extends Listener<T>, ErrorListener {

	/** 未覆盖时把结果转给onSuccess */
	@Override
	default void onResponse(T response) {
		ESResponseInfo<T> info = new ESResponseInfo<T>();
		info.result = response;
		onSuccess(info);
	}

	/** 失败时以HTTP状态码调用onFailure，没有返回时为-1 */
	@Override
	default void onErrorResponse(VolleyError error) {
		// -1 marks errors that carry no HTTP response, such as a timeout or a lost connection.
		onFailure(null == error.networkResponse ? -1 : error.networkResponse.statusCode);
	}

	default void onSuccess(ESResponseInfo<T> responseInfo) {
	}

	default void onFailure(int statusCode) {
	}
}
