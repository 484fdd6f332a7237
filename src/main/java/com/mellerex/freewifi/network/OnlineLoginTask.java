/*
 * Performs one Wi-Fi login on a background thread and hands a CallbackResult to a
 * ConnectivityCallback on the UI thread. doInBackground picks a path by SSIDSet.APType. The first
 * joins one network with a password and runs a connectivity probe. The second cycles through
 * listAP, joining each AP, waiting for an address and signing in with a per-partner online
 * account, either by a captive-portal form or by an encrypted partner API call. The third logs in
 * through the WLAN SDK's SdkManager. All paths share one 15-second budget measured from
 * startTimeMillis, plus the cancelled/timedOut flags that stop() sets; each successful sign-in is
 * saved in SuccessSsidStore so logoutPreviousConnection can end that session before the next one,
 * and setLoginInfo and setCallback should be called before execute.
 */
package com.mellerex.freewifi.network;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.activitys.LoginActivity;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.ObtainOnlineListModel;
import com.mellerex.freewifi.models.authentication.AuthenticationReq;
import com.mellerex.freewifi.models.authentication.OffLineReq;
import com.mellerex.freewifi.models.cert3A.AuthenticationReply;
import com.mellerex.freewifi.models.cert3A.Redirect;
import com.mellerex.freewifi.models.login.LoginInfo;
import com.mellerex.freewifi.models.requestmodel.KickOffLineRequest;
import com.mellerex.freewifi.models.requestmodel.ObtainOnlinePasswordRequestApp;
import com.mellerex.freewifi.models.responsemodels.BaseResultApp;
import com.mellerex.freewifi.models.responsemodels.ObtainOnlineModelRespApp;
import com.mellerex.freewifi.models.responsemodels.ObtainOnlineModelResp;
import com.mellerex.freewifi.models.ssid.CallbackResult;
import com.mellerex.freewifi.models.ssid.SSIDModelApp;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.freewifi.models.ssid.LorleZaErrorCode;
import com.mellerex.freewifi.models.ssid.SuccessConnSSID;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.util.SuccessSsidStore;
import com.mellerex.freewifi.util.ToastUtils;
import com.mellerex.freewifi.util.XmlResponseParser;
import com.mellerex.freewifi.wifimgr.WifiCipherType;
import com.mellerex.freewifi.wifimgr.WifiConnector;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.network.ESNetworkListener;
import com.mellerex.libs.network.ESWebAccess;
import com.mellerex.libs.security.MD5;
import com.mellerex.libs.security.encryption.TripleDESUtils;
import com.mellerex.libs.utils.ESGsonUtils;
import com.google.gson.Gson;
import com.lorleza.wlan.sdk.api.EventListener;
import com.lorleza.wlan.sdk.api.PlanType;
import com.lorleza.wlan.sdk.api.ResultCode;
import com.lorleza.wlan.sdk.connection.SdkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask instance runs once; stop() may be called from the UI thread while doInBackground is
 * looping, and the loops notice it through the shared flags.
 */
public final class OnlineLoginTask extends AsyncTask<SSIDSet, Void, CallbackResult> {
	
	@SuppressWarnings(value={"FieldCanBeLocal", "UnusedDeclaration"})
	private static final String logTag  = "OnLineTask";

	/**
	 * network
	 */
	private static final String httpPostMethod       = "POST";
	private static final String httpGetMethod        = "GET";
	private static final int    shortTimeout         = 2000;
	/**
	 * longTimeout is the overall login budget compared against startTimeMillis by every loop; the
	 * other values are per-request HTTP timeouts in milliseconds passed to
	 * HttpUtil.sendHttpRequest.
	 */
	private static final int    longTimeout          = 15000;
	private static final int    mediumTimeout        = 3000;
	private static final int    oneSecondTimeout     = 1000;
	private static final int    loginTimeout         = 5000;
	
	/**
	 * 自定义错误码
	 */
	private static final int maxRetryCount  = 15;
	/**
	 * These bound waitForIpAddress: it sleeps 500 ms per pass and breaks once count++ exceeds 15,
	 * so it gives up after the 17th sleep, about 8.5 s, unless cancelled or timedOut ends it
	 * sooner.
	 */
	private static final int retryIntervalMs = 500;
	/**
	 * Values stored in CallbackResult.rcd. Other codes also appear there: -10001 for a parsed
	 * portal rejection and -10000 for a failed SDK login.
	 */
	private static final int successCode = 0;
	private static final int failureCode = -1;
	private static final int portalFailureCode = -2;
	private static final int authTimeoutCode = -3;
	private static final int networkErrorCode = -4;
	private static final int authFailedCode = -5;

	/**
	 * Read by fetchOnlineAccount, which returns 1 when it is null, and by lorleZaConnect, which
	 * hashes its account and accountType.
	 */
	private LoginInfo loginInfo          = null;
	/**
	 * Every loop checks cancelled and timedOut; stop() sets both, onPreExecute clears both, and
	 * running past longTimeout sets only timedOut.
	 */
	private boolean cancelled            = false;
	private boolean timedOut             = false;
	/**
	 * Set once in doInBackground after the input check; time spent fetching accounts counts
	 * against the same 15-second budget as the connection attempts.
	 */
	private long startTimeMillis         = 0;

	/**
	 * Receives the result in onPostExecute; when it is null the result is simply dropped.
	 */
	private ConnectivityCallback callback = null;

	/**
	 * 取消检查任务
	 */
	public final void stop() {
		// Flags are set before cancel(true) so loops exit at their next check once the interrupt
		// wakes a sleep. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
		// callback is not called after stop().
		this.cancelled = true;
		this.timedOut = true;
		this.cancel(true);
	}

	/**
	 * 检查结束之后的回调函数
	 * @param cb - callback
	 */
	public final void setCallback(ConnectivityCallback cb)
	{
		this.callback = cb;
	}

