/*
 * Handles marker taps for MapMarkerManager. It finds the tapped marker's index in the manager's
 * markers list, uses the same index into the SSID list to show an info window with the hotspot
 * name and address, and passes that SSIDSet to the manager's listener.
 */
package com.mellerex.freewifi.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.mellerex.freewifi.R;
import com.mellerex.freewifi.models.ssid.SSIDSet;

import java.util.List;

final class MarkerClickListener implements BaiduMap.OnMarkerClickListener
{
    private final List          ssids;
    private final BaiduMap      map;
    private final Activity      activity;
    final MapMarkerManager owner;

    MarkerClickListener(MapMarkerManager owner, List ssids, Activity activity, BaiduMap map)
    {
        this.owner = owner;
        this.ssids = ssids;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public final boolean onMarkerClick(Marker marker)
    {
        for (int j = 0, size = owner.markers.size(); j < size; j++)
        {
            Marker target = owner.markers.get(j);
            // Markers are compared by identity and null placeholders are skipped; without an SSID
            // list or a listener, no match is acted on.
            if (target == null || marker != owner.markers.get(j) || this.ssids == null || owner.listener == null)
            {
                continue;
            }

            // 获得热点信息显示布局
            View view = LayoutInflater.from(this.activity).inflate(R.layout.view_mark_tip, null);
            TextView title = (TextView) view.findViewById(R.id.tv_wifiname);
            TextView address = (TextView) view.findViewById(R.id.tv_wifiaddress);
            // Appending an empty string turns a null name or address into the text null.
            title.setText(((SSIDSet) this.ssids.get(j)).ssidName + "");
            address.setText(((SSIDSet) this.ssids.get(j)).address + "");
            view.setBackgroundResource(R.drawable.icon_mark_tip);

            // 热点位置
            LatLng ll = marker.getPosition();

            // 热点信息窗口
            owner.infoWindow = new InfoWindow(view, ll, -47);

            // 显示热点信息窗口
            this.map.showInfoWindow(owner.infoWindow);

            // 回调热点信息
            owner.listener.onSsidSelected((SSIDSet) this.ssids.get(j));
            break;
        }
        // true is returned whether or not a marker matched.
        return true;
    }
}
