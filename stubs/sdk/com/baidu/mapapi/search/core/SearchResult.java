// Stand-in for the Baidu map SDK's SearchResult: the outcome of a search. It says RESULT_NOT_FOUND
// until a search finds something.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
