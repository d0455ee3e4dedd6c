// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address of a point. The stand-in
// finds none, so its parts are null.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
	}

	public String getAddress() {
		return null;
	}

	public AddressComponent getAddressDetail() {
		return null;
	}

	public LatLng getLocation() {
		return null;
	}
}
