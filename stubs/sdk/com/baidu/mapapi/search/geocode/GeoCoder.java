// Stand-in for the Baidu map SDK's GeoCoder (answered by a map-data server): with no map data, it
// answers each query on the main thread with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult());
		});
	}

	/** No answer is given after this. */
	public void destroy() {
		listener = null;
	}
}
