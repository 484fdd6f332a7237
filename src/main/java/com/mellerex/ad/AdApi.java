/*
 * Talks to the ad server over HTTP. requestAds fetches a signed ad list through httpGetAds and
 * httpGet, parses it into AdInfo objects and mirrors the kept entries into StatDatabase's cache
 * for the ad place. loadBitmap downloads, scales and caches ad images in ImageCache. buildStatJson
 * and postGzip turn recorded StatBean rows into one JSON body and send it gzip-compressed. Every
 * request is signed with an uppercase hex MD5 of appId + appSecret + current millis, and the same
 * millis travel as timestamp. baseUrl and queryUrl are shared static state that setBaseUrl keeps
 * in step.
 */
package com.mellerex.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({ "unused", "rawtypes" })
public final class AdApi {

	// Prefix for every endpoint; queryUrl is derived from it only at class load and in setBaseUrl,
	// so change it through setBaseUrl.
	public static String baseUrl = "http://203.0.113.10:8082/adApi";
	public static String queryUrl = baseUrl + "/adservice/qryMobileNew.htm";

	// Holds the result of the most recent AdInfo.parse in requestAds, which may be null or an
	// entry that was then dropped.
	public static AdInfo currentAd = null;

	// Returns the cached bitmap when ImageCache has one; otherwise reads the whole body into
	// memory, decodes it at full size, scales it to the display size and caches it. Returns null
	// on a non-200 status or any failure before the cache step; a failed cache put still returns
	// the bitmap.
	public static Bitmap loadBitmap(Context context, String url) {
		Bitmap bitmap = ImageCache.getInstance().getBitmap(url);
		if (bitmap != null)
			return bitmap;

		// Open an HTTP connection to fetch the image
		final HttpGet request = new HttpGet(url);

		// Created inside the try, so a failing create leaves it null and the finally block skips
		// release.
		AdHttpClient client = null;

		try {
			client = AdHttpClient.create("Android client");
			final HttpResponse response = client.execute(request);

			// If our response was valid, read the image data from it
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final HttpEntity entity = response.getEntity();
				final InputStream source = entity.getContent();

				// Write the image contents to a temporary buffer
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				final OutputStream os = new BufferedOutputStream(bo, 4096);

				copyStream(source, os);

				os.flush();
				byte[] data = bo.toByteArray();

				{
					BitmapFactory.Options options = new BitmapFactory.Options();

					options.inPurgeable = true;
					// With inJustDecodeBounds this pass only fills the size fields of options from
					// a second connection; bitmap is replaced by the full decode of data right
					// after.
					options.inJustDecodeBounds = true;
					try {
						InputStream bounds = new URL(url).openStream();
						bitmap = BitmapFactory.decodeStream(bounds, null, options);
						bounds.close();
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// A sample size of 1 decodes every pixel, leaving all resizing to
						// BitmapScaler.
						opt.inSampleSize = 1;
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length, opt);
						DisplayMetrics metrics = context.getResources().getDisplayMetrics();
						int width = metrics.widthPixels;
						int height = metrics.heightPixels;
						// Target is the screen's pixel size, e.g. 720 by 1280 on such a display.
						bitmap = BitmapScaler.scale(bitmap, width, height);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}

					try {
						ImageCache.getInstance().putBitmap(bitmap, url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				bitmap = null;
			}
		} catch (IllegalArgumentException e) {
			// Aborting frees the connection held by the request before the finally block releases
			// the client.
			request.abort();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			request.abort();
			bitmap = null;
		} finally {
			if (client != null)
				client.release();
		}

		return bitmap;
	}

	/**
	 * 组装上报的json数据
	 * 
	 * @param context
	 * @param statBeans
	 * @param appId
	 * @param appSecret
	 * @return
	 */
	public static String buildStatJson(Context context,
			List<StatBean> statBeans, String appId, String appSecret) {
		// Returns "{list:[]}" for a null or empty list, "" if any JSON step or device lookup
		// throws, and otherwise one object with the signed header fields plus one entry per
		// StatBean in list order, with resultcount equal to the list size.
		String jsonMsg = null;
		String appVersion = "";
		String timestamp = "";
		long t = System.currentTimeMillis();
		timestamp = t + "";
		// The millis are always appended, so md5 never sees an empty string here; e.g. appId "a",
		// secret "s", t 1000 signs "as1000".
		String hashCodePwd = appId + appSecret + t;
		String digest = md5(hashCodePwd);

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			appVersion = "";
		}

		if (statBeans == null || statBeans.size() == 0) {
			// The empty-list body carries no signature or device fields.
			jsonMsg = "{list:[]}";
		} else {
			JSONObject json = new JSONObject();
			try {
				JSONArray jsonArray = new JSONArray();
				json.put("resultcount", statBeans.size());
				json.put("list", jsonArray);
				json.put("hashcode", digest);
				json.put("timestamp", timestamp);
				json.put("pix", AdView.screenResolution);
				json.put("phone", AdView.deviceModel);
				json.put("category", "Android");
				json.put("imsi", AdView.subscriberId);
				json.put("app_version", appVersion);
				json.put("sdk_version", "2.0.0");
				json.put("app_id", appId);
				// 客户端本地ip地址
				String ip = SystemInfo.getLocalIpAddress();
				json.put("cNetIpAddress", ip);
				// 机器mac地址
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				// A null WifiManager or connection info throws here and the outer catch turns the
				// whole body into "".
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String macAddress = wifiInfo.getMacAddress();
				json.put("macAddress", macAddress);
				
				int i = 0;
				final int cnt = statBeans.size();
				for (i = 0; i < cnt; i++) {
					JSONObject object = new JSONObject();
					object.put("ad_id", statBeans.get(i).getAdId());
					object.put("stat_type", statBeans.get(i).getStatType());
					object.put("app_id", statBeans.get(i).getAppId());
					object.put("start_time", statBeans.get(i).getStartTime());
					object.put("test_flag", statBeans.get(i).getTestFlag());
					object.put("dyn_content", statBeans.get(i).getDynContent());
					object.put("adPlaceId", statBeans.get(i).getAdPlaceId());
					object.put("provinceName", statBeans.get(i)
							.getProvinceName());
					object.put("cityName", statBeans.get(i).getCityName());
					object.put("phoneNum", statBeans.get(i).getPhoneNum());
					jsonArray.put(object);
				}

				jsonMsg = json.toString();
			} catch (Exception e) {
				jsonMsg = "";
			}
		}

		return jsonMsg;
	}

