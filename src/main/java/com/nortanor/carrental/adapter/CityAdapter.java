/*
 * Backs a two-level city picker: group labels come from the static test_area and children from the
 * parallel static test_city rows, so the two arrays must keep the same length. The first three
 * groups each show one child, a single comma-separated string split into a grid of city cells; the
 * other groups show one plain row per city. The constructor fills the history group from the
 * "hiscity" SharedPreferences set, and tapping any city adds it to that set, returns it to the
 * calling Activity with result code 200 and closes the screen. Because the arrays are static,
 * every instance shares and rewrites them.
 */
package com.nortanor.carrental.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.CarRentalActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * CityListView的数据适配器
 * 适配两级菜单
 * 定义两种子项 1.前3组为一行N列的网格 2.其余组为一列的子项
 */
public class CityAdapter extends BaseExpandableListAdapter {

	public static String[] test_area = new String[] { "当前定位城市","历史访问城市","热门城市","C","D","J","L","S","T","X","Y"};
	/**
	 * Row 0 holds the first two characters of CarRentalActivity.city, read once when the class is
	 * initialized; row 1 is overwritten by each constructor call.
	 */
	public static String[][] test_city = new String[][] {{CarRentalActivity.city.substring(0,2)},{""},{"太原"},{"长治"},{"大同"},{"晋城","晋中"},{"临汾","吕梁"},{"朔州"},{"太原"},{"忻州"},{"运城","阳泉"} };

	private LayoutInflater inflater;
	private Context context;
	GroupViewHolder groupViewHolder;
	private SharedPreferences preferences;
	private Set<String> hiscity;

	public CityAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		preferences = context.getSharedPreferences("hiscity", Context.MODE_PRIVATE);
		hiscity = preferences.getStringSet("hiscity", null);
		// The history group first takes the located city, then is replaced by the saved set joined
		// with commas; a set holding 太原 and 大同 gives "太原,大同", in whatever order the set iterates.
		test_city[1][0] = test_city[0][0];
		if(hiscity != null)
		{
			String tmp = "";
			for(String string : hiscity)
			{
				tmp+=string+",";
			}
			test_city[1][0] = tmp.substring(0, tmp.length()-1);
			Log.d("hiscity", test_city[1][0]);
		}
	}

	
	@Override
	public int getGroupCount() {
		return test_area.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return test_city[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return test_area[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return test_city[groupPosition][childPosition];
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

	/**
	 * 定义子项类型数量
	 */
	@Override
	public int getChildTypeCount() {
		return 2;
	}
	/**
	 * 根据组id和子项id来返回子项类型
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Type 0 is the grid child of groups 0 to 2 and type 1 the plain row; both values must
		// stay below getChildTypeCount(), which returns 2.
		if(groupPosition < 3)
			return 0;
		else
			return 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
			if(convertView==null)
				convertView = inflater.inflate(R.layout.item_selectcity_1st, null);
			groupViewHolder = getGroupViewHolder(convertView);
			groupViewHolder.area.setText(test_area[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not used, so grid cells added
		// below never pile up in a reused GridLayout.
		View view = null;
		if(getChildType(groupPosition, childPosition) == 0)//如果该子项属于前3组（网格城市列表）
		{
			view = inflater.inflate(R.layout.item_selectcity_2nd_grid, null);
			GridLayout girdLayout = (GridLayout) view.findViewById(R.id.citygrid);
			// Only child 0 is read, since each grid group holds one string; "太原,大同" splits into
			// two cells, each with its own click listener.
			String[] citylist = test_city[groupPosition][0].split(",");
			for(int i=0;i<citylist.length;i++)
			{
				View subview = inflater.inflate(R.layout.item_selectcity_griditem, null);
				TextView gridcity = (TextView) subview.findViewById(R.id.gridcity);
				if(groupPosition == 0)
				{
					gridcity.setTextColor(Color.WHITE);
					gridcity.setBackgroundColor(Color.parseColor("#eeb71f"));
				}
				gridcity.setText(citylist[i]);
				gridcity.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						savehiscity(((TextView)v).getText().toString());
						Intent data = new Intent();
						// The returned name gets 市 appended, while the history stores the bare
						// name, so a later constructor shows it without the suffix.
						data.putExtra("city", ((TextView)v).getText()+"市");
						((Activity) context).setResult(200, data);
						((BaseActivity) context).finishActivity();
					}
				});
				girdLayout.addView(subview);
			}
		}else{
			view = inflater.inflate(R.layout.item_selectcity_2nd_nor, null);
			TextView city = (TextView) view.findViewById(R.id.city);
			city.setText(test_city[groupPosition][childPosition]);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					savehiscity(test_city[groupPosition][childPosition]);
					Intent data = new Intent();
					data.putExtra("city", test_city[groupPosition][childPosition]+"市");
					((Activity) context).setResult(200, data);
					((BaseActivity) context).finishActivity();
				}
			});
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable through the list itself; taps are handled by the listeners
		// set on the cells and rows in getChildView.
		return false;
	}
	
	class GroupViewHolder {
		TextView area;

		public GroupViewHolder(View view) {
			area = (TextView) view.findViewById(R.id.area);
		}
	}

	private GroupViewHolder getGroupViewHolder(View view) {
		GroupViewHolder holder = (GroupViewHolder) view.getTag();
		if (holder == null) {
			holder = new GroupViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}
	
	/**
	 * Adds the name to the set loaded in the constructor, where a repeat is dropped by the set,
	 * then clears the whole "hiscity" preferences file and writes the set back; commit() writes
	 * synchronously on the calling thread.
	 */
	private void savehiscity(String selectcity)
	{
		if(hiscity == null)
			hiscity = new HashSet<String>();
		hiscity.add(selectcity);
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.putStringSet("hiscity", hiscity);
			editor.commit();
	}

}
