/*
 * Wraps every call this SDK makes to its back-end server and turns each reply into a ResultCode.
 * negotiate opens a session, following one server redirect to a new host, and on success stores
 * the host, applies the server's config values and sets sessionValid. The other request methods
 * first call prepareSession, which negotiates again only when no valid session exists. They then
 * POST a JSON body built by RequestBuilder to the stored server URL plus a per-request path and
 * decode the reply through sendRequest. A reply code of 1000 clears sessionValid, so the next call
 * negotiates again.
 */
package com.lorleza.wlan.sdk.server;

import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.config.Constants;
import com.lorleza.wlan.sdk.config.SdkConfig;
import com.lorleza.wlan.sdk.connection.DeviceInfo;
import com.lorleza.wlan.sdk.crypto.CryptoUtils;
import com.lorleza.wlan.sdk.storage.FileStore;
import com.lorleza.wlan.sdk.report.HttpHelper;
import com.lorleza.wlan.sdk.report.HttpResult;
import com.lorleza.wlan.sdk.report.HttpUtils;
import com.lorleza.wlan.sdk.report.ResultType;
import com.lorleza.wlan.sdk.offline.OfflineSessionManager;
import com.lorleza.wlan.sdk.portal.PortalLoginManager;
import com.lorleza.wlan.sdk.request.RequestBuilder;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerClient extends HttpHelper {

	/**
	 * Encoded base URL of the server, decoded by getFallbackHost; negotiate and checkServerAlive
	 * use it when no host has been stored yet.
	 */
	private static byte[] fallbackHost = new byte[] {-74, -72, -70, -99, 50, -72, -73, 60, -68, -73, 55, -70, 58, -73, 55, 60, 63, 52, 55, 60, -66, -7};
	/**
	 * This field and the ones below it up to verificationKeys are encoded path suffixes.
	 * CryptoUtils.decodeString decodes each one, and the result is appended directly to the server
	 * URL to choose the request type.
	 */
	private static final byte[] negotiateKey = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 24, 61, -71, -68, 53, 54, -68, 50, 48 ,-57};
	private static final byte[] heartbeatKeyA = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 27, 62, -70, 49, -69, -77, 59, -70, 50, 79};
	private static final byte[] heartbeatKeyB = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 27, 62, -70, 49, -69, -77, 59, -70, 50, -70, 77};
	private static final byte[] requestDataKey = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 29, 58, 50, 50, -59};
	private static final byte[] accountKey = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, -97, -71, -72, -66, -75, 53, -75, 79};
	private static final byte[] loginResultKey = new byte[] {-95, 87, -68, 49, 65, -111, 13, -72, -9, -22, 124, 24, -77, -91, 104, 1};
	private static final byte[] logoutResultKey = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 25, 57, -68, -68, -75, 56, 45, 46, 51, -77, -52};
	private static final byte[] logoutForciblyKey = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 25, 57, -68, -68, -75, 56, 45, 36, 60, 54, 76};
	private static final byte[] genericResultKey = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 25, 57, -68, -58};
	private static final byte[] apDataKey = new byte[] {-116, 34, -115, 113, 13, -51, 94, -2, -7, -67, -38, 102, 31, -80, -56, -68};
	private static final byte[] queryApDataKey = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, -105, -80, 58, 71};
	private static final byte[] apErrorResultKey = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 22, 55, -66, -59};
	private static final byte[] notificationKeyA = new byte[] {-101, 59, -75, 48, 51, -78, 59, -71, -69, -99, 24, 56, 53, 54, 63, 63, -67, -71, 50, 54, -69, 56, 66};
	private static final byte[] notificationKeyB = new byte[] {-9, 52, -36, 69, 86, -77, 37, -48, -25, -89, 65, 84, 2, 38, 89, 74, -62, -17, 45, 30, -23, 77, -26, 46};
	/**
	 * Encoded strings that checkServerAlive looks for in the ping response body; the server counts
	 * as alive only if the body contains one of them.
	 */
	public static final byte[][] verificationKeys = new byte[][] {new byte[] {-104, -107, 16, -127, -87, -86, 87}};

	/**
	 * Lazily created singleton, set only inside getInstance's synchronized block.
	 */
	private static ServerClient instance = null;
	private FileStore preferences = null;
	private RequestBuilder requestBuilder = null;
	private HttpClient httpClient = null;
	/**
	 * Base URL that request paths are appended to. prepareSession reloads it from preferences
	 * after a successful negotiation, and sendLog loads it on its own when it is still null.
	 */
	private String serverUrl = null;
	/**
	 * True only after negotiate succeeds; any reply code of 1000 sets it back to false, which
	 * makes the next prepareSession negotiate again.
	 */
	private boolean sessionValid = false;

	/**
	 * If anything here throws, the error is swallowed and the fields stay null; later calls then
	 * fail inside their own catch blocks.
	 */
	private ServerClient() {
		super();
		try {
			// A default client is built first only so its params and scheme registry can be
			// reused. It is then replaced by a client with a thread-safe connection manager, so
			// the singleton can be shared across threads. Timeouts are 20 s to connect and 10 s to
			// read.
			this.httpClient = new DefaultHttpClient();
			ClientConnectionManager manager = httpClient.getConnectionManager();
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			this.httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, manager.getSchemeRegistry()), params);

			this.preferences = FileStore.getInstance();
			this.requestBuilder = RequestBuilder.getInstance();
		} catch (Throwable e) {
		}
	}

	/**
	 * The return code arrives as a string. A value that is not numeric throws
	 * NumberFormatException, which callers map to CommunicateServerError through their Throwable
	 * catch.
	 */
	private static int parseReturnCode(JSONObject responseJson) throws JSONException {
		String returnCode = responseJson.getString(Constants.returnCodeKey);
		return Integer.parseInt(returnCode);
	}

	public static ServerClient getInstance() {
		if (instance == null) {
			synchronized (ServerClient.class) {
				if (instance == null) {
					instance = new ServerClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Uses the session key held by OfflineSessionManager to decrypt the reply.
	 */
	private JSONObject postRequest(String url, String entity) throws Exception {
		OfflineSessionManager.getInstance();
		SecretKey secretKey = OfflineSessionManager.getSecretKey();
		return this.sendRequest(url, entity, secretKey);
	}

	/**
	 * Joins prefix and suffix with no separator, so the stored host and the decoded suffix must
	 * already fit together as one URL.
	 */
	private JSONObject postEncrypted(String urlPrefix, String relativeUrl, String entity) throws Exception {
		return this.postRequest(urlPrefix + relativeUrl, entity);
	}

    /**
     * Throws ServerException for any HTTP status other than 200; the request methods map it to
     * CommunicateServerStatusError.
     */
    private JSONObject sendRequest(String url, String entity, SecretKey secretKey) throws Exception {
        StringEntity httpEntity = new StringEntity(entity);
        httpEntity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
        HttpHelper.execute(this.httpClient, url, Constants.METHOD_POST, httpEntity);
        // Status and body are read back from HttpResult's static accessors after
        // HttpHelper.execute has run.
        if (HttpResult.getStatusCode() != 200) {
            throw new ServerException("Server Status Code Error: " + HttpResult.getStatusCode());
        }

        String responseBody = HttpResult.getBody();
        JSONObject responseJson = new JSONObject(responseBody);
        // Takes the value of the reply's first key. If the object has no keys, next() throws and
        // the caller reports CommunicateServerError.
        String responseText = responseJson.getString(responseJson.keys().next().toString());
        // A reply that already carries the return code is plain JSON and is used as it is.
        // Otherwise the first value is ciphertext: it is decrypted with the given key and parsed
        // again.
        if (!responseJson.has(Constants.returnCodeKey)) {
            String decrypted = CryptoUtils.decrypt(responseText.getBytes(), secretKey);
            responseJson = new JSONObject(decrypted);
        }

        return responseJson;
    }

	/**
	 * Both conditions are needed: the flag set by negotiate, and a non-empty user name recorded by
	 * OfflineSessionManager.
	 */
	private boolean isSessionValid() {
		if (this.sessionValid) {
			OfflineSessionManager.getInstance();
			String userName = OfflineSessionManager.getUserName();
			if (HttpUtils.isNotEmpty(userName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns Failed if negotiation throws. On success it loads serverUrl from preferences, where
	 * negotiate stored the confirmed host.
	 */
	private ResultCode prepareSession() {
		ResultCode resultCode = ResultCode.Failed;
		try {
			if (!this.isSessionValid()) {
				// Fingerprint type 2 is always used here, and negotiation is forced only on a
				// device's first run.
				resultCode = this.negotiate(2, DeviceInfo.getInstance().isFirstRun());
			} else {
				resultCode = ResultCode.Success;
			}
			if (resultCode == ResultCode.Success) {
				this.serverUrl = this.preferences.getString(Constants.serverHostKey);
			}
		} catch (Throwable e) {
		}
		return resultCode;
	}

	/**
	 * Type 1 or 2 picks the heartbeat path. Any other type leaves the suffix empty, so the POST
	 * goes to the bare server URL.
	 */
	public final ResultCode sendHeartBeat(int type) {
		ResultCode resultCode = this.prepareSession();
		if (resultCode == ResultCode.Success) {
			try {
				String suffix = "";
				switch (type) {
				case 1:
					suffix = CryptoUtils.decodeString(heartbeatKeyA);
					break;
				case 2:
					suffix = CryptoUtils.decodeString(heartbeatKeyB);
					break;
				}

				JSONObject responseJson = this.postEncrypted(this.serverUrl, suffix, this.requestBuilder.buildHeartbeatRequest());
				int returnCode = parseReturnCode(responseJson);
				switch (returnCode) {
				case 0:
					resultCode = ResultCode.Success;
					break;
				case 1000:
					this.sessionValid = false;
					resultCode = ResultCode.SessionExpired;
					break;
				default:
					resultCode = ResultCode.UnknownReturnCode;
					break;
				}
			} catch (SocketTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
		}
		return resultCode;
	}

	/**
	 * Returns Success at once if a session is already valid. Otherwise it POSTs the negotiate
	 * request at most twice. If the reply names a different host, the second try goes to that
	 * host. Success requires the reply's host to match, ignoring case, the host that was just
	 * contacted.
	 */
	public final ResultCode negotiate(int deviceFingerprintType, boolean forced) {
		ResultCode resultCode = ResultCode.Failed;
		if (this.isSessionValid()) {
			resultCode = ResultCode.Success;
		} else {
			// Counts down once per loop pass. If it reaches 0, both passes ran without returning,
			// and the result becomes RedirectFailed. That covers an unconfirmed host, an unknown
			// code, and a user name or host of one character or less.
			int retryCount = 2;
			try {
				String requestBody = this.requestBuilder.buildNegotiateRequest(deviceFingerprintType, forced);
				// Uses the host from the last successful negotiation first; if none is stored, it
				// uses the decoded fallback host.
				String hostUrl = this.preferences.getString(Constants.serverHostKey);
				if (!HttpUtils.isNotEmpty(hostUrl)) {
					hostUrl = this.getFallbackHost();
				}
				// Retry against the host the server redirects to
				for (; retryCount > 0; --retryCount) {
					JSONObject responseJson = this.postEncrypted(hostUrl, CryptoUtils.decodeString(negotiateKey), requestBody);
					int returnCode = parseReturnCode(responseJson);
					switch (returnCode) {
					case 0:
						// The user name is recorded even when the host check below then fails, but
						// isSessionValid still needs sessionValid as well.
						String userName = responseJson.getString(Constants.userNameKey);
						OfflineSessionManager.getInstance();
						OfflineSessionManager.setUserName(userName);

						this.serverUrl = responseJson.getString(Constants.serverHostKey).replace("\\", "");
						if (userName.length() > 1 && this.serverUrl.length() > 1) {
							if (hostUrl.equalsIgnoreCase(this.serverUrl)) {
								try {
									// Config parsing errors are swallowed here so that a bad
									// config block cannot stop the session from being accepted.
									if (responseJson.has(Constants.configKey)) {
										JSONObject configJson = responseJson.getJSONObject(Constants.configKey);
										if (configJson.has(Constants.boolSettingsKey)) {
											JSONObject boolConfigs = configJson.getJSONObject(Constants.boolSettingsKey);
											Iterator<?> keys = boolConfigs.keys();
											while (keys.hasNext()) {
												String configKey = (String) keys.next();
												boolean configValue = boolConfigs.getBoolean(configKey);
												SdkConfig.setBoolean(configKey, configValue);
											}
										}
										if (configJson.has(Constants.intSettingsKey)) {
											JSONObject intConfigs = configJson.getJSONObject(Constants.intSettingsKey);
											Iterator<?> keys = intConfigs.keys();
											while (keys.hasNext()) {
												String configKey = (String) keys.next();
												int configValue = intConfigs.getInt(configKey);
												SdkConfig.setInt(configKey, configValue);
											}
										}
									}
								} catch (Throwable throwable) {
								}

								// Stores the confirmed host; prepareSession reads it back into
								// serverUrl.
								this.preferences.putString(Constants.serverHostKey, hostUrl);

								if (responseJson.has(Constants.deviceDataKey)) {
									DeviceInfo.getInstance().applySettings(responseJson.getString(Constants.deviceDataKey));
								}
								if (responseJson.has(Constants.settingsKey)) {
									this.preferences.putString(Constants.settingsKey, responseJson.getString(Constants.settingsKey));
									PortalLoginManager.getInstance().reloadConfig();
								}
								this.sessionValid = true;
								return ResultCode.Success;
							} else if (HttpUtils.isValidUrl(this.serverUrl)) {
								hostUrl = this.serverUrl;
							}
						}
						// Moves to the next pass through the loop, which decrements retryCount.
						continue;
					case 1:
						return ResultCode.TokenMismatch;
					case 2:
						return ResultCode.NoLifetime;
					case 4:
						return ResultCode.AuthenticationFailed;
					case 5:
						return ResultCode.ServerRefused;
					case 7:
						return ResultCode.VerificationFailed;
					// An unknown code only leaves the switch; the loop then retries and can end in
					// RedirectFailed.
					default:
						break;
					}
				}
			} catch (SocketTimeoutException e ) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
			// Every path that reaches this line clears the session, including network errors.
			this.sessionValid = false;
			// After an exception, retryCount is normally still above 0, so the communication error
			// code is kept.
			if (retryCount == 0) {
				resultCode = ResultCode.RedirectFailed;
			}
		}
		return resultCode;
	}

	/**
	 * On code 0 the credential string from the reply is passed to PortalLoginManager. Codes 3 and
	 * 6 both map to GetAccountFailed.
	 */
	public final ResultCode requestAccount(String apSsid) {
		ResultCode resultCode = this.prepareSession();
		if (resultCode == ResultCode.Success) {
			try {
				JSONObject responseJson = this.postEncrypted(this.serverUrl, CryptoUtils.decodeString(accountKey), this.requestBuilder.buildAccountRequest(apSsid));
				int returnCode = parseReturnCode(responseJson);
				switch (returnCode) {
				case 0:
					String credential = responseJson.getString(Constants.credentialKey);
					PortalLoginManager.getInstance().storeCredentials(credential);
					resultCode = ResultCode.Success;
					break;
				case 3:
					resultCode = ResultCode.GetAccountFailed;
					break;
				case 4:
					resultCode = ResultCode.AuthenticationFailed;
					break;
				case 6:
					resultCode = ResultCode.GetAccountFailed;
					break;
				case 8:
					resultCode = ResultCode.BlacklistAp;
					break;
				case 1000:
					this.sessionValid = false;
					resultCode = ResultCode.SessionExpired;
					break;
				default:
					resultCode = ResultCode.UnknownReturnCode;
					break;
				}
			} catch (SocketTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
		}
		return resultCode;
	}

	/**
	 * Unlike the other request methods, this one does not negotiate. It needs only a server URL,
	 * either cached or read from preferences. The reply is decoded with a key derived from 11
	 * rather than the session key.
	 */
	public final ResultCode sendLog(String logMessage, ResultType type) {
		ResultCode resultCode = ResultCode.Failed;
		ResultCode sessionStatus = ResultCode.Success;
		if (this.serverUrl == null) {
			this.serverUrl = this.preferences.getString(Constants.serverHostKey);
			if (this.serverUrl == null) {
				sessionStatus = ResultCode.Failed;
			}
		}
		if (sessionStatus == ResultCode.Success) {
			try {
				String loggerKey = null;
				// Any other type leaves loggerKey null, which StringBuilder appends as the text
				// "null".
				if (type == ResultType.LoginResult) {
					loggerKey = CryptoUtils.decodeString(loginResultKey);
				} else if (type == ResultType.LogoutResult) {
					loggerKey = CryptoUtils.decodeString(logoutResultKey);
				} else if (type == ResultType.GenericResult) {
					loggerKey = CryptoUtils.decodeString(genericResultKey);
				} else if (type == ResultType.ApErrorResult) {
					loggerKey = CryptoUtils.decodeString(apErrorResultKey);
				}

				StringBuilder builder = new StringBuilder(this.serverUrl);
				builder.append(loggerKey);
				String urlPath = builder.toString();
				String encryptedPayload = this.requestBuilder.buildEncryptedRequest(logMessage);
				SecretKey key = CryptoUtils.deriveKey(11);
				JSONObject responseJson = this.sendRequest(urlPath, encryptedPayload, key);
				int returnCode = parseReturnCode(responseJson);
				switch (returnCode) {
				case 0:
					resultCode = ResultCode.Success;
					break;
				case 1000:
					this.sessionValid = false;
					resultCode = ResultCode.SessionExpired;
					break;
				default:
					resultCode = ResultCode.UnknownReturnCode;
					break;
				}
			} catch (SocketTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
		}
		return resultCode;
	}

	/**
	 * Channel 1 or 2 picks the notification path; any other channel posts to the bare server URL.
	 * The channel is also passed into the request body.
	 */
	public final ResultCode sendNotification(String ssid, String bssid, int channel) {
		ResultCode resultCode = this.prepareSession();
		if (resultCode == ResultCode.Success) {
			try {
				String suffix = "";
				switch (channel) {
				case 1:
					suffix = CryptoUtils.decodeString(notificationKeyA);
					break;
				case 2:
					suffix = CryptoUtils.decodeString(notificationKeyB);
					break;
				}

				String requestBody = this.requestBuilder.buildNotificationRequest(ssid, bssid, channel);
				JSONObject responseJson = this.postEncrypted(this.serverUrl, suffix, requestBody);
				int returnCode = parseReturnCode(responseJson);
				switch (returnCode) {
				case 0:
					resultCode = ResultCode.Success;
					break;
				case 1000:
					this.sessionValid = false;
					resultCode = ResultCode.SessionExpired;
					break;
				default:
					resultCode = ResultCode.UnknownReturnCode;
					break;
				}
			} catch (SocketTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
		}
		return resultCode;
	}

	/**
	 * A reply of 0 with qad data decrypts that data with a key derived from 7, parses it as a JSON
	 * array and saves each element through DeviceInfo.
	 */
	public final ResultCode queryApData(ArrayList scanResults) {
		ResultCode resultCode = this.prepareSession();
		if (resultCode == ResultCode.Success) {
			try {
				String suffix = CryptoUtils.decodeString(queryApDataKey);
				String urlPath = this.serverUrl + suffix;
				String requestBody = this.requestBuilder.buildQadRequest(scanResults);
				JSONObject responseJson = this.postRequest(urlPath, requestBody);
				ArrayList<JSONObject> resultSet = new ArrayList<JSONObject>();
				int returnCode = parseReturnCode(responseJson);
				switch (returnCode) {
				case 0:
					// A code-0 reply without the data key still returns Success, because
					// resultCode already holds Success from prepareSession.
					if (responseJson.has(Constants.qadDataKey)) {
						String qadData = responseJson.get(Constants.qadDataKey).toString();
						// An empty data string skips decrypting and saving, but the call still
						// reports Success.
						if (qadData != null && qadData.length() > 0) {
							SecretKey key = CryptoUtils.deriveKey(7);
							String decrypted = CryptoUtils.decrypt(qadData.getBytes(), key);
							JSONArray qadArray = new JSONArray(decrypted);
							for (int i = 0; i < qadArray.length(); i++) {
								resultSet.add(qadArray.getJSONObject(i));
							}
							DeviceInfo.getInstance().saveApData(resultSet);
						}
						resultCode = ResultCode.Success;
					}
					break;
				case 1000:
					this.sessionValid = false;
					resultCode = ResultCode.SessionExpired;
					break;
				default:
					resultCode = ResultCode.UnknownReturnCode;
					break;
				}
			} catch (SocketTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
		}
		return resultCode;
	}

	/**
	 * Only the map's values are sent, each cast to JSONObject; the keys are ignored and HashMap
	 * gives no fixed order. The reply is decoded with a key derived from 11.
	 */
	public final ResultCode sendApData(HashMap apDataMap) {
		ResultCode resultCode = this.prepareSession();
		if (resultCode == ResultCode.Success) {
			try {
				String suffix = CryptoUtils.decodeString(apDataKey);
				ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
				for (Map.Entry entry : (Set<Map.Entry>) apDataMap.entrySet()) {
					dataList.add((JSONObject) entry.getValue());
				}
				String urlPath = this.serverUrl + suffix;
				String requestBody = this.requestBuilder.buildEncryptedListRequest(dataList);
				SecretKey key = CryptoUtils.deriveKey(11);
				JSONObject responseJson = this.sendRequest(urlPath, requestBody, key);
				int returnCode = parseReturnCode(responseJson);
				switch (returnCode) {
				case 0:
					resultCode = ResultCode.Success;
					break;
				case 1000:
					this.sessionValid = false;
					resultCode = ResultCode.SessionExpired;
					break;
				default:
					resultCode = ResultCode.UnknownReturnCode;
					break;
				}
			} catch (SocketTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
		}
		return resultCode;
	}

	/**
	 * Asks the server to end the session of the given user name; only codes 0 and 1000 have a
	 * specific meaning.
	 */
	public final ResultCode logoutForcibly(String userName) {
		ResultCode resultCode = this.prepareSession();
		if (resultCode == ResultCode.Success) {
			try {
				JSONObject responseJson = this.postEncrypted(this.serverUrl, CryptoUtils.decodeString(logoutForciblyKey), this.requestBuilder.buildLogoutRequest(userName));
				int returnCode = parseReturnCode(responseJson);
				switch (returnCode) {
				case 0:
					resultCode = ResultCode.Success;
					break;
				case 1000:
					this.sessionValid = false;
					resultCode = ResultCode.SessionExpired;
					break;
				default:
					resultCode = ResultCode.UnknownReturnCode;
					break;
				}
			} catch (SocketTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
		}
		return resultCode;
	}

	/**
	 * Returns the decoded fallback host. If decoding throws, it returns the current serverUrl,
	 * which may be null.
	 */
	public final String getFallbackHost() {
		String hostUrl = this.serverUrl;
		try {
			hostUrl = CryptoUtils.decodeString(fallbackHost);
		} catch (Throwable throwable) {
		}
		return hostUrl;
	}

	/**
	 * On code 0 the credential string is saved as accounts and the stored failure count is reset
	 * to 0.
	 */
	public final ResultCode requestData() {
		ResultCode resultCode = this.prepareSession();
		if (resultCode == ResultCode.Success) {
			try {
				JSONObject responseJson = this.postEncrypted(this.serverUrl, CryptoUtils.decodeString(requestDataKey), this.requestBuilder.buildRequestDataRequest());
				int returnCode = parseReturnCode(responseJson);
				switch (returnCode) {
				case 0:
					PortalLoginManager.getInstance();
					PortalLoginManager.saveAccounts(responseJson.getString(Constants.credentialKey));
					this.preferences.putInt(Constants.failureCountKey, 0);
					resultCode = ResultCode.Success;
					break;
				case 1000:
					this.sessionValid = false;
					resultCode = ResultCode.SessionExpired;
					break;
				default:
					resultCode = ResultCode.UnknownReturnCode;
					break;
				}
			} catch (SocketTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectTimeoutException e) {
				resultCode = ResultCode.CommunicateServerTimeout;
			} catch (ConnectException e) {
				resultCode = ResultCode.CommunicateServerNoNetwork;
			} catch (ServerException e) {
				resultCode = ResultCode.CommunicateServerStatusError;
			} catch (Throwable throwable) {
				resultCode = ResultCode.CommunicateServerError;
			}
		}
		return resultCode;
	}

	/**
	 * Uses its own client with 6 s timeouts, independent of the shared one and of any session. Any
	 * error, including a missing body, leaves the result false.
	 */
	public final boolean checkServerAlive() {
		boolean isAlive = false;
		try {
			String hostUrl = this.getFallbackHost();
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 6000);
			HttpConnectionParams.setSoTimeout(params, 6000);
			HttpClient httpClient = new DefaultHttpClient(params);
			StringBuilder builder = new StringBuilder(String.valueOf(hostUrl));
			// For example, a host "h" and a ping path "p" give "h/p".
			builder.append("/").append(Constants.pingPath);
			String pingUrl = builder.toString();
			HttpHelper.execute(httpClient, pingUrl, Constants.METHOD_GET);
			String responseBody = HttpResult.getBody();
			byte[][] verificationKeys = ServerClient.verificationKeys;
			// Checks only index 0, the single entry that verificationKeys holds.
			for (int i = 0; i <= 0; i++) {
				byte[] keyBytes = verificationKeys[i];
				String verificationString = CryptoUtils.decodeString(keyBytes);
				if (responseBody.contains(verificationString)) {
					isAlive = true;
				}
			}
		} catch (Throwable throwable) {
		}
		return isAlive;
	}

}
