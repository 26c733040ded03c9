/*
 * Wraps the AMap location client in one process-wide instance that gives a single pending callback
 * either a cached fix or a fresh one. requestLocation returns the last fix if it is under 15
 * minutes old; otherwise it starts network-only updates and arms a 5-second timeout.
 * onLocationChanged stores the fix and its time, delivers it once to the pending callback, clears
 * the callback and stops updates. The timeout instead delivers null. stopLocation destroys the
 * manager, so the next request builds a new one.
 */
package com.zentero.framework.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zentero.framework.LogUtil;

public class LocationHelper implements AMapLocationListener {
	/**
	 * 15 * 60 * 1000 = 900000 ms; a fix older than this makes requestLocation ask for a new one.
	 */
	private static final long CACHE_VALID_MS = 15 * 60 * 1000;
	private static final int TIMEOUT_MS = 5000;
	private static final String TAG = "LocationUtil";

	private LocationManagerProxy locationManager = null;
	private Handler handler = new Handler();
	private Context context;

	private LocationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Stays 0 until the first fix, and requestLocation treats 0 as having no cache.
	 */
	private long lastFixTime;

	AMapLocation lastLocation;
	static LocationHelper instance;

	/**
	 * Lazy and unsynchronized; it keeps a wrapper around the first caller's application context
	 * rather than the context passed in.
	 */
	public static LocationHelper getInstance(Context context) {
		if (instance == null) {
			Context wrapper = new ContextWrapper(context.getApplicationContext()) {
			};
			instance = new LocationHelper(wrapper);
		}
		return instance;
	}

	public AMapLocation getLocation() {
		return lastLocation;
	}

	LocationCallback callback;

	public void requestLocation(LocationCallback callback) {
		// Only one callback is held, so a second request made before a fix replaces the first
		// callback, which is then never called.
		this.callback = callback;
		long now = System.currentTimeMillis();
		// Example: a fix 10 minutes old (600000 < 900000) is delivered at once with no new
		// request; at 16 minutes, updates restart.
		if (lastLocation != null 
			&& lastFixTime != 0 
			&& ((now - lastFixTime) < CACHE_VALID_MS)) {
			if (this.callback != null)
				this.callback.onLocated(lastLocation, instance);
		} else {
			// The manager is created on first need and again after each stopLocation, which sets
			// it to null.
			if (locationManager == null) {
				locationManager = LocationManagerProxy.getInstance(context);
				locationManager.setGpsEnable(false);
			}
			locationManager.requestLocationData(				
					"lbs", -1L, 150.0F, this);
			// After 5 s, if a callback is still pending and the last fix is more than 5 s old, it
			// gets null and updates stop. A fix clears the callback, so a late timeout then does
			// nothing. A new request replaces the previous request's timeout.
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				public void run() {
					if ((LocationHelper.this.callback != null)
							&& (System.currentTimeMillis() - LocationHelper.this.lastFixTime > LocationHelper.TIMEOUT_MS)) {
						LocationHelper.this.callback
								.onLocated(null, LocationHelper.this);
						LocationHelper.this.callback = null;
						stopLocation();
					}
				}
			}, TIMEOUT_MS);
		}
	}

	public void locate() {
		// Refreshes the cache without a callback; a fix that arrives only updates lastLocation and
		// lastFixTime.
		requestLocation(null);
	}


	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			LogUtil.log(TAG, "location = " + location.getLongitude() + ","
					+ location.getLatitude());
			Bundle locBundle = location.getExtras();
			// The city code is only logged, and it stays empty when the fix carries no extras.
			String citycode = "";
			if (locBundle != null) {
				citycode = locBundle.getString("citycode");
			}
			LogUtil.log(TAG, "cityCode = " + citycode);
			lastLocation = location;
			lastFixTime = System.currentTimeMillis();
			if (callback != null) {
				callback.onLocated(lastLocation, instance);
				callback = null;
			}
			// Updates stop after every non-null fix, so each request yields at most one update.
			stopLocation();
		}
	}

	public void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public interface LocationCallback {
		void onLocated(AMapLocation location,LocationHelper helper);
	}
}
