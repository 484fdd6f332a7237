/*
 * Runs a local security check on the connected Wi-Fi network in init and gives each of three rows
 * (saved password, DNS, ARP) a secure or warning icon. It reads the connection info, DHCP gateway
 * and saved configurations from WifiManager, matches the connected SSID against the saved list,
 * and scans the kernel ARP table for the gateway and BSSID. An SSIDSet passed in the intent can
 * override the ARP verdict, and a GatewayCheckTask is started at the end.
 */
package com.mellerex.freewifi.activitys.net;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.WIFIApplication;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.network.GatewayCheckTask;
import com.mellerex.freewifi.util.CommonUtils;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

@ContentView(R.layout.activity_security_check)
public class SecurityCheckActivity extends BaseActivity {

	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft = null;
	@ViewInject(R.id.title_bar_title)
	private TextView titleTextView = null;
	@ViewInject(R.id.img_pwd_security)
	private ImageView imgPwdSecurity = null;
	@ViewInject(R.id.img_dns)
	private ImageView imgDns = null;
	@ViewInject(R.id.img_arp)
	private ImageView imgArp = null;

	private SSIDSet ssid = null;

	@Override
	public void init() {

		// 设置左上角的回退图标
		Drawable backDrawable = getResources().getDrawable(R.drawable.bg_back_click_gray_and_write);
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());

		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);

		titleBarLeft.setText(R.string.str_security_title);

		// The SSIDSet extra is optional; without it ssid stays null and the ARP row depends only
		// on the table scan.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("securityintent") != null) {
			ssid = (SSIDSet) getIntent().getExtras().getSerializable("securityintent");
		}

		WifiManager wifiManager = (WifiManager) WIFIApplication.instance.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

		String connectedSsid = CommonUtils.getWifiSsid(wifiInfo);

		WifiConfiguration config = null;
		if (list != null && list.size() > 0) {
			int len = list.size();

			for (int i = 0; i < len; ++i) {

				String configuredSsid = CommonUtils.trimSsidQuotes(list.get(i).SSID);
				String wifiSSID;
				// After trimSsidQuotes, one surrounding pair of double quotes is still removed if
				// both ends have one, so a saved "Home" with quotes compares equal to Home.
				if(configuredSsid.startsWith("\"") && configuredSsid.endsWith("\"")){
					wifiSSID = configuredSsid.substring(1,configuredSsid.length()-1);
				}else{
					wifiSSID = configuredSsid;
				}

				// The first saved configuration whose SSID matches wins; if none matches, config
				// stays null and the password row gets the warning icon.
				if (connectedSsid.equals(wifiSSID)) {
					config = list.get(i);
					break;
				}
			}
		}

		imgPwdSecurity.setVisibility(View.VISIBLE);

		// Only a preSharedKey of exactly "*" counts as remembered; null or any other value falls
		// to the warning branch.
		if (config != null && "*".equals(config.preSharedKey)) { // 已记住密码
			imgPwdSecurity.setBackgroundResource(R.drawable.icon_security_true);
		} else { // 未记住密码
			imgPwdSecurity.setBackgroundResource(R.drawable.icon_warn_logo);
		}

		String bssid = wifiInfo.getBSSID();
		String gateway = CommonUtils.ipToString(dhcp.gateway);

		imgDns.setVisibility(View.VISIBLE);
		// The DNS row is given the secure icon unconditionally.
		imgDns.setBackgroundResource(R.drawable.icon_security_true);

		boolean arpResult = checkArpTable(bssid, gateway);

		imgArp.setVisibility(View.VISIBLE);
		// An APType of 0 shows the secure icon whatever the scan found; otherwise false, meaning
		// some line held both gateway and BSSID, also shows it, and only true shows the warning.
		if (ssid != null && ssid.APType == 0) {
			imgArp.setBackgroundResource(R.drawable.icon_security_true);
		} else if(!arpResult) {
			imgArp.setBackgroundResource(R.drawable.icon_security_true);
		} else {
			imgArp.setBackgroundResource(R.drawable.icon_warn_logo);
		}

		GatewayCheckTask task = new GatewayCheckTask();
		task.execute();

	}

	// ARP 表中同时出现网关 IP 和 BSSID 时返回 false，否则返回 true
	private static boolean checkArpTable(String bssid, String gatewayip) {
		try {
			String cmdstr = "cat /proc/net/arp";
			BufferedReader bufferedReader;
			Process process = Runtime.getRuntime().exec(cmdstr);
			// The command's exit is awaited before its output is read; each line of /proc/net/arp,
			// header included, is then searched for both strings.
			process.waitFor();
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String result;

			while ((result = bufferedReader.readLine()) != null) {
				if ( (-1 != result.indexOf(gatewayip)) && (-1 != result.indexOf(bssid))) {
					return false;
				}
			}
		} catch (IOException e) {
			// An I/O failure or interruption falls through to return true, the same result as
			// finding no matching line.
			e.printStackTrace();
		
		} catch (InterruptedException e) {

			e.printStackTrace();
			
		}
		return true;
	}

	@OnClick({R.id.title_bar_left })
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.title_bar_left://返回
			onBackPressed();
			break;

		default:
			break;
		}

	}

}
