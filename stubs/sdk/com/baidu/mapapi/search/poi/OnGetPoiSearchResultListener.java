// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener: hears PoiSearch's answers.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
	void onGetPoiDetailResult(PoiDetailResult result);

	void onGetPoiResult(PoiResult result);
}
