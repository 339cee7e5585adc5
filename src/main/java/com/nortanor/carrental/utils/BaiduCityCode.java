package com.nortanor.carrental.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Baidu map city codes of the cities the app rents in (those CityAdapter lists). The server
 * names the cities by the same codes.
 */
public class BaiduCityCode {

	private static final String[][] CITIES = { { "太原市", "176" }, { "大同市", "355" }, { "阳泉市", "357" },
			{ "长治市", "356" }, { "晋城市", "290" }, { "朔州市", "237" }, { "晋中市", "238" }, { "运城市", "328" },
			{ "忻州市", "367" }, { "临汾市", "368" }, { "吕梁市", "327" } };
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		for (String[] city : CITIES) {
			CODES.put(city[0], city[1]);
			NAMES.put(city[1], city[0]);
		}
	}

	/**
	 * e.g. "太原市" gives "176"; null for a city the app doesn't serve.
	 */
	public static String getCityCode(String city) {
		return CODES.get(city);
	}

	/**
	 * e.g. "176" gives "太原市"; null for an unknown code.
	 */
	public static String getCity(String cityCode) {
		return NAMES.get(cityCode);
	}
}
