/*
 * Shows details of the current Wi-Fi connection once, in init: signal strength as a percentage,
 * the IPv4 address and the access point's BSSID, all read from the WifiInfo that WifiHelper
 * returns, with a back control in the title bar.
 */
package com.mellerex.freewifi.activitys.net;

import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import com.mellerex.freewifi.R;
import com.mellerex.freewifi.activitys.baseactivitys.BaseActivity;
import com.mellerex.freewifi.wifimgr.WifiHelper;
import com.mellerex.libs.inject.ContentView;
import com.mellerex.libs.inject.OnClick;
import com.mellerex.libs.inject.ViewInject;

@ContentView(R.layout.activity_network_info)
public class NetWordInfoActivity extends BaseActivity {

	@ViewInject(R.id.title_bar_left)
	private TextView titleBarLeft;
	
	@ViewInject(R.id.tv_strong_weak)
	private TextView tvSignal;
	
	@ViewInject(R.id.tv_ip)
	private TextView tvIP;
	
	@ViewInject(R.id.tv_mac)
	private TextView tvMAC;
	
	private WifiInfo info = null; 
	
	private Drawable backDrawable ;
	
	@Override
	public void init() {
		
		backDrawable = getResources().getDrawable(
				R.drawable.bg_back_click_gray_and_write);
		// setCompoundDrawables draws nothing for a drawable with empty bounds, so the bounds are
		// set here from its minimum size.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(),
				backDrawable.getMinimumHeight());

		titleBarLeft.setCompoundDrawablePadding(12);
		titleBarLeft.setCompoundDrawables(backDrawable, null, null, null);

		titleBarLeft.setText(mActivity.getResources().getString(R.string.str_netword_info));

		info = WifiHelper.getWifiInfo(mActivity);
		
		if (info != null) {
			// calculateSignalLevel maps the RSSI onto levels 0 to 99 here, so the strongest signal
			// shows as 99%.
			tvSignal.setText(WifiManager.calculateSignalLevel(info.getRssi(), 100)+"%");
		}
		
		if (info != null) {
			tvIP.setText(intToIp(info.getIpAddress()));
		}
		
		if(info != null){
			// String.valueOf turns a null BSSID into the text null instead of throwing.
			tvMAC.setText(String.valueOf(info.getBSSID()));
		}

	}
	
	/**
	 * getIpAddress packs the address low byte first, so the lowest byte is printed first:
	 * 0x0101A8C0 gives 192.168.1.1.
	 */
	private String intToIp(int i) {

		return (i & 0xFF ) + "." + ((i >> 8 ) & 0xFF) + "." + ((i >> 16 ) & 0xFF) + "."
				+ ( i >> 24 & 0xFF) ;
	}
	
	@OnClick({ R.id.title_bar_left })
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.title_bar_left:
			onBackPressed();
			break;

		default:
			break;
		}

	}

}
