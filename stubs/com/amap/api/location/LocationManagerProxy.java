// Stand-in for the AMap location SDK's LocationManagerProxy (the AMap location service is not rebuilt): hands on to Android's own LocationManager, network provider.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class LocationManagerProxy implements LocationListener {
	private final LocationManager manager;
	private AMapLocationListener listener;

	private LocationManagerProxy(Context context) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Ignores provider and always uses Android's network provider, whereas AMap's proxy picks its
	 * source from provider.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		this.listener = listener;
		this.manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				Math.max(minTime, 0), minDistance, this, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		this.manager.removeUpdates(this);
	}

	public void destroy() {
		this.listener = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (this.listener != null)
			this.listener.onLocationChanged(new AMapLocation(location));
	}
}
