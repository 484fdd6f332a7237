/*
 * Wraps WifiManager and ConnectivityManager calls for the app and turns Wi-Fi scans into grouped,
 * sorted SSIDSet lists. classifyScanResults reads the latest scan and the saved configurations. It
 * gives each visible SSID a category from its cipher and from whether the SSID appears in either
 * of two server-supplied lists or has a saved password entry. It then sorts the open and closed
 * lists with sortSets and wraps them in NewSSIDSet groups. buildSsidSets groups server APs into
 * sets and copies scanned signal levels onto APs with a matching BSSID. Instance methods share one
 * lazily created object whose wifiManager field is refreshed by getWifiManager, while the static
 * helpers take services from the Context they are given.
 */
package com.mellerex.freewifi.wifimgr;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.models.ssid.NewSSIDSet;
import com.mellerex.freewifi.models.ssid.SSIDModelApp;
import com.mellerex.freewifi.models.ssid.SSIDSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class WifiHelper {
	/**
	 * Set once by getInstance and returned by every later call.
	 */
	private static WifiHelper instance = null;

	/**
	 * Fills wifiManager so setWifiEnabled can call getClass on the field before any other method
	 * has run.
	 */
	private WifiHelper() {
		getWifiManager();
	}

	/**
	 * Overwritten on every getWifiManager and getCurrentWifiInfo call rather than cached once.
	 */
	private WifiManager wifiManager = null;

	public static WifiHelper getInstance() {
		// The null check is repeated inside the lock so two threads that both pass the first check
		// do not each construct an instance.
		if (null == instance) {
			synchronized (WifiHelper.class) {
				if (null == instance) {
					instance = new WifiHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Fetches the service from the application object on each call and stores it in the field
	 * before returning it.
	 */
	public WifiManager getWifiManager() {
		wifiManager = (WifiManager) WIFIApplication.getInstance().getSystemService(
				Context.WIFI_SERVICE);
		return wifiManager;
	}

	public WifiInfo getCurrentWifiInfo() {
		wifiManager = (WifiManager) WIFIApplication.getInstance().getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo currentWifi = wifiManager.getConnectionInfo();
		return currentWifi;
	}

	/**
	 * 先通过反射关闭热点，再设置Wifi开关
	 */
	public boolean setWifiEnabled(boolean enabled) {
		// Looks up setWifiApEnabled by reflection and calls it with a null configuration and
		// false. Any reflection failure is only printed, so the Wi-Fi switch below still runs.
		try {
			Method method;
			method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
					boolean.class);

			method.invoke(getWifiManager(), null, false);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return getWifiManager().setWifiEnabled(enabled);
	}

	/** 发起一次 WiFi 扫描，结果随系统的扫描完成广播到达 */
	public static boolean startScan() {
		return getInstance().getWifiManager().startScan();
	}

	public boolean isWifiEnabled() {
		return getWifiManager().isWifiEnabled();
	}

	/**
	 * Disables the given saved network, then drops whatever connection is current.
	 */
	private void disableAndDisconnect(int netID) {
		getWifiManager().disableNetwork(netID);
		getWifiManager().disconnect();
	}

	/** 构造各个ssidSet，并用扫描结果更新各AP的信号强度 */
	public final List<SSIDSet> buildSsidSets(List<SSIDModelApp> aps) {
		// Null or empty input gives null, not an empty list.
		if (null == aps || aps.size() <= 0)
			return null;
		List<SSIDSet> ssidSetList = new ArrayList<SSIDSet>();
		int count = aps.size();
		// Each AP joins the first existing set whose addSameAP accepts it. Otherwise a new set
		// copies the AP's name, location, partner and distance fields and starts its listAP with
		// that AP.
		for (int i = 0; i < count; i++) {
			SSIDModelApp ap = aps.get(i);
			boolean res = false;
			int setCount = ssidSetList.size();
			for (int j = 0; j < setCount; j++) {
				SSIDSet set = ssidSetList.get(j);
				res = set.addSameAP(ap);
				if (res) {
					break;
				}
			}
			if (!res) {
				SSIDSet ssidSet = new SSIDSet();
				ssidSet.ssidName = ap.ssidName;
				ssidSet.specId = ap.specId;
				ssidSet.latitude = ap.latitude;
				ssidSet.longitude = ap.longitude;
				ssidSet.address = ap.address;
				ssidSet.partnerId = ap.partnerId;
				ssidSet.partnerName = ap.partnerName;
				ssidSet.mac = ap.mac;
				ssidSet.distance = ap.distance;
				ssidSet.listAP = new ArrayList<SSIDModelApp>();
				ssidSet.listAP.add(ap);
				ssidSetList.add(ssidSet);
			}
		}
		// When there are no scan results, the sets are returned with no level updates.
		List<ScanResult> lstResult = getWifiManager().getScanResults();
		if (null != lstResult && lstResult.size() > 0) {
			count = ssidSetList.size();
			for (int i = 0; i < count; i++) {
				SSIDSet ssidSet = ssidSetList.get(i);
				int resultSize = lstResult.size();
				for (int j = 0; j < resultSize; j++) {
					ScanResult result = lstResult.get(j);
					// Only the first scan result whose trimmed SSID is contained in the set's
					// ssidName is used for each set. Its level goes to the AP whose mac equals the
					// result's BSSID, if there is one.
					String ssid = CommonUtils.trimSsidQuotes(result.SSID);
					// 找到同名的ssidSet后，按BSSID更新对应AP的信号强度
					if (ssidSet.ssidName.contains(ssid)) {
						int apSize = ssidSet.listAP.size();
						for (int k = 0; k < apSize; k++) {
							SSIDModelApp ap = ssidSet.listAP.get(k);
							if (ap.mac.equals(result.BSSID)) {
								ssidSet.listAP.get(k).level = result.level;
								break;
							}
						}
						break;
					}
				}
			}
		}
		return ssidSetList;
	}

	/**
	 * Looks the SSID up among saved networks through WifiConnector.findConfiguredNetwork. When
	 * found, disables it and disconnects; otherwise does nothing.
	 */
	public final void removeConfiguredNetwork(Context context, String ssid) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wifiConfiguration = WifiConnector.findConfiguredNetwork(wifiManager, ssid);
		if (null != wifiConfiguration) {
			int netID = wifiConfiguration.networkId;
			disableAndDisconnect(netID);
		}
	}

	private void sortSets(List<SSIDSet> sets) {
		if (sets != null) {
			// Sets with partnerId 0 come ahead of any other id. Sets with -1000 come after
			// non-negative ids, and all remaining pairs are sorted by signalLevel, strongest
			// first. Example: levels 3 and 1 give Integer.compare(1, 3) = -1, so the level-3 set
			// is placed first.
			Collections.sort(sets, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {
					SSIDSet set1 = (SSIDSet) lhs;
					SSIDSet set2 = (SSIDSet) rhs;
					if (set1.partnerId == 0 && set2.partnerId != 0) {
						return -1;
					} else if (set2.partnerId == 0 && set1.partnerId != 0) {
						return 1;
					} else if (-1000 == set1.partnerId && set2.partnerId >= 0) {
						return 1;
					} else if (-1000 == set2.partnerId && set1.partnerId >= 0) {
						return -1;
					} else {
						return Integer.compare(set2.signalLevel, set1.signalLevel);
					}
				}
			});
		}
	}

	private static SSIDSet findSetBySsidSetName(String ssidSetName,
			List<SSIDSet> list) {
		// list must be non-null or size() throws NullPointerException. Returns the first set whose
		// ssidSetName matches the name through CommonUtils.isValueInList, else null.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (CommonUtils.isValueInList(list.get(i).ssidSetName, ssidSetName)) {
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match on ssidName; sets with a null name are skipped.
	 */
	private static SSIDSet findSetBySsidName(List<SSIDSet> sets, String ssidName) {
		int count = sets.size();
		for (int i = 0; i < count; i++) {
			SSIDSet set = sets.get(i);
			if (null != set.ssidName) {
				if (set.ssidName.equals(ssidName)) {
					return set;
				}
			}
		}
		return null;
	}

	private static WifiConfiguration findConfiguration(String ssid,
			List<WifiConfiguration> configuredNetworks) {
		// A null or empty list of saved networks yields null before any comparison.
		if (null == configuredNetworks || configuredNetworks.size() <= 0) {
			return null;
		}
		int count = configuredNetworks.size();
		for (int i = 0; i < count; i++) {
			String config = configuredNetworks.get(i).SSID;
			config = CommonUtils.trimSsidQuotes(config);
			if (config.startsWith("\"") && config.endsWith("\"")) {// 去掉ssid外层的双引号
				config = config.substring(1, config.length() - 1);
			}
			// Exact comparison on the bare name; the first matching saved configuration wins.
			if (ssid.equals(config)) {
				return configuredNetworks.get(i);
			}
		}
		return null;
	}

	/**
	 * getCurrentWifiInfo refreshes the wifiManager field, then the current network id is disabled
	 * and the connection dropped.
	 */
	public final void disconnectCurrent() {
		WifiInfo currentWifiInfo = getCurrentWifiInfo();
		if (currentWifiInfo != null) {
			int netID = currentWifiInfo.getNetworkId();
			disableAndDisconnect(netID);
		}
	}

	/**
	 * 是否连接到Wifi.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// True only when an active network exists, is connected and is of Wi-Fi type; a connected
		// mobile network gives false.
		if (networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 根据 RSSI 计算信号强度等级
	 */
	public static int toSignalLevel(int rssi) {
		// AppConfig.signalLevelCount is the number of buckets. With 5 buckets the result lies in 0 to
		// 4.
		return WifiManager.calculateSignalLevel(rssi, AppConfig.signalLevelCount);
	}

	/**
	 * Returns the current connection's BSSID, or null when WifiManager gives no connection info.
	 */
	public static String getBssid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (null != info) {
			return info.getBSSID();
		} else {
			return null;
		}
	}

	public static WifiInfo getWifiInfo(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info;
	}

	/**
	 * Walks every group's ssidSets in order and returns the first set whose ssidSetName matches
	 * through CommonUtils.isValueInList; null when none does.
	 */
	public static SSIDSet findSetByName(String ssid, List<NewSSIDSet> groups) {
		int count = groups.size();
		for (int i = 0; i < count; i++) {
			int cnt = groups.get(i).ssidSets.size();
			for (int j = 0; j < cnt; j++) {
				if (CommonUtils.isValueInList(groups.get(i).ssidSets.get(j).ssidSetName, ssid)) {
					return groups.get(i).ssidSets.get(j);
				}
			}
		}
		return null;
	}

	/**
	 * 分类ssid
	 * 
	 * @param serverSsidSets
	 *            服务器返回的ap
	 * @param serverPartnerApSsidSets
	 *            服务器返回的合作商ap
	 * @return 分类之后的ap
	 */
	public final List<NewSSIDSet> classifyScanResults(
			List<SSIDSet> serverSsidSets, // 免费无限
			List<SSIDSet> serverPartnerApSsidSets // 合作商开门
	) {
		List<NewSSIDSet> data = new ArrayList<NewSSIDSet>();

		List<ScanResult> scanResults = getWifiManager().getScanResults();
		// 在内存中构建两个列表
		List<SSIDSet> openSsidSets = new ArrayList<SSIDSet>();
		List<SSIDSet> closeSsidSets = new ArrayList<SSIDSet>();
		// Saved configurations are read once here and reused for every encrypted scan result.
		List<WifiConfiguration> configuredNetworks = getWifiManager().getConfiguredNetworks();

		if (null != scanResults) {
			int count = scanResults.size();
			for (int i = 0; i < count; i++) {
				ScanResult scanResult = scanResults.get(i);
				// Skips null entries and those with a level at or below -200.
				if (null == scanResult || scanResult.level <= -200) {
					continue;
				}
				String ssid = scanResult.SSID;
				String mac = scanResult.BSSID;
				ssid = CommonUtils.trimSsidQuotes(ssid);
				if (null == ssid || "".equals(ssid.trim())) {// SSID为空,过滤
					continue;
				}

				WifiCipherType wifiCipherType;
				String capabilities = scanResult.capabilities;
				// Blank capabilities count as open. WPA is tested before WEP, so a string naming
				// both becomes WIFICIPHER_WPA. Anything matching neither also counts as open.
				if (CommonUtils.isBlank(capabilities)) {
					wifiCipherType = WifiCipherType.WIFICIPHER_NOPASS;
				} else if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
					wifiCipherType = WifiCipherType.WIFICIPHER_WPA;
				} else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
					wifiCipherType = WifiCipherType.WIFICIPHER_WEP;
				} else {
					wifiCipherType = WifiCipherType.WIFICIPHER_NOPASS;
				}

				SSIDModelApp ap = new SSIDModelApp();
				ap.ssidName = ssid;
				ap.mac = mac;
				ap.wifiCipherType = wifiCipherType;

				// APType values: 0 means open and listed in serverSsidSets; 2 means listed by
				// ssidName in serverPartnerApSsidSets; 1 means encrypted with a saved password.
				// These three go to openSsidSets. -2 (open but in neither server list) and -1
				// (other encrypted) go to closeSsidSets.
				if (WifiCipherType.WIFICIPHER_NOPASS == wifiCipherType) { // 如果是开放AP，先在服务器下发的免费无限列表中查找
					SSIDSet localSsidSet = findSetBySsidSetName(ssid, serverSsidSets);
					if (null != localSsidSet) { // 找到了就放到开放AP列表中
						boolean created = false; // 该ssid的set是否为新建
						// Several BSSIDs with one SSID collapse into one set. The set is looked up
						// before one is created, each scan result adds its level through
						// addSignalLevel and its AP through addAP, and the list gains the set only
						// when it was just created.
						SSIDSet freeOpenSsidSet = findSetBySsidSetName(ssid, openSsidSets);
						if (null == freeOpenSsidSet) { // 如果set不存在，那我们就重新建一个
							freeOpenSsidSet = new SSIDSet(); // 免费无限
							created = true;
							freeOpenSsidSet.ssidName = ssid;
						}
						freeOpenSsidSet.addSignalLevel(scanResult.level);
						freeOpenSsidSet.APType = 0;
						// Server values are written onto the set on every matching scan result, so
						// the set carries the fields of serverSsidSets.
						freeOpenSsidSet.ssidSetName = localSsidSet.ssidSetName;
						freeOpenSsidSet.partnerId = localSsidSet.partnerId;
						freeOpenSsidSet.authenticationWay = localSsidSet.authenticationWay;
						ap.authenticationWay = localSsidSet.authenticationWay;
						ap.loginType = localSsidSet.loginType;
						ap.partnerId = localSsidSet.partnerId;

						freeOpenSsidSet.addAP(ap);
						if (created) {
							openSsidSets.add(freeOpenSsidSet);
						}
					} else { // 否则在服务器的合作商组网所下发的AP列表中查找
						SSIDSet serverSsidSet = findSetBySsidName(serverPartnerApSsidSets, ssid);
						if (null != serverSsidSet) { // 如果在合作商组网列表中找到了，也放在开放AP中
							boolean created = false;// 该ssid的set是否为新建
							SSIDSet partnerIdOpenSsidSet = findSetBySsidSetName(ssid, openSsidSets);
							if (null == partnerIdOpenSsidSet) {
								created = true;
								partnerIdOpenSsidSet = new SSIDSet();
								partnerIdOpenSsidSet.ssidName = ssid;
								partnerIdOpenSsidSet.ssidSetName = ssid;
							}
							partnerIdOpenSsidSet.addSignalLevel(scanResult.level);
							// -1000 marks sets with no server partner id, which sortSets places
							// after sets with a non-negative partnerId.
							partnerIdOpenSsidSet.partnerId = -1000;
							partnerIdOpenSsidSet.APType = 2;
							// The AP list is replaced by the server's listAP on each match, so the
							// scanned ap object is not kept for partner sets.
							partnerIdOpenSsidSet.clearListAP();
							partnerIdOpenSsidSet.addAP(serverSsidSet.listAP);
							if (created) {
								openSsidSets.add(partnerIdOpenSsidSet);
							}
						} else {
							// 如果合作商组网列表中也未找到，那么就将这个开放AP放入加密AP相关的列表中
							boolean created = false;
							SSIDSet closeSsidSet = findSetBySsidSetName(ssid, closeSsidSets);
							if (null == closeSsidSet) {
								created = true;
								closeSsidSet = new SSIDSet();
								closeSsidSet.ssidName = ssid;
								closeSsidSet.ssidSetName = ssid;
							}
							closeSsidSet.addSignalLevel(scanResult.level);
							closeSsidSet.partnerId = -1000;
							closeSsidSet.APType = -2;
							closeSsidSet.addAP(ap);
							if (created) {
								closeSsidSets.add(closeSsidSet);
							}
						}
					}
				} else { // 如果是加密AP，我们首先看合作商组网所下发的AP里面是否有
					SSIDSet serverSsidSet = findSetBySsidName(serverPartnerApSsidSets, ssid);
					if (null != serverSsidSet) {
						boolean created = false;
						SSIDSet freewifiCloseSsidSet = findSetBySsidSetName(ssid, openSsidSets);
						if (null == freewifiCloseSsidSet) {
							created = true;
							freewifiCloseSsidSet = new SSIDSet(); // 合作商组网
							freewifiCloseSsidSet.ssidName = ssid;
							freewifiCloseSsidSet.ssidSetName = ssid;
						}
						freewifiCloseSsidSet.addSignalLevel(scanResult.level);
						freewifiCloseSsidSet.APType = 2;
						freewifiCloseSsidSet.partnerId = -1000;
						freewifiCloseSsidSet.clearListAP();
						freewifiCloseSsidSet.addAP(serverSsidSet.listAP);
						if (created) {
							openSsidSets.add(freewifiCloseSsidSet);
						}
					} else {
						// 如果合作商组网中未找到加密AP，我们就到本地配置中查找
						WifiConfiguration wifiConfiguration = findConfiguration(ssid,
								configuredNetworks);
						// A saved configuration counts only when its preSharedKey equals "*".
						// Anything else, including a missing configuration, sends the AP to the
						// closed list.
						if (null != wifiConfiguration
								&& "*".equals(wifiConfiguration.preSharedKey)) { // 本地已保存密码的网络
							boolean created = false;
							SSIDSet knowSsidSet = findSetBySsidSetName(ssid, openSsidSets);
							if (null == knowSsidSet) {
								created = true;
								knowSsidSet = new SSIDSet();
								knowSsidSet.ssidName = ssid;
								knowSsidSet.ssidSetName = ssid;
							}
							knowSsidSet.addSignalLevel(scanResult.level);
							knowSsidSet.APType = 1;
							knowSsidSet.partnerId = -1000;
							knowSsidSet.addAP(ap);
							if (created) {
								openSsidSets.add(knowSsidSet);
							}
						} else { // 其他加密AP
							boolean created = false;
							SSIDSet manualAddSsidSet = findSetBySsidSetName(ssid, closeSsidSets);
							if (null == manualAddSsidSet) {
								created = true;
								manualAddSsidSet = new SSIDSet();
								manualAddSsidSet.ssidName = ssid;
								manualAddSsidSet.ssidSetName = ssid;
							}
							manualAddSsidSet.addSignalLevel(scanResult.level);
							manualAddSsidSet.APType = -1;
							manualAddSsidSet.partnerId = -1000;
							manualAddSsidSet.addAP(ap);
							if (created) {
								closeSsidSets.add(manualAddSsidSet);
							}
						}
					}
				}
			}
		}

		// Both lists use the same comparator before being wrapped.
		sortSets(openSsidSets);
		sortSets(closeSsidSets);

		// The type 0 group is added on every call, even when it holds no sets.
		NewSSIDSet free = new NewSSIDSet();
		free.type = 0;
		free.ssidSets.addAll(openSsidSets);
		data.add(free);

		// 没有扫描结果时只返回开放AP一组
		if (null != scanResults) {
			NewSSIDSet close = new NewSSIDSet();
			close.type = 1;
			close.ssidSets.addAll(closeSsidSets);
			data.add(close);
		}

		return data;
	}

	public final String getIpAddressString() {
		WifiManager wifiManager = getWifiManager();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// Unpacks the address lowest byte first. Example: 0x0101A8C0 gives C0=192, A8=168, 01=1,
		// 01=1, so the result is 192.168.1.1.
		String ip = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);
		return ip;
	}

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order. IPv6
			// addresses are passed over, and null comes back on a SocketException or when no
			// address qualifies.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						String ip = inetAddress.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ip)) {
							return ip;
						}
					}
				}
			}
		} catch (SocketException ex) {
			return null;
		}
		return null;
	}
}
