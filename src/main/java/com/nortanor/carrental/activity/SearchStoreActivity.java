/*
 * Shows a search box over a list of stores and narrows the list as the user types. init copies the
 * stores out of the serialized "storeResult" extra into a new list and builds the adapter.
 * setListener then sends every edited text to the adapter's filter. onCreate calls init before
 * setListener, so the adapter already exists when the text watcher first fires.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.adapter.SearchStoreAdapter;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.bean.StoreBean;
import com.nortanor.carrental.bean.StoreResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the stores of the "storeResult" extra by name; SearchStoreAdapter returns the tapped
 * store to the caller.
 */
public class SearchStoreActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_search)
	private EditText search;
	@ViewInject(R.id.search_listview)
	private ListView listview;

	private Activity activity;
	private SearchStoreAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);
		activity = this;
		init();
		setListener();
	}

	private void init() {
		search.setHint("输入门店名称");
		// Each level is checked for null, so a missing extra, data object or store list leaves an
		// empty list instead of throwing a NullPointerException.
		StoreResult storeResult = (StoreResult) getIntent().getSerializableExtra("storeResult");
		// The adapter gets a new ArrayList filled by addAll, not the list object from the bean
		// itself.
		List<StoreBean> stores = new ArrayList<StoreBean>();
		if (storeResult != null && storeResult.getData() != null && storeResult.getData().getMdxx() != null) {
			stores.addAll(storeResult.getData().getMdxx());
		}
		adapter = new SearchStoreAdapter(activity, stores);
		listview.setAdapter(adapter);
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
				// Runs after every edit, including one that clears the box. What an empty query
				// matches is decided by the adapter's filter.
				adapter.getFilter().filter(s.toString());
			}
		});
	}
}
