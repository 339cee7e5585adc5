/*
 * Stand-in for the Baidu map SDK's SuggestionSearch, written for this app: searches the place list
 * places.txt shipped beside this class (UTF-8, one place per line "city|district|name|latitude|longitude",
 * blank lines and lines starting with '#' skipped). A request matches the places of the requested
 * city (compared with any trailing 市 removed; an empty city matches every city) whose name
 * contains the keyword. The result is delivered on the main thread, with a null list when nothing
 * matched. key = place name, uid = the place's line number in the file.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private static List<SuggestionResult.SuggestionInfo> places;

	private OnGetSuggestionResultListener listener;
	private boolean destroyed;

	private SuggestionSearch() {
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		if (destroyed || option == null) {
			return false;
		}
		List<SuggestionResult.SuggestionInfo> matches = search(option.city, option.keyword);
		final SuggestionResult result = new SuggestionResult(matches.isEmpty() ? null : matches);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}

	private static List<SuggestionResult.SuggestionInfo> search(String city, String keyword) {
		List<SuggestionResult.SuggestionInfo> matches = new ArrayList<SuggestionResult.SuggestionInfo>();
		if (keyword == null || keyword.length() == 0) {
			return matches;
		}
		String wantedCity = cityKey(city);
		for (SuggestionResult.SuggestionInfo place : places()) {
			if (wantedCity.length() > 0 && !wantedCity.equals(cityKey(place.city))) {
				continue;
			}
			if (place.key.contains(keyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = place.key;
				info.city = place.city;
				info.district = place.district;
				info.uid = place.uid;
				info.pt = place.pt;
				matches.add(info);
			}
		}
		return matches;
	}

	private static String cityKey(String city) {
		if (city == null) {
			return "";
		}
		String c = city.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	private static synchronized List<SuggestionResult.SuggestionInfo> places() {
		if (places != null) {
			return places;
		}
		List<SuggestionResult.SuggestionInfo> loaded = new ArrayList<SuggestionResult.SuggestionInfo>();
		InputStream in = SuggestionSearch.class.getResourceAsStream("places.txt");
		if (in == null) {
			throw new IllegalStateException("places.txt is missing beside " + SuggestionSearch.class.getName());
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				lineNumber++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\|");
				if (parts.length != 5) {
					throw new IllegalStateException("places.txt line " + lineNumber + " is malformed: " + line);
				}
				SuggestionResult.SuggestionInfo place = new SuggestionResult.SuggestionInfo();
				place.city = parts[0].trim();
				place.district = parts[1].trim();
				place.key = parts[2].trim();
				place.pt = new LatLng(Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[4].trim()));
				place.uid = String.valueOf(lineNumber);
				loaded.add(place);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read places.txt", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
		places = loaded;
		return places;
	}
}
