/* Stand-in for the Baidu map SDK's SuggestionResult, written for this app: the places a suggestion request matched (null list when none matched). */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SuggestionResult {

	public static class SuggestionInfo {
		public String key;
		public String city;
		public String district;
		public String uid;
		public LatLng pt;
	}

	private final List<SuggestionInfo> suggestions;

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