	/**
	 * 设置登录Info
	 * @param loginInfo - login info
	 */
	public final void setLoginInfo(LoginInfo loginInfo)
	{
		this.loginInfo = loginInfo;
	}
	/**
	 * Used as the Context for WifiHelper, the stored login and online lists, toasts and starting
	 * LoginActivity.
	 */
	Activity activity=null;
	public OnlineLoginTask(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Dispatches on APType: -2, 1 and -1 use connectWifiWithPassword, 0 runs the account loop
	 * below, and 2 uses lorleZaConnect. Any other value returns rcd unchanged.
	 */
	@Override
	protected final CallbackResult doInBackground(SSIDSet... params) {

		// 自定义错误码
		CallbackResult cr = new CallbackResult();
		// 0 equals successCode, so an APType that matches no branch comes back as 0.
		cr.rcd = 0;
		// 传入的入参
		if( params != null && params.length > 0 && params[0] instanceof SSIDSet && params[0] != null &&
			params[0].listAP != null && params[0].listAP.size() > 0 ){
			// The budget clock starts only after the input passes; a null set or empty listAP
			// returns authTimeoutCode (-3) before any network work.
			this.startTimeMillis = System.currentTimeMillis();
		} else {
			logDebug("参数不对");
			cr.rcd = authTimeoutCode;
			return cr;
		}

		// 执行登录
		SSIDSet ssidSet = params[0];
		// All three types join a single network, using ssidSet.ssidName with the password and
		// cipher of listAP[0].
		if ( ( ssidSet.APType == -2 || ssidSet.APType == 1 || ssidSet.APType == -1 ) ) {
			// 登录认证操作
			cr = connectWifiWithPassword(ssidSet, cr);

		} else if (ssidSet.APType == 0) {

			// Each call re-reads SuccessSsidStore, so it only acts while a qualifying stored
			// record remains. It is repeated before the loop and after each new address so the old
			// session is closed on whichever network is current.
			logoutPreviousConnection();
			/**
			 * 预备SSID接口
			 */
			int partnerId = ssidSet.partnerId;
			int size = ssidSet.listAP.size();
			// 获取第三方密码
			ObtainOnlineModelResp obtainOnlineModelResp = loadOnlineAccount(partnerId);
			if(obtainOnlineModelResp == null && WifiHelper.getWifiInfo(activity)!=null) {
				int rcd = fetchOnlineAccount(this.loginInfo);
				// 1 means loginInfo is missing or the server returned a token-expiry code
				// (10000001–10000005); the task ends with failureCode. Other fetch failures fall
				// through with the account still null.
				if (1 == rcd) {
					logDebug("登录超时,需要重新登录");
					cr.rcd = failureCode;
					return cr;
				} else {
					if(rcd == successCode){
						obtainOnlineModelResp = loadOnlineAccount(partnerId);
					}
					logDebug("获取密码时间:"+(System.currentTimeMillis()-this.startTimeMillis));
				}
			}
			// Counts attempts across all passes; together with size it drives the round robin.
			int i = 0;
			// 列表
			List<SSIDModelApp> listAP = ssidSet.listAP;
			// 注销上一次连接
			logoutPreviousConnection();

			long startTime = System.currentTimeMillis();
			// Each pass tries one AP. The loop ends on success, a terminal failure, stop(), or 15
			// s after startTimeMillis.
			while ( !this.cancelled && !this.timedOut ) {
				if ( System.currentTimeMillis() - this.startTimeMillis >= longTimeout ) {
					this.timedOut = true;
					logDebug("认证超时了");
					break;
				}
				logDebug("无线尝试认证次数--》"+i+",总共次数："+size);
				// With size 3, attempts i = 0,1,2,3,4 use entries 0,1,2,0,1.
				int index = i%size;
				SSIDModelApp ssidModel =  listAP.get(index);
				ssidModel.authenticationWay = listAP.get(index).authenticationWay;
				// A missing authenticationWay ends the whole task with authTimeoutCode rather than
				// skipping to the next AP.
				if ( ssidModel == null || ssidModel.authenticationWay == null) {
					cr.rcd = authTimeoutCode;
					return cr;
				}

				// Incremented before the join so that the continue statements after a failed join
				// or address wait still move on to the next AP.
				i++;
				/**
				 * 打开wifi
				 */
				String ssidName = ssidModel.ssidName;
				String password = ssidModel.password;
				WifiCipherType wifiCipherType = ssidModel.wifiCipherType;
				// 打开wifi
				boolean isOpenWiFiSuccess = WifiConnector.connectToNetwork(WifiHelper.getInstance().getWifiManager(), ssidName, password, wifiCipherType);
				// 打开wifi失败
			 	if ( !isOpenWiFiSuccess ) {
					logDebug("打开wifi失败");
					continue;
				}

				// 获取ip
				boolean isObtainIpSuccess = waitForIpAddress(ssidModel.ssidName);
				if ( !isObtainIpSuccess ) {
					logDebug("获取ip失败");
					continue;
				}

				// 获取ip的耗时
				logDebug("total-getip:" + (System.currentTimeMillis() - startTime));
				startTime = System.currentTimeMillis();

				// Repeated here so a session stored by an earlier pass is closed now that this AP
				// is connected.
				logoutPreviousConnection();

				// 本次循环结束后恢复的密码，从离线列表取得的密码只用一次
				ObtainOnlineModelResp loadedResp;
				if(obtainOnlineModelResp==null){
					
					int rcd = fetchOnlineAccount(this.loginInfo);
					logDebug("获取密码时间:"+(System.currentTimeMillis()-this.startTimeMillis));
					// Only the token/missing-login result stops the task here; other fetch
					// failures fall back to the stored lists.
					if (1 == rcd) {
						logDebug("登录超时");
						cr.rcd = failureCode;
					return cr;
					} 

					loadedResp = loadOnlineAccount(partnerId);
					
					if(loadedResp == null) {

                        ObtainOnlineListModel onlineListModel = CommonUtils.loadOnlineList(activity, this.loginInfo.account);
                        if ( onlineListModel != null ) {
                            obtainOnlineModelResp = onlineListModel.getObtainOnline(partnerId);
                        }
					} else {
						obtainOnlineModelResp = loadedResp;
					}
				} else {
					loadedResp = obtainOnlineModelResp;
				}
				// 进行登录请求
				ObtainOnlineModelResp omr = obtainOnlineModelResp ;
				// With no account for this partner, nothing is attempted on this AP and the loop
				// moves on.
				if ( omr != null ) {
					startTime = System.currentTimeMillis();
					int errorCode;
						// loginType 0 with authenticationWay "0" discovers the portal through
						// authenticatePortal. Any non-"0" way uses the partner API. Another
						// loginType with way "0" posts the form straight to omr.validateUrl.
						if(ssidModel.loginType==0) {
							if (ssidModel.authenticationWay.equals("0")) {
								String account = omr.account;
								// authenticatePortal compares against this same literal. With it,
								// a probe that yields no login URL ends the attempt instead of
								// posting the form to the probe address.
								String validateUrl = "http://www.baidu.com";
								// 路由器登录测试接口
								errorCode = authenticatePortal(ssidModel,account, omr.password,validateUrl,cr);
							} else {
								// 认证
								String ip = WifiHelper.getInstance().getIpAddressString();
								errorCode = authenticateWithPartner(ssidModel,partnerId, omr.account);
								if (0 != errorCode) {
									// -10000000 is the token-expiry result of
									// authenticateWithPartner and ends the task with failureCode.
									// Any other nonzero result breaks the loop, and rcd becomes
									// portalFailureCode after it.
									if(errorCode==-10000000){
										logDebug("token失效了");
										cr.rcd = failureCode;
										return cr;
									}
									logDebug("认证超时了");
									break;
								}
								logDebug("-接口-登录成功--");
								// This record has no logoffURL. logoutPreviousConnection sends a
								// non-"0" way through HttpUtil.logout instead of the portal form.
								SuccessConnSSID successSsid = new SuccessConnSSID();
								successSsid.loginName = omr.account;
								successSsid.loginPWD = omr.password;
								successSsid.userIP = ip;
								successSsid.connectWiFiKind = 1;
								successSsid.ssid = ssidModel.ssidName;
								successSsid.bssid = ssidModel.mac;
								successSsid.authenticationWay = ssidModel.authenticationWay;
								successSsid.partnerId = ssidModel.partnerId;
								SuccessSsidStore.saveSuccessSsid(successSsid);
							}
						} else {
							if (ssidModel.authenticationWay.equals("0")) {		
								// 登录
								String account =  omr.account;
								String onlinePassword = omr.password;
								String validateUrl = omr.validateUrl;

								// Same form fields as authenticatePortal, but with no redirect
								// discovery and no ACIP, posted with the 5 s login timeout.
								Map<String, String> headers = new HashMap<String, String>();
								headers.put("User-Agent", "114client");
								String ip = WifiHelper.getInstance().getIpAddressString();

								Map<String, String> formParams = new HashMap<String, String>();
								formParams.put("UserName", account );
								formParams.put("Password", onlinePassword);
								formParams.put("UserIP", ip);
								formParams.put("wlanuserip", ip);
								formParams.put("button", "Login");
								String responseString = HttpUtil.sendHttpRequest(httpPostMethod, validateUrl, formParams, null, headers, loginTimeout);
								if ( responseString == null || "".equals(responseString.trim()) ) {
									logDebug("登录请求接口失败 -->" + validateUrl +"--->"+ responseString);
									// Type 1 deletes the server record keyed by the AP MAC plus
									// the account's domain suffix.
									deleteOnlineRecord(1,ssidModel.mac+CommonUtils.getDomainSuffix(account));
									errorCode = portalFailureCode;
								} else {
									// 开始解析
									AuthenticationReply reply = XmlResponseParser.getInstance().parseAuthenticationReply(responseString);
									if ( reply == null ) {
										logDebug("登录报文解析失败-->" + responseString);
										
										deleteOnlineRecord(1,ssidModel.mac+CommonUtils.getDomainSuffix(account));
										errorCode = portalFailureCode;
									} else {
										// Only messageType 120 together with responseCode 50
										// counts as success. Any other parsed reply is kept in
										// cr.reply and its record is deleted by account (type 0).
										if ( 120 == reply.messageType &&
												 50 == reply.responseCode) {
											logDebug("登录成功--" + reply.logoffURL);
											SuccessConnSSID successSsid = new SuccessConnSSID();
											successSsid.loginName = account;
											successSsid.loginPWD = onlinePassword;
											successSsid.logoffURL = reply.logoffURL;
											// ACIP is stored as an empty string. Logout sends the
											// ACIP fields whenever the value is non-null, so an
											// empty one is still posted.
											successSsid.ACIP = "";
											successSsid.userIP = ip;
											successSsid.connectWiFiKind = 1;
											successSsid.ssid = ssidModel.ssidName;
											successSsid.bssid = ssidModel.mac;
											successSsid.authenticationWay = ssidModel.authenticationWay;
											successSsid.partnerId = ssidModel.partnerId;
											SuccessSsidStore.saveSuccessSsid(successSsid);
											errorCode =0;
										} else {
											logDebug("认证失败--" + reply.ReplyMessage);
											deleteOnlineRecord(0,account);
											// Both rcd and errorCode get -10001; the test after
											// this branch reads cr.reply to decide whether to keep
											// looping.
											cr.rcd = -10001;
											cr.reply = reply;
											errorCode = -10001;
										}
									}
								}
							} else {
								// 认证
								String ip = WifiHelper.getInstance().getIpAddressString();
								// Same partner-API sign-in as the loginType 0 branch, with the
								// same token and failure handling.
								errorCode = authenticateWithPartner(ssidModel,partnerId, omr.account);
								if (0 != errorCode) {
									if(errorCode==-10000000){
										logDebug("token失效了");
										cr.rcd = failureCode;
										return cr;
									}
									logDebug("认证超时了");
									break;
								}
								logDebug("-接口-登录成功--");
								SuccessConnSSID successSsid = new SuccessConnSSID();
								successSsid.loginName = omr.account;
								successSsid.loginPWD = omr.password;
								successSsid.userIP = ip;
								successSsid.connectWiFiKind = 1;

								successSsid.ssid = ssidModel.ssidName;
								successSsid.bssid = ssidModel.mac;
								successSsid.authenticationWay = ssidModel.authenticationWay;
								successSsid.partnerId = ssidModel.partnerId;
								SuccessSsidStore.saveSuccessSsid(successSsid);
							}
						}

					logDebug("total-3A:" + (System.currentTimeMillis() - startTime) );

					// The successful record was already saved inside the branch, so returning here
					// leaves it in SuccessSsidStore for the next logout.
					if (0 == errorCode) {
						logDebug("登录成功");
						cr.rcd = successCode;
						return cr;
					} 
					// 认证失败且不是可重试的错误码时结束
					if(cr.reply!=null&&( !"-1".equals(cr.reply.getErrorCode())&&!"10007".equals(cr.reply.getErrorCode()))){
						return cr;
					}
				} 
				// Restores the account chosen at the start of this pass; an account taken from the
				// on-disk list is used for one pass only.
				obtainOnlineModelResp = loadedResp;
			} 
			// Reached on cancellation, timeout or a non-token partner failure, all reported as
			// portalFailureCode (-2).
			cr.rcd = portalFailureCode;

		}  else if(ssidSet.APType == 2 ){
 			/**
			 * 梦享认证
			 */
			lorleZaConnect(ssidSet, cr);
		}

		logDebug("total-time:" + (System.currentTimeMillis() - this.startTimeMillis));
		return cr;
	}

	/**
	 * The body is empty, so none of the log calls in this class produce output.
	 */
	private static void logDebug(String msg) {

	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so flags left set by an earlier stop() do
		// not end a new run at once.
		this.cancelled = false;
		this.timedOut = false;
	}

	@Override
	protected final void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected final void onPostExecute(CallbackResult result) {
		// Runs on the UI thread with the value doInBackground returned.
		if ( this.callback != null ) {
			this.callback.onCheckFinished(result);
		}
	}

	/**
	 * 密码登录，先打开wifi，获取ip，login
	 * 15秒超时
	 * @param ssidSet  - 传入的参数
	 * @param cr - 登录结果
	 * @return - 返回登录结果，返回cr
	 */
	private CallbackResult connectWifiWithPassword(SSIDSet ssidSet, CallbackResult cr) {
		// The SSID comes from the set itself, while the password and cipher come from the first
		// list entry only.
		String ssidName = ssidSet.ssidName;
		String password = ssidSet.listAP.get( 0 ).password;
		WifiCipherType wifiCipherType = ssidSet.listAP .get(0).wifiCipherType;
		boolean isOpenWiFiSuccess = false;
		boolean isObtainIpSuccess = false;
		// The two success flags persist across passes, so a finished step is not repeated. A
		// failing join retries back to back, with no sleep, until the budget runs out or stop() is
		// called.
		while ( !this.cancelled && !this.timedOut ) {
			long time = System.currentTimeMillis() - this.startTimeMillis;
			if ( time >= longTimeout ) {
				this.timedOut = true;
				logDebug("认证超时了");
				cr.rcd = portalFailureCode;
				break;
			}
			if ( !isOpenWiFiSuccess ) {
				isOpenWiFiSuccess = WifiConnector.connectToNetwork(WifiHelper.getInstance().getWifiManager(), ssidName, password, wifiCipherType);
			}

			if ( !isOpenWiFiSuccess ) {
				logDebug("打开wifi失败");
				continue;
			}

			if ( !isObtainIpSuccess ) {
				isObtainIpSuccess = waitForIpAddress(ssidName);
			}

			if ( !isObtainIpSuccess ) {
				logDebug("获取ip失败");
				continue;
			}
			try {
				// One-second pause after the address appears and before the connectivity probe.
				Thread.sleep(1000);
			} catch(InterruptedException e){
				e.printStackTrace();
			}
			// 上网检查结果
			int checkResultCode = -1;
			// runCheck is called synchronously on this worker thread rather than as a separate
			// task.
			ConnectivityCheckTask ct = new ConnectivityCheckTask();
			// 检查是否能够上网
			CallbackResult checkResult = ct.runCheck();
			if ( null != checkResult ) {
				checkResultCode = checkResult.rcd;
			}
			logDebug("检查是否能够上网" + checkResultCode);
			// Maps probe codes: 1 gives successCode, -1 gives authFailedCode (-5) and 0 gives
			// networkErrorCode (-4). A null result counts as -1, and any other code leaves rcd at
			// 0 as passed in. The break after the switch means the probe runs at most once.
			switch (checkResultCode) {
				case 1:
					cr.rcd = successCode;
					return cr;
				case -1:
					cr.rcd = authFailedCode;
					break;
				case 0:
					cr.rcd = networkErrorCode;
					break;
				default:
					break;
			}
			break;
		}

		return cr;
	}

	/**
	 * 门户认证
	 * @param account - 帐号
	 * @param password - 密码
	 * @return - 返回错误码
	 */
	private static int authenticatePortal(SSIDModelApp ssidModel ,String account, String password,String validateUrl,CallbackResult cr) {
		// Fetches validateUrl with a 1 s timeout and scrapes wlanacip and the first href; a body
		// starting with http is itself taken as the URL. It then fetches that URL, parses a
		// Redirect for loginURL and POSTs the login form. Returns 0, -10001 for a parsed
		// rejection, or portalFailureCode.
		int errorCode = portalFailureCode;

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "114client");

		String ip = WifiHelper.getInstance().getIpAddressString();
 		String acip = null;
		String portalUrl = null;
		// 门户认证地址
		String portalResult = HttpUtil.sendHttpRequest(httpGetMethod, validateUrl, null, null , headers, oneSecondTimeout);

		if ( portalResult != null ) {
			logDebug("portal data -->" + portalResult);
			Pattern p = Pattern.compile("wlanacip=([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)");
			Matcher m = p.matcher(portalResult);
			while (m.find()) {
				acip = m.group();
				if ( acip != null ) {
					acip = acip.replaceAll("wlanacip=","");
				}
				break;
			}

			// Removing href= leaves the quoted value, and the two substring calls drop the leading
			// and trailing quote, so href="a/b" yields a/b.
			Pattern p1 = Pattern.compile("href=\"([^\"]*)\"");
			Matcher m1 = p1.matcher(portalResult);
			while (m1.find()) {
				portalUrl = m1.group();
				if ( portalUrl != null ) {
					portalUrl = portalUrl.replaceAll("href=","");
					if( -1 != portalUrl.indexOf("\"")){
						portalUrl = portalUrl.substring(1, portalUrl.length());
					}
					if( -1 != portalUrl.lastIndexOf("\"")){
						portalUrl = portalUrl.substring(0, portalUrl.length()-1);
					}
				}
				break;
			}
			if ( portalUrl == null || "".equals(portalUrl) ) {
					// 非portal认证的情况，返回内容本身就是地址
					if(portalResult.indexOf("http") == 0) {
						portalUrl = portalResult;
					} 
			}
		}
			
		// Reset so that a missing portalUrl leaves an empty string, which the next check treats
		// like no response.
		portalResult = "";
		if(portalUrl!=null){
		// 请求网关登录信息
			 portalResult = HttpUtil.sendHttpRequest(httpGetMethod, portalUrl, null, null , headers, oneSecondTimeout);
			 logDebug("portal url-->"+portalUrl+"--"+portalResult);
		}

		String loginUrl = null;
		if ( portalResult != null && !"".equals(portalResult.trim()) ) {
			Redirect redirect = XmlResponseParser.getInstance().parseRedirect(portalResult);
			if (redirect != null) {
				loginUrl = redirect.loginURL;
			}
		}
		// Without a loginURL, the fixed probe address ends the attempt with a MAC-based delete;
		// any other validateUrl becomes the login target itself.
		if ( loginUrl == null ) {
			if (validateUrl.equals("http://www.baidu.com")) {
				errorCode = portalFailureCode;
				deleteOnlineRecord(1,ssidModel.mac+CommonUtils.getDomainSuffix(account));
				return errorCode;
			} else {
				loginUrl = validateUrl;
			}
		}
		// 登录
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserName", account );
		params.put("Password", password);
		params.put("UserIP", ip );
		params.put("wlanuserip", ip );
		// The AC address is sent under both field names, and only when it was scraped and is not
		// blank.
		if ( acip != null && !"".equals(acip.trim()) ) {
			params.put("ACIP", acip );
			params.put("wlanacip", acip );
		}
		params.put("button", "Login");

		String responseString =HttpUtil.sendHttpRequest(httpPostMethod,loginUrl,params,  null, headers, loginTimeout);
		if ( responseString == null || "".equals(responseString.trim()) ) {
			logDebug("登录请求接口失败 -->" + loginUrl +"--->"+ responseString);
			deleteOnlineRecord(1,ssidModel.mac+CommonUtils.getDomainSuffix(account));
			errorCode =  portalFailureCode;
		} else {
			// 开始解析
			AuthenticationReply reply = XmlResponseParser.getInstance().parseAuthenticationReply(responseString);
			// Retry parse: ReplyMessage is cut just after its first colon and the XML is parsed
			// again, so <ReplyMessage>ab:cd</ReplyMessage> becomes
			// <ReplyMessage>ab:</ReplyMessage>. A missing tag makes indexOf return -1, substring
			// throws, and reply stays null.
			if ( reply == null ) {
				try {
					String replyElement = responseString.substring(responseString.indexOf("<ReplyMessage>"), responseString.indexOf("</ReplyMessage>") + "</ReplyMessage>".length());
					String replyCode = replyElement.substring(0, replyElement.indexOf(":")+1);
					String shortReply = replyCode+"</ReplyMessage>";

					String beforeReply = responseString.substring(0, responseString.indexOf("<ReplyMessage>"));

					String afterReply = responseString.substring(responseString.indexOf("</ReplyMessage>")+"</ReplyMessage>".length());

					responseString = beforeReply + shortReply + afterReply;
					reply = XmlResponseParser.getInstance().parseAuthenticationReply(responseString);
				} catch(Exception e){
				}
			}
			if ( reply == null ) {
				logDebug("登录报文解析失败-->" + responseString);
				deleteOnlineRecord(1,ssidModel.mac+CommonUtils.getDomainSuffix(account));
				errorCode =  portalFailureCode;
				// 解析异常，再次尝试
			} else {
				if ( 120 == reply.messageType &&
				     50 == reply.responseCode) {
					logDebug("登录成功--" + reply.logoffURL);
					SuccessConnSSID successSsid = new SuccessConnSSID();
					successSsid.loginName = account;
					successSsid.loginPWD = password;
					successSsid.logoffURL = reply.logoffURL;
					// acip may be null here. Logout adds the ACIP fields only for a non-null
					// value.
					successSsid.ACIP = acip;
					successSsid.userIP = ip;
					successSsid.connectWiFiKind = 1;
					successSsid.ssid = ssidModel.ssidName;
					successSsid.bssid = ssidModel.mac;
					successSsid.authenticationWay = ssidModel.authenticationWay;
					successSsid.partnerId = ssidModel.partnerId;
					SuccessSsidStore.saveSuccessSsid(successSsid);
					errorCode =0;
				} else {
					logDebug("认证失败--" + reply.ReplyMessage);
					deleteOnlineRecord(0,account);
					cr.rcd = -10001;
					cr.reply = reply;
					errorCode =  -10001;
				}
			}

		}
		return errorCode;
	}

