package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a map renderer, not rebuilt here): draws nothing, and keeps the type, status, overlays, own location, info window and marker
 * click listener it is given.
 */
public final class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	int mapType = MAP_TYPE_NORMAL;
	MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12);
	final List<Overlay> overlays = new ArrayList<Overlay>();
	MyLocationData myLocationData;
	boolean myLocationEnabled;
	InfoWindow infoWindow;
	OnMarkerClickListener markerClickListener;

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.applyTo(mapStatus);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** The overlays on the map, oldest first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** A tap on a marker, as the renderer hands it on: to the click listener, if one is set. */
	public boolean tapMarker(Marker marker) {
		// Baidu's BaiduMap has no such method; there the click listener is called by touches on
		// the drawn map.
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}
}
