// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes MapStatusUpdates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {
	/** Centres the map on the point, zoom unchanged. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(new MapStatus(latLng, Float.NaN), null);
	}

	/** Centres the map on the box and zooms so that it shows the whole box. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, bounds);
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, null);
	}
}
