/*
 * Draws the user's position and Wi-Fi hotspot markers on a BaiduMap. showLocation clears the map
 * and centres it on a location. addMarkers then adds one marker per SSIDSet and installs a
 * MarkerClickListener, which matches a tapped marker back to its SSIDSet by list index and reports
 * it to the listener given to setListener. The markers list, listener and infoWindow are
 * package-private because that click listener reads and writes them.
 */
package com.mellerex.freewifi.util;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.mellerex.freewifi.models.location.LocationModel;
import com.mellerex.freewifi.models.ssid.SSIDSet;
import com.mellerex.libs.cache.ESCacheUtils;

import java.util.ArrayList;
import java.util.List;

public final class MapMarkerManager
{
    /**
     * Kept index-aligned with the SSID list passed to addMarkers, with null where a marker could
     * not be built; MarkerClickListener relies on this alignment.
     */
    List<Marker> markers        = new ArrayList<Marker>();

    /**
     * Stays null until setListener is called; while it is null, tapping a marker shows no info
     * window.
     */
    SsidSelectListener listener     = null;
    InfoWindow         infoWindow;
    
    public static Boolean showLocation(Context context, BaiduMap map, LocationModel location,
            boolean isOnlyLocation)
    {
        // clear removes all overlays from the map, so markers must be added again after this call.
        map.clear();
        
        MyLocationData locationData = new MyLocationData.Builder().accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        map.setMyLocationData(locationData);

        //设置地圖更新的參數
        LatLng locationPoint = new LatLng(location.getLatitude(), location.getLongitude());
        
        MapStatusUpdate mapStatusUpdate = null;
        if (isOnlyLocation) 
        {
            mapStatusUpdate = MapStatusUpdateFactory.newLatLng(locationPoint);
            
            // Only when isOnlyLocation is true is the point stored under the key distance_50
            // through ESCacheUtils; both branches centre the map on the same point.
            ESCacheUtils.getInstance().putSharePreference(context, 
                    "distance_50", locationPoint);
            isOnlyLocation = false;
        }
        else
        {
            mapStatusUpdate = MapStatusUpdateFactory.newLatLng(locationPoint);
        }
        map.setMapStatus(mapStatusUpdate);
        map.setMyLocationEnabled(false);
        
        // Both branches leave isOnlyLocation false, so the returned value is always false.
        return isOnlyLocation;
    }

    /** 获取可用热点集合 */
    public final List<Marker> getMarkers()
    {
        return markers;
    }

    public final void addMarkers(BaiduMap map, Activity act, List<SSIDSet> ssids,
            List<BitmapDescriptor> bitmaps)
    {
        markers.clear();
        for (int i = 0, count = ssids.size(); i < count; i++)
        {
            try
            {
                // A non-numeric latitude or longitude throws here, and the catch below skips that
                // SSID without stopping the loop, keeping its place in the list with null.
                LatLng mapLoc = new LatLng(Double.valueOf(ssids.get(i).latitude),
                        Double.valueOf(ssids.get(i).longitude));

                MarkerOptions markerOptions = null;

                // partnerId 0 uses the first descriptor and every other value uses the second, so
                // bitmaps needs at least two entries unless all SSIDs have partnerId 0. A missing
                // entry throws and is caught like a bad coordinate.
                if (ssids.get(i).partnerId == 0)
                {
                    markerOptions = new MarkerOptions().position(mapLoc)
                            .icon(bitmaps.get(0)).zIndex(17).period(10);
                }
                else if (ssids.get(i).partnerId == 2)
                {
                    markerOptions = new MarkerOptions().position(mapLoc)
                            .icon(bitmaps.get(1)).zIndex(17).period(10);
                }
                else
                {
                    markerOptions = new MarkerOptions().position(mapLoc)
                            .icon(bitmaps.get(1)).zIndex(17).period(10);
                }

                if (markerOptions != null)
                {
                    Marker marker = (Marker) map.addOverlay(markerOptions);
                    markers.add(marker);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                markers.add(null);
            }
        }

        // The listener keeps a reference to ssids, so later changes to that list shift which
        // SSIDSet a marker index reports.
        map.setOnMarkerClickListener(new MarkerClickListener(this, ssids, act, map));
    }

    /** 
     * 初始化热点数据回调
     */
    public final void setListener(SsidSelectListener listener)
    {
        this.listener = listener;
    }
}
