// Stand-in for the AMap location SDK's AMapLocation (the AMap location service is not rebuilt): a fix from Android's own LocationManager.
package com.amap.api.location;

import android.location.Location;

/**
 * Lacks the address and city getters of AMap's class.
 */
public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
