/* Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener, written for this app: receives POI search results (never called by this stand-in). */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);

	void onGetPoiIndoorResult(PoiIndoorResult result);
}
