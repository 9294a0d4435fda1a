// Stands in for the old AMap location SDK (com.amap.api.location) AMapLocation: a fix from Android's LocationManager.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}

	/**
	 * Always code 0 in this stub, while the AMap SDK reports the fix's actual error here.
	 */
	public AMapLocException getAMapException() {
		return new AMapLocException(0);
	}
}
