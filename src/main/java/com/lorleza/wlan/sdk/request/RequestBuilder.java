/*
 * Builds the JSON request strings sent to the server, one static builder per action. Each builder
 * starts from createBaseRequest, adds fields for its action, then encrypts the result.
 * buildNegotiateRequest creates a fresh session key, stores it in OfflineSessionManager, and sends
 * the key along with the payload. encryptAndWrap later reads that stored key for the account,
 * notification, logout, QAD, heartbeat and request-data builders. The other builders use
 * CryptoUtils.getKey(11) instead.
 */
package com.lorleza.wlan.sdk.request;

import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.connection.SdkManager;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.location.LocationHelper;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;
import com.lorleza.wlan.sdk.portal.PortalLoginManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
	private static RequestBuilder instance = null;

	/**
	 * Field initializers, including store = null at its later declaration, run before this body,
	 * so the FileStore assigned here is the value that sticks.
	 */
	protected RequestBuilder() {
		SdkManager.getInstance();
		store = FileStore.getInstance();
	}

	/**
	 * The check outside the lock skips locking once the instance exists. The second check inside
	 * the lock stops two threads that both saw null from each building an instance.
	 */
	public static RequestBuilder getInstance() {

		if (instance == null) {
			synchronized (RequestBuilder.class) {
				if (instance == null) {
					instance = new RequestBuilder();
				}
			}
		}
		return instance;
	}

	/**
	 * Encrypts the body with a newly generated key and sends that key alongside it, encoded. The
	 * key is also stored for encryptAndWrap to use on later requests. A second negotiation
	 * replaces the stored key.
	 */
	public static String buildNegotiateRequest(int deviceFingerprintType, boolean forced)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {

		SecretKey sessionKey = CryptoUtils.generateKey();

		OfflineSessionManager.getInstance();
		OfflineSessionManager.setSecretKey(sessionKey);

		// The forced flag is sent as an integer, 1 or 0, not as a JSON boolean.
		int forcedFlag = forced ? 1 : 0;

		JSONObject body = createBaseRequest(CryptoUtils.decodeString(new byte[] {}));

		body.put(CryptoUtils.decodeString(new byte[] {}),
				SdkManager.getUuid());

		body.put(CryptoUtils.decodeString(new byte[] {}),
				System.currentTimeMillis());

		body.put(CryptoUtils.decodeString(new byte[] {}), deviceFingerprintType);

		body.put(CryptoUtils.decodeString(new byte[] {}), forcedFlag);

		body.put(CryptoUtils.decodeString(new byte[] {}), "android");

		body.put(CryptoUtils.decodeString(new byte[] {}), "1.25.4");

		body.put(CryptoUtils.decodeString(new byte[] {}), SdkManager
				.getInstance().getExtras());

		body.put(CryptoUtils.decodeString(new byte[] {}), HttpUtils
				.getDeviceToken(SdkManager.getInstance().getContext(),
						SdkManager.getInstance().getPackageName()));

		String encodeKey = CryptoUtils
				.encodeKey((sessionKey.getEncoded()));

		String encodedPayload = CryptoUtils.encryptPayload(body.toString()
				.getBytes(), sessionKey);

		// The reply object has two fields, whose names come from CryptoUtils: the encoded raw
		// bytes of the session key and the encrypted body.
		JSONObject result = new JSONObject();

		result.put(CryptoUtils.getKeyField(), encodeKey);

		result.put(CryptoUtils.getPayloadField(), encodedPayload);

		return result.toString();
	}

	/**
	 * A null ssid is sent as an empty string, because org.json drops a key put with a null value,
	 * so the field stays present. Plan type, current BSSID and extras come from SdkManager.
	 */
	public static String buildAccountRequest(String ssid)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		JSONObject body = createBaseRequest(CryptoUtils.decodeString(new byte[] {}));

		body.put(CryptoUtils.decodeString(new byte[] {}),
				(ssid == null) ? "" : ssid);

		body.put(CryptoUtils.decodeString(new byte[] {}), SdkManager
				.getPlanType());

		body.put(CryptoUtils.decodeString(new byte[] {}), SdkManager
				.getInstance().getCurrentBssid());

		body.put(CryptoUtils.decodeString(new byte[] {}), SdkManager
				.getInstance().getExtras());

		return encryptAndWrap(body);
	}

	/**
	 * Sends both the bssid argument and DeviceInfo's own BSSID as separate fields. Only channel 1
	 * adds the portal URL and type, plus the session-count and traffic limits looked up for the
	 * given ssid and bssid.
	 */
	public static String buildNotificationRequest(String ssid,
			String bssid, int channel) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		JSONObject body = createBaseRequest(CryptoUtils.decodeString(new byte[] {}));

		body.put(CryptoUtils.decodeString(new byte[] {}),
				(ssid == null) ? "" : ssid);
		body.put(CryptoUtils.decodeString(new byte[] {}), SdkManager.getUuid());
		body.put(CryptoUtils.decodeString(new byte[] {}),
				(bssid == null) ? "" : bssid);
		body.put(CryptoUtils.decodeString(new byte[] {}), DeviceInfo
				.getInstance().getMacAddress());

		body.put(CryptoUtils.decodeString(new byte[] {}), DeviceInfo
				.getInstance().getBssid());

		body.put(CryptoUtils.decodeString(new byte[] {}), channel);

		if (channel == 1) {

			body.put(CryptoUtils.decodeString(new byte[] {}),
					PortalLoginManager.getInstance().getPortalUrl(
							ssid, bssid));

			body.put(CryptoUtils.decodeString(new byte[] {}),
					PortalLoginManager.getInstance().getPortalType(
							ssid, bssid));

			body.put(CryptoUtils.decodeString(new byte[] {}),
					OfflineSessionManager.getInstance().getSessionCountLimit(
							ssid));

			body.put(CryptoUtils.decodeString(new byte[] {}),
					OfflineSessionManager.getInstance().getTrafficLimit(
							ssid));

		}
		return encryptAndWrap(body);
	}

	/**
	 * Encrypts the default-charset bytes of rawBody and makes the ciphertext the only field of a
	 * new object. The caller chooses the field name: the signed user name, or CryptoUtils' data
	 * field.
	 */
	private static String encryptBody(String rawBody, String dataName,
			SecretKey key) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		JSONObject result = new JSONObject();

		String encrypted = CryptoUtils.encryptBytes(rawBody.getBytes(), key);
		result.put(dataName, encrypted);
		return result.toString();
	}

	/**
	 * Encrypts in two layers. The list's toString text is encrypted with getKey(7) and placed in
	 * the body, then the whole body is encrypted again with getKey(11) under the data field name.
	 * The session key is not used here.
	 */
	public static String buildEncryptedListRequest(ArrayList list)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		JSONObject body = createBaseRequest(CryptoUtils.decodeString(new byte[] {}));

		body.put(CryptoUtils.decodeString(new byte[] {}), SdkManager.getUuid());

		body.put(CryptoUtils.decodeString(new byte[] {}),
				DeviceInfo.getInstance().getDeviceId());

		SecretKey keyEncrypt = CryptoUtils.getKey(7);

		String encryptByte = CryptoUtils.encryptBytes(list.toString()
				.getBytes(), keyEncrypt);
		body.put(Constants.encryptedListKey, encryptByte);

		return encryptBody(body.toString(),
				CryptoUtils.getDataField(), CryptoUtils.getKey(11));
	}

	/**
	 * Uses the signed user name as the field name and the session key held by
	 * OfflineSessionManager as the key. The getInstance calls return values that go unused; the
	 * data comes from static getters.
	 */
	private static String encryptAndWrap(JSONObject body)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		String bodyString = body.toString();

		OfflineSessionManager.getInstance();
		String name = CryptoUtils.sign(OfflineSessionManager.getUserName());

		OfflineSessionManager.getInstance();
		SecretKey secretKey = OfflineSessionManager.getSecretKey();

		return encryptBody(bodyString, name, secretKey);
	}

	/**
	 * Copies every top-level key of rawBody onto the base request. A rawBody key that matches a
	 * base field name, such as the action key, overwrites it.
	 */
	public static String buildGenericResult(JSONObject rawBody,
			String actionName) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		JSONObject body = createBaseRequest(actionName);
		Iterator iterator = rawBody.keys();

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			Object obj = rawBody.get(key);
			body.put(key, obj);
		}
		String dataLabel = CryptoUtils.getDataField();
		SecretKey dataKey = CryptoUtils.getKey(11);

		return encryptBody(body.toString(), dataLabel, dataKey);
	}

	/**
	 * A null userName is sent as an empty string, together with the current time in epoch
	 * milliseconds.
	 */
	public static String buildLogoutRequest(String userName)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		JSONObject body = createBaseRequest(CryptoUtils.decodeString(new byte[] {}));

		body.put(CryptoUtils.decodeString(new byte[] {}),
				(userName == null) ? "" : userName);
		body.put(CryptoUtils.decodeString(new byte[] {}), System
				.currentTimeMillis());

		return encryptAndWrap(body);
	}

	/**
	 * The location-enabled field is always true. The list is encrypted with getKey(7) inside the
	 * body, then the body is wrapped with the session key.
	 */
	public static String buildQadRequest(ArrayList list)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		JSONObject body = createBaseRequest(CryptoUtils.decodeString(new byte[] {}));
		body.put(CryptoUtils.decodeString(new byte[] {}), SdkManager.getInstance()
				.getExtras());
		body.put(Constants.ssidKey, DeviceInfo.getInstance().getSsid());
		body.put(Constants.wifiEnabledKey, DeviceInfo.getInstance().isWifiEnabled());
		body.put(Constants.locationEnabledKey, true);
		body.put(Constants.encryptedListKey, CryptoUtils.encryptBytes(list.toString()
				.getBytes(), CryptoUtils.getKey(7)));
		return encryptAndWrap(body);
	}

	public static String buildHeartbeatRequest() throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {

		// The SSID is read only while Wi-Fi is connected. Otherwise scanSsid stays null: the SSID
		// field goes out empty, and the duration and traffic lookups receive null.
		String scanSsid = null;
		if (DeviceInfo.getInstance().isWifiConnected()) {
			scanSsid = DeviceInfo.getInstance().getSsid();
		}

		JSONObject body = createBaseRequest(CryptoUtils
				.decodeString(new byte[] {}));

		body.put(CryptoUtils.decodeString(new byte[] {}),
				scanSsid == null ? "" : scanSsid);

		body.put(CryptoUtils.decodeString(new byte[] {}), OfflineSessionManager
				.getInstance().getSessionDuration(scanSsid));

		body.put(CryptoUtils.decodeString(new byte[] {}), OfflineSessionManager
				.getInstance().getSessionTraffic(scanSsid));

		return encryptAndWrap(body);
	}

	/**
	 * Keeps encryptAndWrap's field name, the signed user name, but encrypts with getKey(11) rather
	 * than the session key. rawBody is sent as given, with no base fields added.
	 */
	public static String buildEncryptedRequest(String rawBody)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, JSONException {
		OfflineSessionManager.getInstance();
		String name = CryptoUtils.sign(OfflineSessionManager.getUserName());
		SecretKey key = CryptoUtils.getKey(11);
		return encryptBody(rawBody, name, key);
	}

	/**
	 * Adds the stored user name only when HttpUtils.isValidUserName accepts it, otherwise an empty
	 * string. It then adds the action, app key, package name and current location.
	 */
	private static JSONObject createBaseRequest(String action)
			throws JSONException {
		JSONObject actionBody = new JSONObject();
		String userName = "";
		OfflineSessionManager.getInstance();
		boolean usernameIsValid = HttpUtils
				.isValidUserName(OfflineSessionManager.getUserName());
		if (usernameIsValid) {
			OfflineSessionManager.getInstance();
			userName = OfflineSessionManager.getUserName();
		}
		actionBody.put(Constants.userNameKey, userName);
		actionBody.put(Constants.actionKey, action);
		actionBody.put(Constants.appKeyKey, SdkManager.getAppKey());
		actionBody.put(Constants.packageNameKey, SdkManager.getPackageName());
		LocationHelper.getInstance();
		actionBody.put(Constants.locationKey, LocationHelper.getLocation());
		return actionBody;
	}

	private FileStore store = null;

	/**
	 * Unlike the other builders, this one is an instance method. It sends the stored counter, with
	 * 0 passed as the default when none is stored, and the stored token, under the session key.
	 */
	public final String buildRequestDataRequest() throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		JSONObject body = createBaseRequest(CryptoUtils
				.decodeString(new byte[] {}));
		String counterField = CryptoUtils.decodeString(new byte[] {});

		int counterValue = FileStore.getInt(Constants.counterKey, 0);

		body.put(counterField, counterValue);

		String tokenField = CryptoUtils.decodeString(new byte[] {});

		// If getString yields null, put removes the token field instead of sending it.
		String str = FileStore.getString(Constants.tokenKey);

		body.put(tokenField, str);

		return encryptAndWrap(body);
	}
}
