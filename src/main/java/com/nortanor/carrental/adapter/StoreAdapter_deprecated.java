/*
 * Older expandable store picker driven by two parallel arrays: test_area gives one name per group,
 * and test_store[g] holds the store names under group g. test_store therefore needs an entry for
 * every area index. Group and child rows reuse recycled views with holders stored in their tags,
 * and child rows show only the store name. A tap returns that name with result code 200 and
 * finishes the hosting activity, which must be both an Activity and a BaseActivity.
 */
package com.nortanor.carrental.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;

public class StoreAdapter_deprecated extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private String[] test_area;
	private String[][] test_store;

	public StoreAdapter_deprecated(Context context, String[] test_area,
			String[][] test_store) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.test_area = test_area;
		this.test_store = test_store;
	}

	@Override
	public int getGroupCount() {
		return test_area.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Inner arrays may differ in length; each group's child count is the length of its own
		// inner array.
		return test_store[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return test_area[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return test_store[groupPosition][childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
    public boolean hasStableIds() {
        return false;
    }
     
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as not selectable; taps reach the listener set on each row in
        // getChildView.
        return false;
    }

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Unlike StoreAdapter, the group view is recycled here; the setText below overwrites the
		// old area name.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_selectstore_1area, null);
		}
		groupViewHolder = getGroupViewHolder(convertView);
		groupViewHolder.area.setText(test_area[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_selectstore_2store, null);
			}
			childViewHolder = getChildViewHolder(convertView);
			// Only the name is bound; the holder's distance, address and phone views keep whatever
			// the layout defines.
			childViewHolder.store_name.setText(test_store[groupPosition][childPosition]);
			
			// A new listener is set on every bind and captures the current positions, so a
			// recycled row returns the store it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					// The label is the tapped store's name. No storeid extra is put, unlike
					// StoreAdapter.
					data.putExtra("store", test_store[groupPosition][childPosition]);
					((Activity) context).setResult(200, data);
					((BaseActivity) context).finishActivity();
				}
			});
		return convertView;
	}

	/**
	 * The holder is stored in the view's tag, so the findViewById lookups run once per inflated
	 * view.
	 */
	private GroupViewHolder getGroupViewHolder(View convertView) {
		GroupViewHolder groupViewHolder = (GroupViewHolder) convertView
				.getTag();
		if (groupViewHolder == null) {
			groupViewHolder = new GroupViewHolder(convertView);
			convertView.setTag(groupViewHolder);
		}
		return groupViewHolder;
	}

	private ChildViewHolder getChildViewHolder(View convertView) {
		ChildViewHolder childViewHolder = (ChildViewHolder) convertView
				.getTag();
		if (childViewHolder == null) {
			childViewHolder = new ChildViewHolder(convertView);
			convertView.setTag(childViewHolder);
		}
		return childViewHolder;
	}

	/**
	 * Overwritten on each bind; they hold only the holder of the row being filled.
	 */
	GroupViewHolder groupViewHolder;
	ChildViewHolder childViewHolder;

	class GroupViewHolder {
		TextView area;

		public GroupViewHolder(View convertView) {
			area = (TextView) convertView.findViewById(R.id.area_name);
		}
	}

	class ChildViewHolder {
		TextView store_name;
		TextView store_distance;
		TextView store_addr;
		TextView store_tel;

		public ChildViewHolder(View convertView) {
			store_name = (TextView) convertView
					.findViewById(R.id.store_name);
			store_distance = (TextView) convertView
					.findViewById(R.id.store_distance);
			store_addr = (TextView) convertView
					.findViewById(R.id.store_addr);
			store_tel = (TextView) convertView
					.findViewById(R.id.store_tel);
		}
	}
}
