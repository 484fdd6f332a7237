/*
 * Formats a request for logging as the method and URI on the first line, then each header as
 * "Name: value" on its own line, with no trailing newline.
 */
package com.mellerex.freewifi.network;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 请求日志的配置与格式：RequestLogInterceptor 在 logConfig 设置后按其级别和标签打印请求
 */
final class AppHttpClient {

	LogConfig logConfig = null;

	/** 请求方法、地址与各请求头，每项一行 */
	static String requestToString(HttpUriRequest request) {
		StringBuilder sb = new StringBuilder();
		sb.append(request.getMethod()).append(' ').append(request.getURI());
		for (Header header : request.getAllHeaders()) {
			sb.append('\n').append(header.getName()).append(": ").append(header.getValue());
		}
		return sb.toString();
	}
}
