// Stand-in for the Baidu map SDK's MapPoi: a named place on the map. The plain map shows none.
package com.baidu.mapapi.map;

public class MapPoi {
	String name;

	public String getName() {
		return name;
	}
}
