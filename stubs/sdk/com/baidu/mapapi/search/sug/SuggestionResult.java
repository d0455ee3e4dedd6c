// Stand-in for the Baidu map SDK's SuggestionResult: completions of a typed place name.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
