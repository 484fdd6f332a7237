/*
 * Wraps an Apache CloseableHttpClient built for one user agent. Callers create one, run execute,
 * and then release it. Each request passes ThreadGuardInterceptor before every other interceptor
 * and LoggingInterceptor after all of them. describeRequest builds the text a log line can show
 * for a request.
 */
package com.mellerex.ad;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * The HTTP client the ad library fetches with: one client a request, released after use. Threads
 * that set forbidRequests refuse requests (ThreadGuardInterceptor), and each request is logged
 * when settings allow it (LoggingInterceptor). Plain http only: the ad service and its images are
 * on http, and the platform's own org.apache.http.conn.ssl classes clash with httpclient's TLS part.
 */
final class AdHttpClient {
	/**
	 * Each thread has its own value, and a thread that never set it reads null.
	 */
	static final ThreadLocal<Boolean> forbidRequests = new ThreadLocal<Boolean>();

	LogSettings settings;
	private final CloseableHttpClient client;

	private AdHttpClient(String userAgent) {
		// The registry has only the http scheme, so an https address has no socket factory and
		// fails in execute. BasicHttpClientConnectionManager keeps a single connection, which fits
		// one client per request. Because the logger is added last, it sees the request after the
		// builder's own interceptors have added headers such as User-Agent and Host.
		client = HttpClientBuilder.create().setUserAgent(userAgent)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.addInterceptorFirst(new ThreadGuardInterceptor())
				.addInterceptorLast(new LoggingInterceptor(this)).build();
	}

	static AdHttpClient create(String userAgent) {
		return new AdHttpClient(userAgent);
	}

	HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/**
	 * Closing the client also shuts down its connection manager. A failing close is ignored, so
	 * release never throws.
	 */
	void release() {
		try {
			client.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}

	/** Method, address and headers; credentials only when logAuth is set. */
	static String describeRequest(HttpUriRequest request, boolean logAuth) {
		StringBuilder text = new StringBuilder(request.getMethod()).append(' ').append(request.getURI());
		for (Header header : request.getAllHeaders()) {
			String name = header.getName();
			// Example: with logAuth false, an Authorization or Cookie header (in any letter case)
			// is left out, and every other header gets its own line as "name: value".
			if (logAuth || !("Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name))) {
				text.append('\n').append(name).append(": ").append(header.getValue());
			}
		}
		return text.toString();
	}
}
