/*
 * Shows the signed-in user's orders in a list filtered by one of four status tabs, and writes
 * per-status counts into the tab labels. onCreateView binds the views, sets up the title bar and
 * wires listeners, in that order, because init and setListener use the fields findView fills. The
 * shared field type holds the current tab. Each tab click sets it, then loaddata fetches that
 * status and select recolours the tabs. onStart reapplies it each time the fragment becomes
 * visible. loaddata posts the user id and status to the server, rebuilds the list adapter from the
 * reply and recounts every status group.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.adapter.OrderAdapter;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.OrderInfo;
import com.nortanor.carrental.bean.OrderResult;
import com.nortanor.carrental.bean.OrderType;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderFragment extends Fragment {
	
	private View nologin, empty;
	private TextView gologin, empty_label;
	private ImageButton back, nullbtn;
	private TextView title, order_unpay, order_rental, order_finished, order_canceled;
	private ListView order_listview;
	private HttpConnectionUtils http;
	private Activity activity;
	private OrderAdapter adapter;
	/**
	 * Current status filter sent as "sta". It starts at 6, so the first load shows the rental tab.
	 * It survives onStart, so coming back to the fragment reloads the last chosen tab.
	 */
	private int type = 6; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_order, null);
		activity = getActivity();
		http = HttpConnectionUtils.getInstance();
		findView(convertView);
		init();
		setListener();
		return convertView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The login prompt is re-evaluated on every start, so a user who returns from
		// LoginActivity sees it hidden without the view being recreated.
		if (Constant.userinfo == null) {
			nologin.setVisibility(View.VISIBLE);
		} else {
			nologin.setVisibility(View.GONE);
		}
		select(type);
		loaddata(type);
	}

	private void init() {
		back.setVisibility(View.INVISIBLE);
		nullbtn.setVisibility(View.INVISIBLE);
		title.setText("我的订单");
	}

	private void findView(View convertView) {
		title = (TextView) convertView.findViewById(R.id.title_text);
		back = (ImageButton) convertView.findViewById(R.id.title_left);
		nullbtn = (ImageButton) convertView.findViewById(R.id.title_right);
		order_unpay = (TextView) convertView.findViewById(R.id.order_unpay);
		order_rental = (TextView) convertView.findViewById(R.id.order_rental);
		order_finished = (TextView) convertView.findViewById(R.id.order_finished);
		order_canceled = (TextView) convertView.findViewById(R.id.order_canceled);
		order_listview = (ListView) convertView.findViewById(R.id.order_listview);
		nologin = convertView.findViewById(R.id.order_nologin);
		gologin = (TextView) convertView.findViewById(R.id.order_gologin);
		empty = convertView.findViewById(R.id.order_empty);
		empty_label = (TextView) convertView.findViewById(R.id.order_empty_label);
	}

	private void setListener() {
		gologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
			}
		});

		// Each tab handler follows the same pattern: store the status code, request it, highlight
		// the tab, and set the message the empty view shows if the reply has no orders.
		order_unpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = -1;
				loaddata(type);
				select(type);
				empty_label.setText("您没有未支付的订单");
			}
		});

		order_rental.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 6;
				loaddata(type);
				select(type);
				empty_label.setText("您没有租赁中的订单");
			}
		});

		order_finished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 5;
				loaddata(type);
				select(type);
				empty_label.setText("您没有已完成的订单");
			}
		});

		order_canceled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = -2;
				loaddata(type);
				select(type);
				empty_label.setText("您没有已取消的订单");
			}
		});
	}

	/**
	 * Sends no request when nobody is logged in, so the list, counts and empty view keep their
	 * previous state.
	 */
	private void loaddata(int type) {
		if (Constant.userinfo != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", Constant.userinfo.getUid());
			params.put("sta", type + "");
			http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, 
					Constant.server() + "/car-api//user/getOrderInfo", params.entrySet(), new BaseParser<OrderResult>() {
						@Override
						public OrderResult parseObject(String data) {
							return JSON.parseObject(data, OrderResult.class);
						}
					}, new HttpConnectionUtils.JsonRequestCallBack<OrderResult>() {
						@Override
						public void success(OrderResult object) {
							Log.d("httpConnectionOk", object.toString());
							// ret is parsed as an int, so a non-numeric value throws
							// NumberFormatException inside the callback instead of reaching the
							// else branch.
							int res = Integer.parseInt(object.getRet());
							if (res == 0) {
								List<OrderInfo> info = object.getData().getMap().getListInfo();
								List<OrderType> typeCounts = object.getData().getMap().getListNum();

								if (info.isEmpty()) {
									empty.setVisibility(View.VISIBLE);
								} else {
									empty.setVisibility(View.GONE);
								}

								// A new adapter replaces the old one on every successful load, so
								// the list shows only the statuses returned for this request.
								adapter = new OrderAdapter(activity, info);
								order_listview.setAdapter(adapter);

								// Counts are summed from listNum, not from the list itself, so
								// every tab label updates whichever tab is selected. Statuses -3
								// and 1 to 4 all fall into the rental group, and unknown types are
								// dropped. Example: entries {1:2, 3:1, -3:1} give rental 4.
								int unpay = 0, rental = 0, finished = 0, canceled = 0;
								for (OrderType subtype : typeCounts) {
									switch (subtype.getType()) {
									case -1:
										unpay = unpay + subtype.getNum();
										break;
									case -2:
										canceled = canceled + subtype.getNum();
										break;
									case -3:
									case 1:
									case 2:
									case 3:
									case 4:
										rental = rental + subtype.getNum();
										break;
									case 5:
										finished = finished + subtype.getNum();
										break;
									default:
										break;
									}
								}

								order_unpay.setText("未支付（" + unpay + "）");
								order_rental.setText("租赁中（" + rental + "）");
								order_finished.setText("已完成（" + finished + "）");
								order_canceled.setText("已取消（" + canceled + "）");

							} else {
								// A non-zero ret shows the empty view but leaves the adapter and
								// tab counts from the previous load in place.
								empty.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void fail(String errorinfo) {
							Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
							empty.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * All four tabs are reset to the normal colour first, so exactly one is highlighted for -1,
	 * -2, 5 or 6. Any other code leaves none highlighted.
	 */
	private void select(int type) {
		order_unpay.setTextColor(Color.parseColor("#333333"));
		order_rental.setTextColor(Color.parseColor("#333333"));
		order_finished.setTextColor(Color.parseColor("#333333"));
		order_canceled.setTextColor(Color.parseColor("#333333"));
		switch (type) {
		case -1:
			order_unpay.setTextColor(Color.parseColor("#eeb71f"));
			break;
		case -2:
			order_canceled.setTextColor(Color.parseColor("#eeb71f"));
			break;
		case 5:
			order_finished.setTextColor(Color.parseColor("#eeb71f"));
			break;
		case 6:
			order_rental.setTextColor(Color.parseColor("#eeb71f"));
			break;
		default:
			break;
		}
	}

}
