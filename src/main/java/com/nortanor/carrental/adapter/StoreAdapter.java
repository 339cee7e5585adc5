/*
 * Feeds an expandable store picker: each group row shows the area name of one AreaStoreSortItem,
 * and its children are the AreaStoreSortChildItem entries in that item's getAreastore() list.
 * Placeholder children get a separate layout that does nothing when tapped, while store rows show
 * name, address, phone and a distance in metres or kilometres. Tapping a store row returns its id
 * and name to the hosting activity with result code 200 and finishes it. The context must
 * therefore be both an Activity and a BaseActivity.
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
import com.nortanor.carrental.bean.AreaStoreSortChildItem;
import com.nortanor.carrental.bean.AreaStoreSortItem;
import com.nortanor.carrental.utils.DecimalUtils;

import java.util.List;

public class StoreAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<AreaStoreSortItem> areastore_lists;

	public StoreAdapter(Context context,
			List<AreaStoreSortItem> areastore_lists) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.areastore_lists = areastore_lists;
	}

	@Override
	public int getGroupCount() {
		return areastore_lists.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return areastore_lists.get(groupPosition).getAreastore().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return areastore_lists.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return areastore_lists.get(groupPosition).getAreastore()
				.get(childPosition);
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
	public int getChildTypeCount() {
		return 2;
	}

	// an id of -1 marks the "no store" placeholder entry
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		AreaStoreSortChildItem storeitem = areastore_lists.get(
				groupPosition).getAreastore().get(childPosition);
		return storeitem.getId() == -1 ? -1 : 0;
	}

    @Override
    public boolean hasStableIds() {
        return false;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report themselves as not selectable; store taps are handled instead by the
        // click listener that each row gets in getChildView.
        return false;
    }

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new area row is inflated on each call, so getGroupViewHolder always builds and tags a
		// fresh holder for it.
		View view = inflater.inflate(R.layout.item_selectstore_1area, null);
		groupViewHolder = getGroupViewHolder(view);
		groupViewHolder.area.setText(areastore_lists.get(groupPosition)
				.getArea());
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Placeholder children always get a freshly inflated layout with no holder. The empty
		// listener makes the row take taps while doing nothing.
		if(getChildType(groupPosition, childPosition)==-1){
			convertView = inflater.inflate(R.layout.item_selectstore_2nostore, null);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {}
			});
		}else{
			// Store rows reuse a recycled view when one is given, so every field below is
			// rewritten on each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_selectstore_2store, null);
			}
			childViewHolder = getChildViewHolder(convertView);
			final AreaStoreSortChildItem storeitem = areastore_lists
					.get(groupPosition).getAreastore().get(childPosition);
			childViewHolder.store_name.setText(storeitem.getName());
			childViewHolder.store_addr.setText(storeitem.getAddr());
			childViewHolder.store_tel.setText("联系电话："+storeitem.getTel());

			// Visibility is reset first because a recycled row may still be hidden from an earlier
			// store that had no distance.
			childViewHolder.store_distance.setVisibility(View.VISIBLE);
			// Positive distances under 1000 show in metres, so 350 is shown as 350 followed by m.
			// Values of 1000 or more are divided by 1000 and formatted by DecimalUtils: 2500
			// becomes 2.5 before formatting and gets km. Zero or a negative value hides the field.
			if(storeitem.getDistance()>0&&storeitem.getDistance()<1000){
				childViewHolder.store_distance.setText(storeitem.getDistance() + "m");
			}else if(storeitem.getDistance()>=1000){
				childViewHolder.store_distance.setText(DecimalUtils.DecimalFormat(storeitem.getDistance()/1000f) + "km");
			}else{
				childViewHolder.store_distance.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind, so a recycled row answers for the store it
			// now shows; storeid goes out as a string.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("storeid", String.valueOf(storeitem.getId()));
					data.putExtra("store", storeitem.getName());
					((Activity) context).setResult(200, data);
					((BaseActivity) context).finishActivity();
				}
			});
		}
		return convertView;
	}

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
	 * Shared fields overwritten on each getGroupView or getChildView call; they hold only the
	 * holder of the row being bound.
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
