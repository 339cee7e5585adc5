/*
 * Lets the user type an address and lists matching places from the Baidu map SDK within a city.
 * Each non-empty edit in the search box sends a suggestion request, and the listener turns results
 * that have coordinates into AddrItem rows in a fresh list adapter. An empty box or a null result
 * hides the list. A POI search client with its own listener is also created; both SDK clients are
 * created in init and released in onDestroy.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.nortanor.carrental.R;
import com.nortanor.carrental.adapter.SearchAddrAdapter;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.bean.AddrItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SearchAddrActivity extends BaseActivity {

	private Activity				activity;

	@ViewInject(R.id.title_left)
	private ImageButton				back;
	@ViewInject(R.id.title_search)
	private EditText				search;
	@ViewInject(R.id.search_listview)
	private ListView				listview;

	private SearchAddrAdapter		adapter;
	private PoiSearch				mPoiSearch			= null;
	private SuggestionSearch		mSuggestionSearch	= null;

	/**
	 * Starts from CarRentalActivity.city, but init replaces it with the intent's "city" extra,
	 * which is null when the extra is absent.
	 */
	private String					city				= CarRentalActivity.city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		activity = this;

		init();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on init having created both clients during onCreate; destroy releases the SDK
		// search instances.
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
	}

	private void init() {
		search.setHint("输入送车地址");
		city = getIntent().getStringExtra("city");
		initPoiSearch();
		initSuggestionSearch();
	}

	private void initPoiSearch() {
		// 初始化poi检索实例
		mPoiSearch = PoiSearch.newInstance();
		// 设置poi检索监听者
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				List<PoiInfo> pois = result.getAllPoi();
				if (pois != null) {
					List<AddrItem> lists = new ArrayList<AddrItem>();
					for (PoiInfo info : pois) {
						Log.d("TAGx-poi", info.name + " " + info.address);
						// POI rows carry an empty district, unlike suggestion rows. Each result
						// builds a new adapter rather than updating the old one.
						lists.add(new AddrItem(info.location.latitude, info.location.longitude, info.name, ""));
					}
					adapter = new SearchAddrAdapter(activity, lists);
					listview.setAdapter(adapter);
					return;
				}
				// A null POI list hides the list view instead of clearing it.
				listview.setVisibility(View.GONE);
			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult result) {
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					Log.d("TAGx-poi", result.getName() + " " + result.getAddress());
				}
			}
		});
	}

	private void initSuggestionSearch() {
		// 初始化suggestion 检索实例
		mSuggestionSearch = SuggestionSearch.newInstance();
		// 设置suggestion检索监听者
		mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// Only a null result or a null suggestion list hides the view; an empty list
				// produces an empty adapter.
				if (res == null || res.getAllSuggestions() == null) {
					listview.setVisibility(View.GONE);
					return;
				}
				List<AddrItem> lists = new ArrayList<AddrItem>();
				for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
					Log.d("TAGx-Suggestion", info.uid + " " + info.key);
					// Suggestions without a point are skipped, so the list can be shorter than the
					// SDK result.
					if (info.pt != null) {
						lists.add(new AddrItem(info.pt.latitude, info.pt.longitude, info.key, info.district));
					}
				}
				adapter = new SearchAddrAdapter(activity, lists);
				listview.setAdapter(adapter);
			}
		});
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The list is made visible before the reply arrives. Each keystroke issues a new
				// request scoped to city, and since every reply replaces the adapter, whichever
				// reply arrives last is what shows.
				if (s.length() > 0) {
					listview.setVisibility(View.VISIBLE);
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).city(city).keyword(s.toString()));
				} else {
					listview.setVisibility(View.GONE);
				}
			}
		});
	}
}
