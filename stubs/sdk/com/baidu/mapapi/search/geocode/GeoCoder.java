// Stand-in for the Baidu map SDK's GeoCoder (answered by a map-data server): it asks the phone's own
// android.location.Geocoder for the point's address on a worker thread and answers on the main thread;
// where that finds nothing (no geocoder, no data, no network), the answer is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		final Context context = SDKInitializer.getContext();
		new Thread(() -> {
			ReverseGeoCodeResult result = new ReverseGeoCodeResult();
			if (context != null && Geocoder.isPresent()) {
				try {
					List<Address> found = new Geocoder(context).getFromLocation(option.location.latitude,
							option.location.longitude, 1);
					if (found != null && !found.isEmpty()) {
						result.found(option.location, found.get(0));
					}
				} catch (IOException e) {
					// not found
				}
			}
			new Handler(Looper.getMainLooper()).post(() -> {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			});
		}).start();
	}

	/** No answer is given after this. */
	public void destroy() {
		listener = null;
	}
}
