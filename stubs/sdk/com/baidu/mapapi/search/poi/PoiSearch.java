// Stand-in for the Baidu map SDK's PoiSearch (answered by a map-data server): with no map data, it
// answers each search on the main thread with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null)
				listener.onGetPoiResult(new PoiResult());
		});
	}

	/** No answer is given after this. */
	public void destroy() {
		listener = null;
	}
}
