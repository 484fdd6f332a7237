/*
 * Low-level HTTP helpers over HttpURLConnection, plus thin wrappers for the account endpoints.
 * checkNetworkAccess probes reachability. sendHttpRequest sends a configured request and returns
 * either the body or a redirect target, using readResponseBody to read it and encodeForm for form
 * parameters. The account methods only pass a JSON string, a listener and a result class to
 * ESWebAccess.post with a fixed endpoint. None of the helpers keeps state between calls.
 */
package com.mellerex.freewifi.network;

import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

/**
 * 网络通讯
 */
public final class HttpUtil {
	
	/**
	 * Returns 1 only when the response is 200 and a Set-Cookie header carries the expected cookie
	 * domain, 0 for any other response, and -1 when connecting or reading throws. Redirects are
	 * not followed, so a redirect answer counts as 0, not as access.
	 */
	public static int checkNetworkAccess(String url, int connectTimeout,
			int readTimeout) 
	{
		int rcd = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					url).openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.connect();
			String cookie = connection.getHeaderField("Set-Cookie");
			if ((HttpURLConnection.HTTP_OK == connection.getResponseCode())
					&& (cookie != null)
					&& (-1 != cookie.indexOf("domain=.baidu.com")))
				rcd = 1;

			connection.disconnect();
		} catch (Exception ex) {
			rcd = -1;
			ex.printStackTrace();
		}
		return rcd;
	}

	/**
	 * Returns the body, the Location header for 301 or 302, or null when the URL is malformed or
	 * I/O fails. The method defaults to POST, and every method except exactly "GET" sends a
	 * request body.
	 */
	public static String sendHttpRequest(String method,
			String urlString, Map<String, String> params, String body,
			Map<String, String> headers, int timeout) 
	{
		String responseContent = null;

		try {
			URL url = new URL(urlString);
			HttpsURLConnection httpsConnection = null;
			HttpURLConnection connection = null;
			DataOutputStream outputStream = null;

			try {
				if ((method == null) || ("".equals(method.trim())))
					method = "POST";

				// 如果请求的是HTTPS
				if (url.getProtocol().toLowerCase().equals("https")) {
					// 区分请求协议类型
					httpsConnection = (HttpsURLConnection) url
							.openConnection();
				} else 
				{
					connection = (HttpURLConnection) url.openConnection();
				}

				if (httpsConnection != null) {
					connection = httpsConnection;
				}
				// 通过set方法，将一些参数设置进httpUrlConnection中
				connection.setDoInput(true);
				connection.setDoOutput(!"GET".equals(method));
				connection.setRequestMethod(method);
				connection.setUseCaches(false);
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
				connection.setInstanceFollowRedirects(false);
				// 设置header
				if (headers != null) {
					Iterator<String> iterator = headers.keySet().iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						String value = headers.get(key);
						connection.setRequestProperty(key, value);
					}
				}

				// 设置内容
				connection.setRequestProperty("Connection","Keep-Alive");
				// This and Connection above are set after the caller's headers, so they replace
				// any caller value with the same name. Content-type is set to JSON only for a
				// non-blank body.
				connection.setRequestProperty("Accept-Charset","UTF-8");
				if ((body != null) && (!"".equals(body.trim())))
					connection.setRequestProperty("Content-type","application/json");

				// 开始连接
				connection.connect();

				// 设置请求参数，GET请求不带请求体
				if (connection.getDoOutput()) {
					outputStream = new DataOutputStream(connection.getOutputStream());
					// Non-empty params win: they are form-encoded and the body is ignored.
					// Otherwise the body is sent as UTF-8, and with neither the request body stays
					// empty.
					if ((params != null) && (params.size() > 0)) {
						outputStream.write(encodeForm(params, "UTF-8"));
					} else {
						if (body != null) {
							outputStream.write(body.getBytes("UTF-8"));
						}
					}

					outputStream.flush();
					outputStream.close();
				}

				// 读取返回内容
				int responseCode = connection.getResponseCode();
				// Redirects are not followed, so for 301 and 302 the caller gets the target
				// address instead of content.
				if ((HttpURLConnection.HTTP_MOVED_PERM == responseCode) || (HttpURLConnection.HTTP_MOVED_TEMP == responseCode)) {
					responseContent = connection.getHeaderField("Location");
				} else {
					responseContent = readResponseBody(connection);
				}

				connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					connection.disconnect();

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return responseContent;
	}
	
	/**
	 * 读取返回内容
	 * 
	 * @param conn
	 */
	private static String readResponseBody(HttpURLConnection conn) {
		// Reads the error stream for a 400 and returns an empty string for any other non-200 code.
		// Otherwise it buffers the whole body before decoding it as UTF-8 in one step.
		String str = "";
		StringBuffer sb = new StringBuffer();
		InputStream in = null;
		ByteArrayOutputStream bos = null;
		BufferedInputStream bin = null;

		try {
			if (conn.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
				byte[] buf = new byte[1024];
				in = conn.getErrorStream();
				while (true) {
					int len = in.read(buf);
					if (len == -1) {
						break;
					}
					str = new String(buf, 0, len, "UTF-8");
					sb.append(str);
				}
				in.close();
				in = null;
				return sb.toString();
			}

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return sb.toString();
			}

			// Presizes the buffer to Content-Length when known, else to 100 KB; the buffer still
			// grows if the body is larger.
			int contentLength = conn.getContentLength();
			if (contentLength > 0) {
				bos = new ByteArrayOutputStream(contentLength);
			} else {
				bos = new ByteArrayOutputStream(100 * 1024);
			}

			in = conn.getInputStream();

			bin = new BufferedInputStream(in, 16 * 1024);
			byte[] buf = new byte[8 * 1024];

			while (true) {
				int len = bin.read(buf);
				if (len == -1) {
					break;
				}
				bos.write(buf, 0, len);
			}

			bos.flush();
			// sb is filled only here, so an IOException during the 200 read returns an empty
			// string.
			str = new String(bos.toByteArray(), "utf-8");
			sb.append(str);

		} catch (UnsupportedEncodingException e) {
			// 读取失败时返回已读取的内容
		} catch (IOException e) {
			// 读取失败时返回已读取的内容
		}

		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (bin != null) {
					bin.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}


	/**
	 * Posts the JSON string to the logout endpoint; listener and clazz are passed to
	 * ESWebAccess.post unchanged.
	 */
	public static void logout(String gsonStr, ESNetworkListener listener, Class clazz) {

		String url = "http://portal.example:8080/freewifiapi/clientUser/logoutPortal";

		ESWebAccess.post(url, gsonStr, listener, clazz);

	}
	
	/**
	 * 对提交的内容用encoding格式的编码过程,Application/X-WWW-FORM-URLENCODED
	 * 
	 * @param parameters
	 * @param encoding
	 * @return
	 */
	private static byte[] encodeForm(Map<String, String> parameters, String encoding) {
		// 请求参数，将内容用encoding格式的编码过程封装在StringBuilder里面
		StringBuilder sb = new StringBuilder();
		try {
			// Each pair is URL-encoded and followed by '&', so {a="1 2"} becomes a=1+2& with a
			// trailing separator. Pair order follows the map's entry order.
			for (Entry<String, String> entry : parameters.entrySet()) {
				sb.append(URLEncoder.encode(entry.getKey(), encoding));
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue(), encoding));
				sb.append('&');
			}
			return sb.toString().getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			// An unsupported encoding is rethrown unchecked, so the IOException handling in
			// sendHttpRequest does not catch it.
			throw new RuntimeException("Encoding not supported: " + encoding, e);
		}
	}

	/**
	 * Same pattern as logout, for the login endpoint.
	 */
	public static void login(String gsonStr, ESNetworkListener listener, Class clazz) {

		String url = "http://portal.example:8080/freewifiapi/clientUser/login";

		ESWebAccess.post(url, gsonStr, listener, clazz);

	}


	public static void register(String gsonStr,	ESNetworkListener listener, Class clazz) {

		String url = "http://portal.example:8080/freewifiapi/clientUser/register";

		ESWebAccess.post(url, gsonStr, listener, clazz);

	}

	public static void getWiFiAccount(String gsonStr,
			ESNetworkListener listener, Class clazz) {

		String url = "http://portal.example:8080/freewifiapi/clientUser/getWiFiAccount";

		ESWebAccess.post(url, gsonStr, listener, clazz);

	}


	public static void modifyPassword(String gsonStr,
			ESNetworkListener listener, Class clazz) {
		String url = "http://portal.example:8080/freewifiapi/clientUser/modUserPwd";

		ESWebAccess.post(url, gsonStr, listener, clazz);
	}
}
