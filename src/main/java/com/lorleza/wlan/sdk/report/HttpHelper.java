/*
 * Sends one POST or GET through an Apache HttpClient and leaves the outcome in the calling
 * thread's HttpResult slots, not in the object it returns. The execute overload that takes a
 * header map does the work. The other overloads pass an empty header map and an entity built from
 * a JSONObject, or an empty "{}" body. Callers then read the body, status and response through
 * HttpResult's static getters on the same thread.
 */
package com.lorleza.wlan.sdk.report;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.lorleza.wlan.sdk.config.Constants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HttpHelper {

	public static HttpResult execute(HttpClient client, String uri,
			String method, HashMap props, HttpEntity entity) throws IOException {
		// Building an HttpResult clears this thread's earlier body, status and response. A method
		// other than POST or GET therefore returns with status 0 and a null body.
		HttpResult result = new HttpResult();
		// The method name is matched case-insensitively against the constants. The GET branch
		// never uses the entity.
		if (method.equalsIgnoreCase(Constants.METHOD_POST)) {
			HttpUriRequest http = null;
			http = new HttpPost(uri);
			((HttpPost) http).setEntity(entity);
			if (props.size() > 0) {
				Set set = props.entrySet();
				for (Iterator it = set.iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					// Each key and value must be a String, or this cast throws ClassCastException
					// before the request is sent.
					http.setHeader((String) entry.getKey(),
							(String) entry.getValue());
				}
			}

			// An IOException from the call or from reading the body propagates, and the
			// thread-local slots stay cleared.
			HttpResponse response = client.execute(http);
			String body = HttpUtils.readStream(response.getEntity()
					.getContent());
			HttpResult.body.set(body);
			HttpResult.response.set(response);
			HttpResult.statusCode.set(response.getStatusLine().getStatusCode());
		} else if (method.equalsIgnoreCase(Constants.METHOD_GET)) {
			HttpUriRequest http = null;
			http = new HttpGet(uri);
			if (props.size() > 0) {
				Set set = props.entrySet();
				for (Iterator it = set.iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					http.setHeader((String) entry.getKey(),
							(String) entry.getValue());
				}
			}

			HttpResponse response = client.execute(http);
			String body = HttpUtils.readStream(response.getEntity()
					.getContent());
			HttpResult.body.set(body);
			HttpResult.response.set(response);
			HttpResult.statusCode.set(response.getStatusLine().getStatusCode());
		}
		return result;
	}

	public static HttpResult execute(HttpClient client, String uri,
			String method, HttpEntity entity) throws IOException {
		HashMap props = new HashMap();
		return HttpHelper.execute(client, uri, method, props, entity);
	}

	public static HttpResult execute(HttpClient client, String uri,
			String method, JSONObject json) throws IOException {
		HashMap props = new HashMap();
		HttpEntity entity = new StringEntity(json.toString());
		return HttpHelper.execute(client, uri, method, props, entity);
	}

	public static HttpResult execute(HttpClient client, String uri,
			String method) throws IOException {
		HashMap props = new HashMap();
		// With no body given, a POST sends the two-character JSON text "{}".
		HttpEntity entity = new StringEntity(new JSONObject().toString());
		return HttpHelper.execute(client, uri, method, props, entity);
	}
}
