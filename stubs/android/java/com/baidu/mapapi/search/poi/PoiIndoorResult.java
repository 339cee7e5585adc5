/* Stand-in for the Baidu map SDK's PoiIndoorResult, written for this app: an indoor POI search result (never produced by this stand-in). */
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