	/**
	 * 通过接口认证
	 * @param ssidModel - 热点
	 * @param partnerId - 合作方id
	 * @param account - 帐号
	 * @return - 返回错误码，token失效返回-10000000
	 */
	private int authenticateWithPartner(SSIDModelApp ssidModel, int partnerId, String account) {
		// Token and account come from the stored login info, not this.loginInfo; the account
		// argument only keys the delete on failure. The request is TripleDES-encrypted, posted
		// with a 3 s timeout, then decrypted with the same key and parsed by Gson.
		LoginInfo loginInfo = CommonUtils.loadLoginInfo(activity);
		String ip = WifiHelper.getInstance().getIpAddressString();
		AuthenticationReq req = new AuthenticationReq();
		req.token = loginInfo.token;
		req.account = loginInfo.account;
		req.clientIp = ip;
		req.partner = String.valueOf(partnerId);
		req.wlanUserIp = ip;

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("client-version", WIFIApplication.getVersionName());
		headers.put("channel-id", AppConfig.partnerId);
		headers.put("e-type", AppConfig.encryptFlag + "" );
		// Built the same way as in fetchOnlineAccount from version name, channel id and
		// secretKey1, then passed through padTo24. The reply is decrypted with this same key.
		String key1 = WIFIApplication.getVersionName()+AppConfig.partnerId+AppConfig.secretKey1;
		key1 = CommonUtils.padTo24(key1);
		String postData;
		try {
			postData = TripleDESUtils.encrypt(key1.getBytes(), req.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return failureCode;
		}
		String postUrl = "http://api.example:8080/freewifiapi/clientUser/loginPortal";
		String result = HttpUtil.sendHttpRequest(httpPostMethod, postUrl, null, postData, headers, mediumTimeout);
		if ( result == null ) {
			logDebug("get online pwd fail");
			return failureCode;
		}
		try {
			result = TripleDESUtils.decrypt(key1.getBytes(), result, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return failureCode;
		}
		BaseResultApp baseResultApp = new Gson().fromJson(result, BaseResultApp.class);
		if ( baseResultApp != null ) {
			logDebug("-baseResultApp-" + baseResultApp.toString());
		}
		if ( baseResultApp != null && baseResultApp.rcd == 0 ) {
			logDebug(result);
			return successCode;
		}
		// Every non-success reply, including one that parses to null, deletes the server record by
		// MAC plus domain suffix before the code is classified.
		deleteOnlineRecord(1, ssidModel.mac + CommonUtils.getDomainSuffix(account));
		// Codes 10000001–10000005 are treated as an expired token and become -10000000 for
		// doInBackground; anything else is failureCode.
		boolean isTokenOverdue = baseResultApp != null && (10000001 == baseResultApp.rcd ||
				10000002 == baseResultApp.rcd ||
				10000003 == baseResultApp.rcd ||
				10000004 == baseResultApp.rcd ||
				10000005 == baseResultApp.rcd);
		if ( isTokenOverdue ) {
			return -10000000;
		}
		return failureCode;
	}


	/**
	 * 加载第三方离线密码
	 * @return - 离线密码
	 */
	private static ObtainOnlineModelResp loadOnlineAccount(int partnerId) {

		// Searches only the in-memory list held by WIFIApplication, which fetchOnlineAccount adds
		// to; doInBackground reads the on-disk copy separately.
		ObtainOnlineListModel model = WIFIApplication.getInstance().onlineListModel;
		ObtainOnlineModelResp obtainOnlineModelResp = model.getObtainOnline(partnerId);

		return  obtainOnlineModelResp;
	}

	/**
	 * 梦享认证检测后上网检测.
	 * @param params  - 传入的参数
	 * @return  - 返回认证结果
	 */
	private CallbackResult lorleZaConnect(SSIDSet params, CallbackResult cr)
	{

		// Set first so that a loop which never runs, because the budget is already spent, reports
		// failure.
		cr.rcd = portalFailureCode;
		// 梦享SDK只在向其服务器注册后才能登录
		if (!SdkManager.getInstance().isInitialized()) {
			try {
				SdkManager.getInstance().register(new JSONObject()
						.put("Context", activity.getApplicationContext())
						.put("PlanType", PlanType.TimePlan)
						.put("AppKey", AppConfig.lorleZaAppKey)
						.put("EventListener", new EventListener() {
							@Override
							public void accessPointAvailableNotification(JSONObject message) {
								// 连接状态以登录结果为准，SDK的通知不另作处理
								logDebug("梦享通知：" + message);
							}
						}));
			} catch (JSONException e) {
				logDebug("梦享注册错误：" + e.getMessage());
			}
		}
		// 登录操作，一直重复到成功或超时
		while ( System.currentTimeMillis() - this.startTimeMillis <= longTimeout ) {

			/**
			 * 梦享认证
			 */
			// 声明连接参数，即登录参数
			JSONObject connectOptions = new JSONObject();
			try
			{
				/**
				 * 公用认证参数
				 */
				if(params.getShareType() == 0) {
					connectOptions.put("ConnectPrivateAp", "true");
					connectOptions.put("Security", params.listAP.get(0).mSecurityType);
				}else {
					connectOptions.put("TimeLimit", 1800);
				}

				// Uid is a double MD5: first of the account, then of that digest joined with
				// accountType.
				String md5 = MD5.crypt(this.loginInfo.account);
				md5 = MD5.crypt(md5+this.loginInfo.accountType);
				connectOptions.put("Uid", md5);
				connectOptions.put("SSID", params.ssidName);
				connectOptions.put("BSSID", params.listAP.get(0).mac);
				logDebug("梦享认证参数"+connectOptions.toString());
			}
			catch (JSONException e) {
				logDebug("梦享认证错误："+e.getMessage());
			}

			ResultCode resultCode = SdkManager.getInstance().login(connectOptions);
			// After a failed pass, cr.errorCode and cr.lorleZaError describe the latest attempt.
			// On success the loop breaks before lorleZaError is assigned.
			LorleZaErrorCode errorCode = new LorleZaErrorCode();
			logDebug("======="+errorCode.errorCode.get(ResultCode.AlreadyLogin));
			if (ResultCode.Success == resultCode)
			{
				cr.rcd = successCode;

				// 注销上一次连接
				logoutPreviousConnection();

				WifiInfo wifiInfo = WifiHelper.getInstance().getCurrentWifiInfo();
				// 保存
				SuccessConnSSID successSsid = new SuccessConnSSID();
				logDebug("梦享认证上网的 ssid = wifiInfo.getBSSID() = " + wifiInfo.getBSSID() );

				// Recorded as connectWiFiKind 2, with the SSID and BSSID of the live connection
				// rather than the requested AP.
				successSsid.bssid = wifiInfo.getBSSID();
				successSsid.connectWiFiKind = 2;
				successSsid.ssid = wifiInfo.getSSID();
				// 持久化上网成功的ssid
				SuccessSsidStore.saveSuccessSsid(successSsid);
				// 登录成功即结束，不再重复登录
				break;
			}
			else
			{
				cr.rcd = -10000;
				cr.errorCode = resultCode;
			}
			cr.lorleZaError = errorCode;
			logDebug("梦享认证结果："+resultCode);
		}
		return cr;
	}


	/**
	 * 删除离线密码
	 * @param type  - 类型0从表中删除，1以mac为参数
	 * @param accountOrMac - 帐号或者mac
	 */
	private static void deleteOnlineRecord(final int type, final String accountOrMac) {

		// Type 0 fills account and any other type fills mac. The post is passed null for both
		// trailing arguments, and its outcome never affects the login result.
		KickOffLineRequest request = new KickOffLineRequest();
		request.operType = type;
		if(request.operType ==0){
			request.account = accountOrMac;
		} else {
			request.mac = accountOrMac;
		}
		String postUrl = "http://api.example:8080/freewifiapi/clientUser/deleteOnline";
		// Sent as the request's plain toString, unlike the TripleDES-encrypted partner calls.
		String postData = request.toString();

		ESWebAccess.post(postUrl, postData, null, null);
	}

	private boolean waitForIpAddress(String ssidName) {
		boolean isObtainIpSuccess = false;
		int count = 0;
		while (true) {
			String ip = WifiHelper.getInstance().getIpAddressString();
			if ( !"0.0.0.0".equals(ip) && ssidName.equals(CommonUtils.trimSsidQuotes(WifiHelper.getInstance().getCurrentWifiInfo().getSSID() ) )  ) {
				isObtainIpSuccess = true;
				logDebug("获取ip成功--" + ip + "--->" + WifiHelper.getInstance().getCurrentWifiInfo().toString());
				break;
			}
			try {
				Thread.sleep( retryIntervalMs );
			} catch( InterruptedException e ) {
				e.printStackTrace();
			}
			if ( this.cancelled ) {
				break;
			}
			// The post-increment compares before adding: the check fails for count 0 through 15
			// and succeeds at 16, after the 17th sleep.
			if ( count++ > maxRetryCount || this.timedOut ) {
				break;
			}
		}

		return isObtainIpSuccess;
	}

	/**
	 * 获取第三方密码
	 * @param loginInfo - login info
	 * @return - error code，1表示需要重新登录
	 */
	private int fetchOnlineAccount(LoginInfo loginInfo) {

		// Tests the field, while the request is built from the parameter. doInBackground always
		// passes the field, so both refer to the same object.
		if ( this.loginInfo == null ) {
			return 1;
		}
		int errorCode = failureCode;
		ObtainOnlinePasswordRequestApp request = new ObtainOnlinePasswordRequestApp();

		request.account = loginInfo.account;
		request.accountType = String.valueOf(loginInfo.accountType);
		request.thirdpartyId = loginInfo.account;
		request.token = loginInfo.token;
		// Asks for accounts without choosing a partner. The returned data is merged into the
		// shared list, which loadOnlineAccount then searches by partnerId.
		request.partner = -1;
		request.specId = "-1";
		String postUrl = "http://api.example:8080/freewifiapi/clientUser/getWiFiAccount";

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("client-version", WIFIApplication.getVersionName());
		headers.put("channel-id", AppConfig.partnerId);
		headers.put("e-type", AppConfig.encryptFlag + "" );
		String key1 = WIFIApplication.getVersionName()+AppConfig.partnerId+AppConfig.secretKey1;
		key1 = CommonUtils.padTo24(key1);
		String postData = null;
		// An encryption error is only printed, and the request is still sent. A decrypt error
		// leaves the raw text for the JSON parse, whose exception is caught and leaves the result
		// null.
		try {
			postData =  TripleDESUtils.encrypt(key1.getBytes(), request.toString(),
					"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String result = HttpUtil.sendHttpRequest(httpPostMethod,postUrl,null,postData, headers, mediumTimeout);
		if ( result == null ) {
			logDebug("get online pwd fail");
			errorCode = failureCode;
		} else {
			try {
				result  = TripleDESUtils.decrypt(key1.getBytes(), result,
						"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			logDebug(result);
			ObtainOnlineModelRespApp baseResultApp = null;
			try {
				baseResultApp = ESGsonUtils.getInstance().fromJson(result, ObtainOnlineModelRespApp.class);
			}catch (Exception e){
				e.printStackTrace();
			}
			if(baseResultApp == null){
				errorCode = failureCode;
			}else {
				boolean isTokenOverdue = 10000001 == baseResultApp.rcd ||
						                 10000002 == baseResultApp.rcd ||
						                 10000003 == baseResultApp.rcd ||
						                 10000004 == baseResultApp.rcd ||
						                 10000005 == baseResultApp.rcd ;
				// 1 tells doInBackground that the login must be renewed; any other nonzero rcd is
				// failureCode.
				if ( isTokenOverdue ) {
					logDebug("token time out" + baseResultApp.toString());
					errorCode = 1;
				} else if ( baseResultApp.rcd != 0 ) {
					errorCode = failureCode;
				} else {
					// Success both updates the in-memory list and saves it for loginInfo.account,
					// which is the list doInBackground's fallback reads.
					WIFIApplication.getInstance().onlineListModel.addObtainOnline( baseResultApp.data);
					CommonUtils.saveOnlineList(activity,  loginInfo.account, WIFIApplication.getInstance().onlineListModel);
					errorCode = successCode;
				}
			}
		}
		return errorCode;
	}


	/**
	 * 注销上一次连接
	 * @return  - 返回注销结果
	 */
	private boolean logoutPreviousConnection() {

		// Returns false without network work when nothing is stored, when the record is not
		// connectWiFiKind 1, or when a way "0" record has no logoffURL. Because && binds tighter
		// than ||, the logoffURL test applies only to way "0".
		SuccessConnSSID successSsid = SuccessSsidStore.loadSuccessSsid();
		if ( successSsid == null ) {
			return false;
		}

		String logoutUrl = successSsid.logoffURL;
		// 下线地址只有3A方式保存和使用，接口认证没有下线地址
		// 梦享下线断开的是当前网络，而梦享登录成功后也调用这里，所以梦享不在此下线
		if ( successSsid.connectWiFiKind != 1 || "0".equals(successSsid.authenticationWay) && ( logoutUrl == null || "".equals(logoutUrl.trim()) ) ) {
			return false;
		}

		boolean isLogoutSuccess = false;
		switch ( successSsid.connectWiFiKind ) {
			case 1: {
				/**
				 * 公共上网方式下线
				 */
				if(successSsid.authenticationWay.equals("0")) {
				String userAgent = "114client";
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", userAgent);

				Map<String, String> params = new HashMap<String, String>();
				params.put("UserName", successSsid.loginName);
				params.put("Password", successSsid.loginPWD);
				params.put("UserIP", successSsid.userIP );
				params.put("wlanuserip", successSsid.userIP );
				String ACIP = successSsid.ACIP;
				// Only null is skipped, so an empty stored ACIP is still posted under both names.
				if ( ACIP != null ) {
					params.put("ACIP", ACIP );
					params.put("wlanacip", ACIP );
				}
				params.put("button", "Logout");
				String httpResponseString = HttpUtil.sendHttpRequest(httpPostMethod, logoutUrl , params, null, headers, oneSecondTimeout);
				logDebug("下线返回数据--" + httpResponseString);
				if ( httpResponseString == null || "".equals(httpResponseString.trim()) ) {
					isLogoutSuccess = false;
				} else {
					// 开始解析
					AuthenticationReply reply = XmlResponseParser.getInstance().parseAuthenticationReply(httpResponseString);
					if ( reply == null || 130 != reply.messageType ) {
						isLogoutSuccess = false;
					} else {
						if ( 150 == reply.responseCode ) {
							SuccessSsidStore.clearSuccessSsid();
							isLogoutSuccess = true;
						} else {
							isLogoutSuccess = false;
						}
					}
				}
				} else {
					// The partner logout is sent asynchronously through HttpUtil.logout. The
					// record is cleared and true returned immediately, without waiting for the
					// reply handled by listener.
					LoginInfo loginInfo = CommonUtils.loadLoginInfo(activity);
					String ip = WifiHelper.getInstance().getIpAddressString();
					OffLineReq req = new OffLineReq();

					req.clientIp = successSsid.userIP;
					req.partner = String.valueOf(successSsid.partnerId);
					req.token = loginInfo.token;
					req.wlanUserIp = successSsid.userIP;
					  HttpUtil.logout(req.toString(),listener, BaseResultApp.class);
					isLogoutSuccess = 	true;
					SuccessSsidStore.clearSuccessSsid();
				}
			}
			break;
			case 2:
			{
				JSONObject connectOptions = new JSONObject();
				try
				{
					connectOptions.put("SSID", successSsid.ssid);
					logDebug("梦享下线认证参数"+connectOptions.toString());
				}
				catch (JSONException e) {
					logDebug("梦享下线认证错误："+e.getMessage());
				}
				ResultCode resultCode = SdkManager.getInstance().logout(connectOptions);
				if (ResultCode.Success == resultCode)
				{
					SuccessSsidStore.clearSuccessSsid();
					isLogoutSuccess = true;
				}else{
					logDebug("梦享下线错误码--"+resultCode);
				}
			}
			break;
			default:
				break;
		}
		return isLogoutSuccess;
	}


	/**
	 * Handles the partner logout reply. rcd 0 shows a toast, token-expiry codes 10000001–10000005
	 * open LoginActivity with a prompt to log in again, and anything else shows the server's msg.
	 * Network errors are ignored.
	 */
	private ESNetworkListener<BaseResultApp> listener = new ESNetworkListener<BaseResultApp>() {

				@Override
				public void onResponse(BaseResultApp baseResultApp){
					if ( baseResultApp.rcd == 0 ) {
						ToastUtils.showToastText(activity, "下线成功");
					}else if(baseResultApp!=null&&(10000001==baseResultApp.rcd||10000002==baseResultApp.rcd||10000003==baseResultApp.rcd||
							10000004==baseResultApp.rcd||10000005==baseResultApp.rcd)){
						Intent intent = new Intent();
						intent.setClass(activity, LoginActivity.class);
						CommonUtils.startActivitySlide(activity, intent);
						ToastUtils.showToastText(activity, "Token失效,请重新登录!");
					} else {
						ToastUtils.showToastText(activity, baseResultApp.msg);
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
				}

			};
}
