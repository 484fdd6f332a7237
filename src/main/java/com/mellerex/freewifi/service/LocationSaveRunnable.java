/*
 * Writes a location's province name, city name and city code into the shared-preferences store
 * under AppConfig.locationInfoKey; WIFIService runs it on a new thread, so the writes stay off the
 * caller's thread.
 */
package com.mellerex.freewifi.service;

import com.mellerex.freewifi.config.AppConfig;
import com.mellerex.freewifi.models.location.LocationModel;
import com.mellerex.freewifi.util.SharedPrefsStore;

final class LocationSaveRunnable implements Runnable {

	final WIFIService service;
	
	private final LocationModel model;

	LocationSaveRunnable(WIFIService service, LocationModel model) {
		this.service = service;
		this.model = model;
	}

	@Override
	public final void run() {
		//存入缓存
		SharedPrefsStore store = new SharedPrefsStore(service.getApplicationContext(), AppConfig.locationInfoKey);
		store.putString("provinceName", this.model.provinceName);
		store.putString("cityName", this.model.cityName);
		store.putString("cityCode", this.model.cityCode);
	}
}
