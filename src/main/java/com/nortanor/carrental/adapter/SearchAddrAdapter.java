/*
 * Lists address suggestions and, on a tap, asks the server for the stores of a city, then returns
 * the address together with its nearest store. getView fills in the name and address and binds the
 * click. returnWithNearestStore posts the city code, parses the answer with fastjson and scans the
 * stores for the shortest straight-line distance. The context given to the constructor must be the
 * searching activity, because the tap reads its intent, sets its result and closes it.
 */
package com.nortanor.carrental.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.BasicAdapter;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.AddrItem;
import com.nortanor.carrental.bean.StoreBean;
import com.nortanor.carrental.bean.StoreResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.BaiduCityCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Address suggestions of the door-to-door search. A tapped address goes back to the caller with
 * result code 200 as extra "addritem", together with "storeid": the store of the searched city
 * (the caller's "city" extra) nearest to it, the store that serves the address.
 */
public class SearchAddrAdapter extends BasicAdapter<AddrItem> {

	public SearchAddrAdapter(Activity activity, List<AddrItem> lists) {
		super(activity, lists);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_selectaddr_loc, null);
		}
		final AddrItem addr = lists.get(position);
		((TextView) convertView.findViewById(R.id.loc_name)).setText(addr.name);
		((TextView) convertView.findViewById(R.id.loc_addr)).setText(addr.address);
		// Set again on every bind, so the listener holds the addr of the current position even in
		// a recycled row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnWithNearestStore(addr);
			}
		});
		return convertView;
	}

	private void returnWithNearestStore(final AddrItem addr) {
		// The constructor's context is cast back to an Activity here; getIntent, setResult and
		// finishActivity all act on it.
		final Activity activity = (Activity) context;
		Map<String, String> params = new HashMap<String, String>();
		// The caller's "city" extra is turned into a city code by BaiduCityCode before it is
		// posted as "cityCode".
		params.put("cityCode", BaiduCityCode.getCityCode(activity.getIntent().getStringExtra("city")));
		HttpConnectionUtils.getInstance().getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//car/getStoerList", params.entrySet(),
				new BaseParser<StoreResult>() {
					@Override
					public StoreResult parseObject(String data) {
						return JSON.parseObject(data, StoreResult.class);
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<StoreResult>() {
					@Override
					public void success(StoreResult object) {
						Log.d("httpConnectionOk", object.toString());
						// Any ret other than 0 shows a busy toast and returns early, so no result
						// is set and the screen stays open.
						if (Integer.parseInt(object.getRet()) != 0) {
							Toast.makeText(activity, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
							return;
						}
						// The search starts with an empty id and nearest at Double.MAX_VALUE, so
						// the first store with a finite distance replaces it. With no stores,
						// storeid stays "" and the address is still returned.
						String storeid = "";
						double nearest = Double.MAX_VALUE;
						LatLng here = new LatLng(addr.latitude, addr.longitude);
						// Store coordinates come as strings: Mdwd is parsed as latitude and Mdjd
						// as longitude. Because the comparison is a strict <, the earlier store
						// wins a tie; for example, distances 1200, 800, 800 pick the second store.
						for (StoreBean store : object.getData().getMdxx()) {
							double distance = DistanceUtil.getDistance(here,
									new LatLng(Double.parseDouble(store.getMdwd()), Double.parseDouble(store.getMdjd())));
							if (distance < nearest) {
								nearest = distance;
								// Adding "" turns the numeric id into the String that goes into
								// the "storeid" extra.
								storeid = store.getId() + "";
							}
						}
						Intent data = new Intent();
						data.putExtra("addritem", addr);
						data.putExtra("storeid", storeid);
						// setResult comes before finishActivity so that code 200 and the extras
						// reach the caller when this screen closes.
						activity.setResult(200, data);
						((BaseActivity) activity).finishActivity();
					}

					@Override
					public void fail(String errorinfo) {
						// On a network failure only a toast appears; the screen stays open, so the
						// user can tap an address again.
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						Toast.makeText(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
