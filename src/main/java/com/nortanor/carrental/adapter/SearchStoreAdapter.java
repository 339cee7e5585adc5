/*
 * Lists stores by name and narrows them with a Filter that keeps names containing the typed text.
 * The constructor copies the given list into mOriginalValues, which every filter run reads; lists
 * is what is shown and is replaced by a fresh copy each time results are published. When nothing
 * matches, a placeholder StoreBean with id -1 is shown, and row clicks ignore it. Clicking a real
 * store returns its id and name to the calling Activity with result code 200 and closes it.
 */
package com.nortanor.carrental.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.bean.StoreBean;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreAdapter extends BaseAdapter {

	private List<StoreBean> lists;// 当前显示的数据集合
	private Activity activity;
	private StoreFilter filter;
	private List<StoreBean> mFilteredValues;// 过滤后的数据集合
	private List<StoreBean> mOriginalValues;// 原版数据集合的副本

	public SearchStoreAdapter(Activity activity, List<StoreBean> lists) {
		this.activity = activity;
		// Until the first filter result is published, lists is the caller's own list; after that
		// it is always a copy owned by this adapter.
		this.lists = lists;
		this.mOriginalValues = new ArrayList<StoreBean>();// 复制原版数据集合
		this.mFilteredValues = new ArrayList<StoreBean>();// 过滤后的数据集合
		mOriginalValues.addAll(lists);
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_search,
					null);
			holder = new ViewHolder();
			holder.result = (TextView) view.findViewById(R.id.search_result);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.result.setText(lists.get(position).getName());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Id -1 marks the placeholder added in publishResults, so tapping the no-result
				// row does nothing.
				if(lists.get(position).getId() != -1)
				{
					Intent intent = new Intent();
					// The id is sent as a String under "storeid", with the display name under
					// "store".
					intent.putExtra("storeid", lists.get(position).getId() + "");
					intent.putExtra("store", lists.get(position).getName());
					activity.setResult(200, intent);
					((BaseActivity) activity).finishActivity();
				}
			}
		});

		return view;
	}

	static class ViewHolder {
		TextView result;
	}

	/**
	 * 获取自定义过滤器
	 * 
	 */
	public SearchStoreAdapter.StoreFilter getFilter() {
		// Created once and then reused, so every caller shares one filter; the private constructor
		// leaves this method the only way to build it.
		if (filter == null) {
			filter = new StoreFilter();
		}
		return filter;
	}

	public class StoreFilter extends Filter {
		private StoreFilter() {}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// 如果搜索框内容为空，就恢复原始数据
			if (TextUtils.isEmpty(constraint)) {
				// An empty or null constraint restores the full copy made in the constructor
				// rather than the last filtered list.
				filterResults.values = mOriginalValues;
			} else {
				// Filter runs performFiltering on a worker thread and publishResults on the UI
				// thread. Each run fills a new list, so the one on screen is never changed here.
				mFilteredValues = new ArrayList<StoreBean>();
				for (StoreBean s : mOriginalValues) {
					// String.contains is a case-sensitive substring test: typing "Station" keeps
					// "Main Station" but not "main station".
					if (s.getName().contains(constraint)) {
						mFilteredValues.add(s);
					}
				}
				filterResults.values = mFilteredValues;
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// A copy of results.values (mOriginalValues or mFilteredValues), so the placeholder
			// below never enters the original data.
			lists = new ArrayList<StoreBean>((List<StoreBean>) results.values);
			// Checked after every publish, so the empty-result placeholder appears only for a
			// non-empty constraint that matched no store, or for an empty original list.
			if(lists.size() == 0)
			{
				lists.add(new StoreBean(-1,"没有搜索到相关门店","0","0","", "", "","",	"","",""));
			}
			notifyDataSetChanged();
		}
	}

}
