/*
 * Receives the updates LocationHelper requests, ignores null fixes and copies each fix's longitude
 * and latitude into LocationHelper. On status changes it re-registers on the chosen provider every
 * 1000 ms with a 500 m minimum distance.
 */
package com.lorleza.wlan.sdk.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener
	implements LocationListener
{
	@Override
	public final void onLocationChanged(Location location)
	{
		if (location == null)
			return;
		else
			try
			{
				LocationHelper.setLongitude(location.getLongitude());
				LocationHelper.setLatitude(location.getLatitude());
				return;
			}
			catch (Throwable ignored)
			{
			}
	}

	@Override
	public final void onProviderDisabled(String providerName)
	{
	}

	@Override
	public final void onProviderEnabled(String providerName)
	{
	}

	@Override
	public final void onStatusChanged(String providerName, int status, Bundle extras)
	{
		try
		{
			if (LocationHelper.provider != null)
				LocationHelper.manager.requestLocationUpdates(LocationHelper.provider, 1000L, 500.0F, LocationHelper.listener);
			return;
		}
		catch (Throwable ignored)
		{
		}
	}
}
