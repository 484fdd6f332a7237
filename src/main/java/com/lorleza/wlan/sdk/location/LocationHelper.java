/*
 * Keeps a lazily created singleton that registers network-provider location updates.
 * LocationUpdateListener copies each fix into the static longitude and latitude fields.
 * getLocation returns "longitude,latitude" from the last known fix, falling back to the stored
 * fields. If neither gives a position, it requests updates again and returns an empty string.
 */
package com.lorleza.wlan.sdk.location;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.lorleza.wlan.sdk.connection.SdkManager;

import java.util.List;

public class LocationHelper {
    /**
     * These three fields are package-private so that LocationUpdateListener can re-request updates
     * with the same manager, provider and listener.
     */
    static LocationListener listener;
    static LocationManager manager = null;
    static String provider = null;
    /**
     * A value of 0.0 counts as unset in getLocation.
     */
    private static double longitude = 0.0D;
    private static double latitude = 0.0D;
    private static LocationHelper instance = null;

    /**
     * Only the "network" provider is used. If it is not enabled, provider stays null and no
     * updates are requested. Otherwise updates come at most every 1000 ms or 1 m. Errors are
     * swallowed, which can leave manager null.
     */
    public LocationHelper() {
        try {
            SdkManager.getInstance();
            manager = (LocationManager) SdkManager.getContext().getSystemService("location");
            listener = new LocationUpdateListener();
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            List providers = manager.getProviders(true);
            if (providers.contains("network")) provider = "network";
            else provider = null;
            if (provider != null) manager.requestLocationUpdates(provider, 1000L, 1.0F, listener);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The second null check under the class lock means two first callers racing here construct
     * only one instance.
     */
    public static LocationHelper getInstance() {
        if (instance == null)
            synchronized (LocationHelper.class) {
                if (instance == null) instance = new LocationHelper();
            }
        return instance;
    }

    public static void setLongitude(double value) {
        longitude = value;
    }

    /**
     * Uses the manager set by the constructor, so getInstance must have run first; otherwise the
     * call throws and an empty string is returned. If a stored coordinate is exactly 0.0, the
     * stored pair is treated as unset. Example: a last known fix at longitude 12.5 and latitude
     * 48.25 gives "12.5,48.25".
     */
    public static String getLocation() {
        try {
            String networkProvider = null;
            List providers = manager.getProviders(true);
            if (providers.contains("network")) networkProvider = "network";
            else networkProvider = null;
            if (networkProvider != null) {
                Location lastLocation = manager.getLastKnownLocation(networkProvider);
                if (lastLocation != null)
                    return new StringBuilder(String.valueOf(lastLocation.getLongitude())).append(",").append(lastLocation.getLatitude()).toString();
                if ((longitude != 0.0D) && (latitude != 0.0D))
                    return new StringBuilder(String.valueOf(longitude)).append(",").append(latitude).toString();
                // Re-requests updates with a minimum distance of 0 and falls through to return an
                // empty string, so a later call can use the new fix.
                manager.requestLocationUpdates(networkProvider, 1000L, 0.0F, listener);
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    public static void setLatitude(double value) {
        latitude = value;
    }
}
