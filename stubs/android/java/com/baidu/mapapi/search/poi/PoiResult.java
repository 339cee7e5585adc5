/* Stand-in for the Baidu map SDK's PoiResult, written for this app: the points of a POI search (this stand-in never makes one, so there are none). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {

	public List<PoiInfo> getAllPoi() {
		return null;
	}
}
