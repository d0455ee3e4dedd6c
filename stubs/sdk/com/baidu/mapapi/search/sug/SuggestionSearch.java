// Stand-in for the Baidu map SDK's SuggestionSearch (answered by a map-data server). The code asks
// it nothing, so there is never an answer to give.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
	}

	public void destroy() {
	}
}
