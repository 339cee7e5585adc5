/*
 * Fetches the stores of the city passed in the "cityCode" extra and shows them in two linked
 * views: a column of area tabs and an expandable list whose groups stay open. The list is split
 * into a first "nearby" group, holding stores within 5000 m of the location known at creation,
 * followed by one group per area in the order areas first appear. init must run before any load,
 * because sort reads the location fields it sets. Tapping search opens SearchStoreActivity with
 * the last fetched result under request code 8098, and a 200 result from it is passed back to this
 * activity's caller.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nortanor.carrental.R;
import com.nortanor.carrental.adapter.StoreAdapter;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.AreaStoreSortChildItem;
import com.nortanor.carrental.bean.AreaStoreSortItem;
import com.nortanor.carrental.bean.StoreBean;
import com.nortanor.carrental.bean.StoreResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择门店
 */
public class SelectStoreActivity extends BaseActivity {

	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;
	@ViewInject(R.id.selectstore_listview)
	private LinearLayout listview;
	@ViewInject(R.id.selectstore_exlistview)
	private ExpandableListView exlistview;
	@ViewInject(R.id.selectstore_search)
	private View searchview;
	@ViewInject(R.id.selectstore_searchtext)
	private TextView searchtext;
	private Activity activity;
	private HttpConnectionUtils http;
	/**
	 * Group list built by sort; index 0 is the nearby group, and index i lines up with tab i and
	 * group i of the expandable list. It is rebuilt on every successful load.
	 */
	private List<AreaStoreSortItem> areastore_lists;
	private StoreAdapter exAdapter;
	private String cityCode = null;
	/**
	 * True only if CarRentalActivity.location was set when init ran; latitude and longtitude mean
	 * nothing otherwise, and distances then stay 0.
	 */
	private boolean locflag = false;
	private double latitude;
	private double longtitude;
	/**
	 * Starts empty so that search can be opened before the first load finishes; a successful load
	 * replaces it.
	 */
	private StoreResult storeResult = new StoreResult();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectstore);
		ViewUtils.inject(this);
		activity = this;
		http = HttpConnectionUtils.getInstance();
		init();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the tabs and list are fetched and rebuilt
		// again each time.
		loaddata();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 8098 matches the request code used by the search listener; the same result code and data
		// are sent on to the caller.
		if (requestCode == 8098 && resultCode == 200) {
			setResult(200, data);
			finish();
		}
	}

	private void init() {
		title.setText("选择门店");
		nullbtn.setVisibility(View.INVISIBLE);
		// If the extra is missing, cityCode is null and is still put into the request parameters.
		cityCode = getIntent().getStringExtra("cityCode");
		// The location is read only once, so later changes to it don't affect distances until the
		// activity is created again.
		if (CarRentalActivity.location != null) {
			locflag = true;
			latitude = CarRentalActivity.location.getLatitude();
			longtitude = CarRentalActivity.location.getLongitude();
		}
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		searchview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, SearchStoreActivity.class);
				it.putExtra("storeResult", storeResult);
				startActivityForResult(it, 8098);
			}
		});
	}

	private void loaddata() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityCode", cityCode);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//car/getStoerList", params
				.entrySet(), new BaseParser<StoreResult>() {
			@Override
			public StoreResult parseObject(String data) {
				return JSON.parseObject(data, StoreResult.class);
			}
		}, new HttpConnectionUtils.JsonRequestCallBack<StoreResult>() {
			@Override
			public void success(StoreResult object) {
				Log.d("httpConnectionOk", object.toString());
				// A non-numeric ret throws here. Any code other than 0, like a failed request,
				// leaves the lists already on screen unchanged.
				int res = Integer.parseInt(object.getRet());
				if (res == 0) {
					storeResult = object;
					// sort must come first, because both builders read areastore_lists.
					sort(object);
					initlistview();
					initexlistcview();
				}
			}

			@Override
			public void fail(String errorinfo) {
				Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
			}
		});
	}

	private void sort(StoreResult object) {
		List<StoreBean> src = object.getData().getMdxx();
		areastore_lists = new ArrayList<AreaStoreSortItem>();
		// Nearby group is inserted before any store, so it stays at index 0 whatever areas the
		// stores have.
		areastore_lists.add(new AreaStoreSortItem("附近门店", new ArrayList<AreaStoreSortChildItem>()));
		for (StoreBean storeBean : src) {
			String area = storeBean.getArea();
			int storeid = storeBean.getId();
			String storename = storeBean.getName();
			String storeaddr = storeBean.getAddress();
			String storetel = storeBean.getLxdh();
			// Distance stays 0 when there is no location or the store's coordinates can't be
			// parsed.
			int distance = 0;
			double storelatitude = 0.0;
			double storelongtitude = 0.0;
			if (locflag) {
				try {
					// mdwd is used as latitude and mdjd as longitude. If either fails to parse,
					// the catch resets both to 0.0, and distance, assigned last, stays 0.
					storelatitude = Double.parseDouble(storeBean.getMdwd());
					storelongtitude = Double.parseDouble(storeBean.getMdjd());
					LatLng store = new LatLng(storelatitude, storelongtitude);
					LatLng loc = new LatLng(latitude, longtitude);
					// The distance in metres is truncated to int, e.g. 4999.7 becomes 4999, which
					// still counts as nearby.
					distance = (int) DistanceUtil.getDistance(loc, store);
				} catch (NumberFormatException | NullPointerException e) {// 门店没有经纬度
					e.printStackTrace();
					storelatitude = 0.0;
					storelongtitude = 0.0;
				}
			}
			AreaStoreSortChildItem store_item = new AreaStoreSortChildItem(storeid, distance,
					storename, storeaddr, storetel, storelatitude, storelongtitude);
			// A store at 1200 m goes into the nearby group; one at exactly 5000 m does not. The
			// same item object is also added to its area group below.
			if (distance > 0 && distance < 5000) {// 距离为0表示地址转换失败，暂不考虑
				areastore_lists.get(0).getAreastore().add(store_item);
			}
			boolean isNewArea = true;
			// Linear search by area name, so the first store of an area creates its group and
			// later ones join it.
			for (AreaStoreSortItem areaStoreSortItem : areastore_lists) {
				if (areaStoreSortItem.getArea().equals(area)) {
					areaStoreSortItem.getAreastore().add(store_item);
					isNewArea = false;
					break;
				}
			}
			if (isNewArea) {
				List<AreaStoreSortChildItem> store_lists = new ArrayList<AreaStoreSortChildItem>();
				store_lists.add(store_item);
				areastore_lists.add(new AreaStoreSortItem(area, store_lists));
			}
		}
		// With no nearby stores, for example when no location is known, an id -1 placeholder row
		// keeps the first group from being empty.
		if (areastore_lists.get(0).getAreastore().size() == 0) {
			areastore_lists
					.get(0)
					.getAreastore()
					.add(new AreaStoreSortChildItem(-1, 0, "当前位置未查询到门店", "", "",
							0.0, 0.0));
		}
		Log.d("areastore_lists", areastore_lists.toString());
	}

	private void initlistview() {
		// Old tabs are removed because each onStart load calls this again.
		listview.removeAllViews();
		for (int i = 0; i < areastore_lists.size(); i++) {
			View convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_selectstore_area, null);
			final View areaview = convertView.findViewById(R.id.areaview);
			final View area_isSelect = convertView.findViewById(R.id.area_isSelect);
			final TextView area_name = (TextView) convertView.findViewById(R.id.area_name);
			area_name.setText(areastore_lists.get(i).getArea());
			// The first tab starts highlighted to match the nearby group at the top of the list.
			if (i == 0) {
				areaview.setBackgroundColor(Color.parseColor("#ffffff"));
				area_isSelect.setVisibility(View.VISIBLE);
				area_name.setTextColor(Color.parseColor("#eeb71f"));
			}
			// Copied into a final local so the click listener can scroll to this tab's group.
			final int area_no = i;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets every tab before highlighting the clicked one. This relies on the
					// item_selectstore_area layout putting the area view at child 1 of each tab's
					// root, with the marker at child 0 and the name at child 1; changing that
					// layout breaks these casts.
					for (int i = 0; i < listview.getChildCount(); i++) {
						ViewGroup view = (ViewGroup) ((ViewGroup) listview.getChildAt(i))
								.getChildAt(1);
						View isSelectView = view.getChildAt(0);
						TextView areaNameView = (TextView) view.getChildAt(1);
						view.setBackgroundColor(Color.parseColor("#eeeeee"));
						isSelectView.setVisibility(View.INVISIBLE);
						areaNameView.setTextColor(Color.parseColor("#333333"));
					}
					areaview.setBackgroundColor(Color.parseColor("#ffffff"));
					area_isSelect.setVisibility(View.VISIBLE);
					area_name.setTextColor(Color.parseColor("#eeb71f"));
					exlistview.setSelectedGroup(area_no);
				}
			});
			listview.addView(convertView);
		}
	}

	private void initexlistcview() {
		// The adapter reads the same list that the tabs were built from, so group positions match
		// tab indexes.
		exAdapter = new StoreAdapter(activity, areastore_lists);
		exlistview.setAdapter(exAdapter);
		exlistview.setGroupIndicator(null);// 去掉分组指示器
		for (int i = 0; i < exAdapter.getGroupCount(); i++) {
			exlistview.expandGroup(i);
		}
		exlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				// Returning true consumes the click, so the expanded groups can't be collapsed.
				return true;// 分组点击失效，使其始终展开
			}
		});
	}

}
