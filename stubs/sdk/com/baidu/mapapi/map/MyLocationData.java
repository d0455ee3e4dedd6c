// Stand-in for the Baidu map SDK's MyLocationData: the phone's position, shown as a dot on the map.
package com.baidu.mapapi.map;

public class MyLocationData {
	final double latitude, longitude;
	final float accuracy;

	MyLocationData(double latitude, double longitude, float accuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
	}

	public static class Builder {
		private double latitude, longitude;
		private float accuracy;

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		/** The plain map does not show the heading. */
		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, accuracy);
		}
	}
}
