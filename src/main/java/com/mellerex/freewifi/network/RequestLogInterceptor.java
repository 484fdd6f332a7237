/*
 * Logs each outgoing HttpUriRequest through Android's Log when the client has a log config and
 * that tag and level are enabled.
 */
package com.mellerex.freewifi.network;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求日志拦截器
 */
final class RequestLogInterceptor implements HttpRequestInterceptor {
	final AppHttpClient client;

	RequestLogInterceptor(AppHttpClient client) {
		this.client = client;
	}

	public void process(HttpRequest request, HttpContext context) {
		
		// The config is read for every request, so setting or clearing it on the client takes
		// effect at once; null disables logging.
		LogConfig logConfig = client.logConfig;
		if (null != logConfig) {
            if (Log.isLoggable(logConfig.tag, logConfig.level)) {
                if (request instanceof HttpUriRequest) {
                    Log.println(logConfig.level, logConfig.tag, AppHttpClient.requestToString((HttpUriRequest) request));
                }
            }
        }
	}
}
