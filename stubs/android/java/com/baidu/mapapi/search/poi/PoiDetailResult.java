/* Stand-in for the Baidu map SDK's PoiDetailResult, written for this app: details of one point of interest (this stand-in never makes a POI search, so there are none). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	public String getName() {
		return null;
	}

	public String getAddress() {
		return null;
	}
}
