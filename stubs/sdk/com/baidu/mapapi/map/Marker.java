// Stand-in for the Baidu map SDK's Marker: an icon on the map, drawn with its bottom centre on its point.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker {
	final MarkerOptions options;
	private Bundle extraInfo;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
