// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address of a point, as the stand-in
// GeoCoder found it; while nothing is found its parts are null.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
	}

	private String address;
	private AddressComponent detail;
	private LatLng location;

	void found(LatLng location, Address found) {
		error = ERRORNO.NO_ERROR;
		this.location = location;
		address = found.getAddressLine(0);
		detail = new AddressComponent();
		detail.city = found.getLocality();
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public LatLng getLocation() {
		return location;
	}
}
