/* Stand-in for the Baidu map SDK's PoiSearch, written for this app: the app only wires up a listener and destroys it; no POI search is ever made, so the listener is never called. */
package com.baidu.mapapi.search.poi;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}
}
