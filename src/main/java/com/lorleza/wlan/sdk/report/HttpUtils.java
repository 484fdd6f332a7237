/*
 * Static, stateless helpers shared by the portal, crypto and report code. The checking helpers
 * turn bad input into null, false or an ignored failure. The hex and split helpers expect
 * well-formed arguments. The device-info helpers add fields to a caller's JSONObject and keep
 * whatever was added before a failure.
 */
package com.lorleza.wlan.sdk.report;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers of the SDK: text and JSON checks, query strings, streams, the hex and block
 * helpers of the portals' RSA, and the device facts sent with requests and reports.
 */
public final class HttpUtils {
	/** SdkManager.login counts the logins of the last ten minutes. */
	private static final long RECENT_MS = 10 * 60 * 1000L;

	private HttpUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/** "false", "0", "null" and empty text are false; anything else (a JSON object too) is true. */
	public static boolean parseBoolean(String text) {
		// Only an exact "0" is false: "00" or " 0" count as true, while "FALSE" is false because
		// that test ignores case.
		return isNotEmpty(text) && !text.equalsIgnoreCase("false") && !text.equals("0") && !text.equalsIgnoreCase("null");
	}

	public static boolean isJson(String text) {
		return parseJson(text) != null;
	}

	public static boolean isJsonValid(String text) {
		return isJson(text);
	}

	/** The JSON object in text, or null when text is none. */
	public static JSONObject parseJson(String text) {
		// Only text that starts with '{' after trimming can pass, so a JSON array such as "[1]"
		// gives null.
		if (text == null || !text.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(text.trim());
		} catch (JSONException e) {
			return null;
		}
	}

	public static boolean isValidUrl(String text) {
		try {
			String protocol = new URL(text).getProtocol();
			return protocol.equals("http") || protocol.equals("https");
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean isValidUserName(String userName) {
		// A one-character name fails as well as null or "".
		return userName != null && userName.length() > 1;
	}

	/** Group 1 of the first match of regex in text, or null. */
	public static String findFirstMatch(String text, String regex) {
		if (text == null) {
			return null;
		}
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// The regex needs at least one group; the pattern is compiled on every call.
		return matcher.find() ? matcher.group(1) : null;
	}

	public static String toQueryString(List<? extends NameValuePair> parameters) {
		// Form encoding: names and values are escaped, spaces become '+', and pairs are joined
		// with '&'.
		return URLEncodedUtils.format(parameters, "UTF-8");
	}

	public static String buildQuery(List<? extends NameValuePair> parameters) {
		return toQueryString(parameters);
	}

	public static String buildParams(List<? extends NameValuePair> parameters) {
		return toQueryString(parameters);
	}

	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reading stops when read returns 0 or less; the finally block closes the stream even
			// when a read fails.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Sleep ends early, and the interrupt flag is set again so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** Drops the times older than ten minutes from the list and counts the rest. */
	public static int countRecent(ArrayList times) {
		long now = System.currentTimeMillis();
		for (Iterator it = times.iterator(); it.hasNext(); ) {
			// Entries must be Long milliseconds; an entry 600001 ms old is removed and one 600000
			// ms old is kept. The caller's list is changed in place.
			if (now - ((Long) it.next()).longValue() > RECENT_MS) {
				it.remove();
			}
		}
		return times.size();
	}

	public static String encodeHex(byte[] data) {
		StringBuilder hex = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// The high nibble comes first and the & 0xF masks away sign extension, so the byte -1
			// gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	/** The bytes written as hex in the first length characters of text (encodeHex undone). */
	public static byte[] decodeHex(byte[] text, int length) {
		// An odd length drops the last character: a length of 5 gives 2 bytes.
		byte[] data = new byte[length / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) ((Character.digit(text[2 * i], 16) << 4) | Character.digit(text[2 * i + 1], 16));
		}
		return data;
	}

	public static byte[][] splitBytes(byte[] data, int size) {
		// Ceiling division: 10 bytes in blocks of 4 gives blocks of 4, 4 and 2, and empty data
		// gives no blocks.
		byte[][] blocks = new byte[(data.length + size - 1) / size][];
		for (int i = 0; i < blocks.length; i++) {
			int length = Math.min(size, data.length - i * size);
			blocks[i] = new byte[length];
			System.arraycopy(data, i * size, blocks[i], 0, length);
		}
		return blocks;
	}

	public static String[] splitString(String text, int size) {
		// The same split for text: "abcdefg" in parts of 3 gives "abc", "def" and "g".
		String[] parts = new String[(text.length() + size - 1) / size];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = text.substring(i * size, Math.min(text.length(), (i + 1) * size));
		}
		return parts;
	}

	public static String generateUuid(Context context) {
		// A new random type-4 UUID each call; nothing is stored.
		return UUID.randomUUID().toString();
	}

	/** Stands for this app on this device: the signed Android id and package name. */
	public static String getDeviceToken(Context context, String packageName) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The MD5 hex is 32 characters and stays the same for the same device and package.
		return CryptoUtils.sign(androidId + "|" + packageName);
	}

	/** The phone and the app. */
	public static void addDeviceInfo(JSONObject extras, Context context) {
		try {
			extras.put("Model", Build.MODEL);
			extras.put("Os", Build.VERSION.RELEASE);
			// A failure here still leaves Model and Os in extras.
			extras.put("App", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Throwable ignored) {
		}
	}

	/** The device on its network. */
	public static void addDeviceInfo(JSONObject extras) {
		try {
			extras.put("Mac", DeviceInfo.getInstance().getMacAddress());
			extras.put("Ip", DeviceInfo.getInstance().getIpAddress());
		} catch (Throwable ignored) {
		}
	}

	public static void appendCommonInfo(JSONObject report) {
		// The phone and app facts go in first, then the network facts; each group swallows its own
		// failure.
		addDeviceInfo(report, SdkManager.getContext());
		addDeviceInfo(report);
	}
}
