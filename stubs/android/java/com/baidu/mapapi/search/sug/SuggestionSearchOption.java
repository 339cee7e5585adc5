/* Stand-in for the Baidu map SDK's SuggestionSearchOption, written for this app: the city and keyword of a suggestion request (chainable setters). */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

	String city;
	String keyword;

	public SuggestionSearchOption() {
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}
}
