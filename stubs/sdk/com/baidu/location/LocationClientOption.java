// Stand-in for the Baidu location SDK's LocationClientOption. Only the scan span matters to the
// stand-in: the fix always comes from the GPS provider, as the phone gives it.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}

	public void setOpenGps(boolean open) {
	}

	/** Milliseconds between fixes; 0 gives one fix per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
