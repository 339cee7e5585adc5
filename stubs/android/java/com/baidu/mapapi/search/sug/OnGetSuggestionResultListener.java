/* Stand-in for the Baidu map SDK's OnGetSuggestionResultListener, written for this app: receives SuggestionSearch results on the main thread. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