	// Reads to end of stream into memory, decodes with the given charset and closes the input; a
	// null stream yields null.
	private static String readStream(InputStream is, String charset)
			throws IOException {
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = is.read(buff)) != -1) {
				baos.write(buff, 0, len);
			}
			String string = new String(baos.toByteArray(), charset);
			is.close();
			baos.close();
			return string;
		}
		return null;
	}

	/**
	 * 上报数据
	 * 
	 * @param url
	 * @param jsonMsg
	 * @return
	 */
	public static String postGzip(String url, String jsonMsg) {
		// Sends jsonMsg gzip-compressed as a POST body with 15 s connect and read timeouts and
		// returns the reply decoded as UTF-8; any exception yields null.
		String res = null;
		GZIPOutputStream gzip;

		// 统一的post上报数据
		HttpURLConnection cnt = null;
		try {
			URL u = new URL(url);
			cnt = (HttpURLConnection) u.openConnection();
			cnt.setConnectTimeout(15000);
			cnt.setReadTimeout(15000);

			cnt.setRequestProperty("User-Agent", "Android client");
			cnt.setRequestProperty("Connection", "Keep-Alive");
			cnt.setDoInput(true);
			cnt.setDoOutput(true);

			cnt.setRequestMethod("POST");

			gzip = new GZIPOutputStream(cnt.getOutputStream());
			// getBytes uses the platform default charset, so the server sees the body in that
			// encoding.
			gzip.write(jsonMsg.getBytes());
			gzip.flush();

			// Closing writes the gzip trailer; it must come before getInputStream, which completes
			// the request and reads the reply.
			gzip.close();

			InputStream is = cnt.getInputStream();
			res = readStream(is, "UTF-8");
		} catch (Exception e) {
		}

		return res;
	}

	/**
	 * 拉取广告数据
	 * 
	 * @param adView
	 * @param appId
	 * @param appSecret
	 * @param bssid
	 * @param adPlaceId
	 * @param provinceCode
	 * @param cityCode
	 * @return
	 */
	static ArrayList<AdInfo> requestAds(AdView adView, String appId,
			String appSecret, String bssid, String adPlaceId, String provinceCode,
			String cityCode) {
		// Returns null when the fetch fails or result is not "00"; otherwise the kept ads. Types 2
		// and 3 are kept only when picUrl is set and getPicture returns non-null, type 1 always,
		// other types never. Example: result "00" with entries of type 1, type 2 without picUrl
		// and type 4 returns one ad and caches one string.
		ArrayList<AdInfo> ads = new ArrayList<AdInfo>();

		String text = httpGetAds(adView, appId, appSecret, bssid, adPlaceId,
				provinceCode, cityCode);
		if (text == null) {
			ads = null;
		} else {
			// text is non-null in this branch, so this check always passes.
			String jsonString = text.toString();
			StatDatabase db = StatDatabase.getInstance(adView.getContext());
			boolean ret = false;
			List<String> jsondata = new ArrayList<String>();
			if (jsonString != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					String result = jsonObject.optString("result");
					// The cache for this ad place is dropped as soon as the server confirms
					// success, before any entry is parsed.
					if ("00".equals(result)) {
						ret = true;
						// 取到数据先清除缓存表数据
						db.deleteCache(adPlaceId);
					} else {
						ret = false;
					}

					// A missing resultlist throws into the catch; with result "00" that leaves
					// jsondata empty, so the cache is deleted and an empty list returned.
					JSONArray infos = jsonObject.getJSONArray("resultlist");
					int count = infos.length();
					for (int i = 0; i < count; i++) {
						JSONObject object = infos.getJSONObject(i);
						currentAd = AdInfo.parse(adView.getContext(),
								object.toString());
						if (currentAd == null)
							continue;
						if (currentAd.type == 2
								|| currentAd.type == 3) {
							boolean hasPic = currentAd.picUrl != null;

							if (hasPic && currentAd.getPicture() != null) {
								ads.add(currentAd);
								jsondata.add(object.toString());
							}
						} else if (currentAd.type == 1) {
							ads.add(currentAd);
							jsondata.add(object.toString());
						}
					}
				} catch (Exception e) {
					Log.e("request", e.toString());
				}
			}

			// Raw JSON of the kept entries replaces the cache so it matches what is returned.
			if (ret) {
				if (jsondata.size() > 0) {
					// 存入缓存表，供下次加载
					db.saveCache(adPlaceId, jsondata);
				} else {
					db.deleteCache(adPlaceId);
				}
			} else {
				ads = null;
			}
		}

		return ads;
	}

	private static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		final byte[] buf = new byte[4096];
		int r = 0;
		while ((r = is.read(buf)) != -1) {
			os.write(buf, 0, r);
		}
	}

	// Keeps queryUrl derived from the new base.
	public static void setBaseUrl(String url) {
		baseUrl = url;
		queryUrl = baseUrl + "/adservice/qryMobileNew.htm";
	}

	/**
	 * 拼装url并请求广告列表
	 * 
	 * @param adView
	 * @param appId
	 * @param appSecret
	 * @param bssid
	 * @param adPlaceId
	 * @param provinceCode
	 * @param cityCode
	 * @return
	 */
	private static String httpGetAds(AdView adView, String appId,
			String appSecret, String bssid, String adPlaceId, String provinceCode,
			String cityCode) {
		// Builds the query string onto queryUrl, percent-encoding each value with Uri.encode, and
		// returns the body or null on failure.
		String appVersion = "";
		String timestamp = "";
		long t = System.currentTimeMillis();
		timestamp = t + "";

		String hashCodePwd = appId + appSecret + t;
		String digest = md5(hashCodePwd);
		boolean isTest = adView.isTesting();

		// Sent as the text "true" or "false".
		String isTestFlag = String.valueOf(isTest);
		try {
			PackageManager pm = adView.getContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(adView.getContext()
					.getPackageName(), 0);
			appVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			appVersion = "";
		}
		StringBuilder url = new StringBuilder();
		url.append("?imsi=").append(Uri.encode(AdView.subscriberId));
		url.append("&category=Android");
		url.append("&phone=").append(Uri.encode(AdView.deviceModel));
		url.append("&appid=").append(Uri.encode(appId));
		url.append("&timestamp=").append(Uri.encode(timestamp));
		url.append("&test_flag=").append(Uri.encode(isTestFlag));
		url.append("&pix=").append(Uri.encode(AdView.screenResolution));
		url.append("&hashcode=").append(Uri.encode(digest));
		url.append("&adPlaceId=").append(Uri.encode(adPlaceId));

		// Optional location and network parameters are omitted entirely when null.
		if (provinceCode != null) {
			url.append("&provinceCode=").append(Uri.encode(provinceCode));
		}

		if (cityCode != null) {
			// The city code goes out under the name placeCode.
			url.append("&placeCode=").append(Uri.encode(cityCode));
		}

		if (bssid != null) {
			url.append("&bssid=").append(Uri.encode(bssid));
		}

		String jsonString = null;
		try {
			String qryUrl = queryUrl + url.toString();
			jsonString = httpGet(qryUrl);
		} catch (Exception e) {
			Log.e("AdRequester", "advertise List get fail:" + e.toString());
		}

		return jsonString;
	}

	// Returns the body as UTF-8 text, or null on a non-200 status or IOException; the client is
	// released on every path, and other exceptions reach the catch in httpGetAds.
	private static String httpGet(String url) {
		String result = null;
		// Open an HTTP connection to fetch the data
		final HttpGet request = new HttpGet(url);
		final AdHttpClient client = AdHttpClient.create("Android client");
		try {
			final HttpResponse response = client.execute(request);

			// If our response was valid, parse it. Otherwise there was an
			// error.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}

			final HttpEntity entity = response.getEntity();
			final InputStream source = entity.getContent();

			result = readStream(source, "UTF-8");
		} catch (IOException e) {
			Log.d("AdRequester", "Arg exception trying to execute request for "
					+ url + " : " + e.getMessage());
			request.abort();
		} finally {
			client.release();
		}
		return result;
	}

	/**
	 * 获取MD5摘要
	 * 
	 * @param str
	 * @return
	 */
	private static String md5(String str) {
		// Rejects null or empty input; each digest byte becomes two lowercase hex digits (0x0a
		// gives "0a") before the whole string is uppercased, giving 32 characters, or "" if MD5 is
		// unavailable.
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException(
					"String to encript cannot be null or zero length");
		}
		StringBuffer hexString = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] hash = md.digest();
			for (int i = 0; i < hash.length; i++) {
				if ((0xff & hash[i]) < 0x10) {
					hexString.append("0"
							+ Integer.toHexString((0xFF & hash[i])));
				} else {
					hexString.append(Integer.toHexString(0xFF & hash[i]));
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hexString.toString().toUpperCase();
	}
}
