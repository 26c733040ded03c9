// Stand-in for the AMap location SDK's AMapLocationListener (the AMap location service is not rebuilt): an Android LocationListener that also hears AMap fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
