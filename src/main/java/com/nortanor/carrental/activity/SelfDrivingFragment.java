/*
 * Builds the self-drive booking screen, where the user picks pickup and return locations and
 * date-times, then moves on to car selection. Each location is a city plus either a store or, when
 * the visit toggle is on, an address; the choices come back through onActivityResult keyed by
 * request code and are held in the data_* fields. The time dialog writes startDate and endDate and
 * derives the day, hour and minute difference plus the billed day count. The select-car click
 * checks all of this and copies it into the static orderInfo before starting SelectCarActivity.
 * Separately, each onStart fetches a banner list over HTTP and starts a thread that pages the
 * banner pager every five seconds until it is interrupted.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.AddrItem;
import com.nortanor.carrental.bean.BannerBean;
import com.nortanor.carrental.bean.BannerResult;
import com.nortanor.carrental.bean.order.OrderItem;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.network.HttpConnectionUtils.JsonRequestCallBack;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.BaiduCityCode;
import com.nortanor.carrental.utils.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.Date;
import java.util.List;

public class SelfDrivingFragment extends Fragment {

	private Activity activity;
	private TextView title;
	private ImageButton back, nullbtn;
	private LinearLayout ll_image_counts;
	private ViewPager viewpager;
	private ImageButton borrowcar_isvisit, returncar_isvisit;
	private View borrowcar_cityview, returncar_cityview;
	private View borrowcar_storeview, returncar_storeview;
	private View borrowcar_addrview, returncar_addrview;
	private TextView borrowcar_city, returncar_city;
	private TextView borrowcar_store, returncar_store;
	private TextView borrowcar_addr, returncar_addr;
	private TextView rentaltime;
	private TextView borrowcar_time, returncar_time;
	private TextView selectcar;

	/**
	 * false means store mode, with the store row shown; true means address mode, with the address
	 * row shown. The toggle listeners flip these and the select-car check reads them.
	 */
	private boolean borrowcar_isvisit_flag = false, returncar_isvisit_flag = false;
	/**
	 * Both codes are taken from CarRentalActivity.city when the fragment object is created; city
	 * results and locCityCallBack overwrite them later.
	 */
	private String data_borrowCarCityCode = BaiduCityCode.getCityCode(CarRentalActivity.city),
			data_returnCarCityCode = BaiduCityCode.getCityCode(CarRentalActivity.city);
	/**
	 * An empty string means no store has been chosen yet; the select-car click tests this with
	 * TextUtils.isEmpty.
	 */
	private String data_borrowCarStoreId = "", data_returnCarStoreId = "";
	/**
	 * null means no address has been chosen; a new city result resets it to null.
	 */
	private AddrItem data_borrowCarAddr = null, data_returnCarAddr = null;
	/**
	 * Public and static; onStart replaces it and the select-car click fills it just before
	 * SelectCarActivity starts.
	 */
	public static OrderItem orderInfo;

	private HttpConnectionUtils http;
	private BitmapUtils imageloader;
	private Thread thread;
	// 图片轮播
	private List<BannerBean> banners;
	private ImagePagerAdapter pageradapter;

	/**
	 * Picker indices from the last confirmed dialog, so reopening a dialog starts where the user
	 * left off; they default to 0.
	 */
	private int borrow_date_cache, borrow_time_cache;
	private int return_date_cache, return_time_cache;

	// 时间选择器数据
	private String[] date_values;
	/**
	 * Twenty half-hour slots from 08:30 to 18:00; the time picker's index points into this array.
	 */
	private String[] time_values = { "08:30", "09:00", "09:30", "10:00", "10:30", "11:00", "11:30", "12:00", "12:30",
			"13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30", "18:00" };
	/**
	 * Number of selectable dates: 60 pickup dates counted from today and 90 return dates counted
	 * from the pickup date.
	 */
	private int toStart = 60, toEnd = 90;
	// 租车时间
	private Date startDate = null, endDate = null;
	/**
	 * Stays 0 until both dates are set; after that it is at least 1.
	 */
	private int timeSum = 0;// 时间总数,用作计费规则
	private int l_day, l_hour, l_min;// 时间差
	/**
	 * Captured when the pickup date list is built, so pickup date index i means today plus i days
	 * in both the labels and startDate.
	 */
	private Date today;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// findView must run before init and setListener, because both of them use the view fields
		// it assigns.
		View convertView = inflater.inflate(R.layout.fragment_self_driving, null);
		activity = getActivity();
		http = HttpConnectionUtils.getInstance();
		imageloader = new BitmapUtils(activity);
		findView(convertView);
		init();
		setListener();

		return convertView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The static order is replaced on each start so values from an earlier visit do not carry
		// over.
		orderInfo = new OrderItem();
		// Banners are fetched again on every start, and each successful load starts a new rotation
		// thread.
		loaddata();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Interrupting wakes the rotation thread from its sleep, which makes its loop break.
		if (thread != null) {
			thread.interrupt();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 with non-null data is handled; the request code tells which row and
		// which side the result belongs to.
		if (resultCode == 200 && data != null) {
			if (requestCode == 8001) {// 取车点-城市
				// A new city clears that side's store id and address, and blanks their labels,
				// because they were chosen within the old city.
				data_borrowCarCityCode = BaiduCityCode.getCityCode(data.getStringExtra("city"));
				borrowcar_city.setText(data.getStringExtra("city"));
				data_borrowCarStoreId = "";
				data_borrowCarAddr = null;
				borrowcar_store.setText("");
				borrowcar_addr.setText("");
			}
			if (requestCode == 8021) {// 还车点-城市
				data_returnCarCityCode = BaiduCityCode.getCityCode(data.getStringExtra("city"));
				returncar_city.setText(data.getStringExtra("city"));
				data_returnCarStoreId = "";
				data_returnCarAddr = null;
				returncar_store.setText("");
				returncar_addr.setText("");
			}
			if (requestCode == 8002) {// 取车点-门店
				// A store result sets both the id and the shown name, and darkens the text to show
				// that a value was chosen.
				data_borrowCarStoreId = data.getStringExtra("storeid");
				borrowcar_store.setText(data.getStringExtra("store"));
				borrowcar_store.setTextColor(Color.parseColor("#333333"));
			}
			if (requestCode == 8022) {// 还车点-门店
				data_returnCarStoreId = data.getStringExtra("storeid");
				returncar_store.setText(data.getStringExtra("store"));
				returncar_store.setTextColor(Color.parseColor("#333333"));
			}
			if (requestCode == 8003) {// 取车点-地址
				// An address result also carries a store id, which is kept with the AddrItem; only
				// the item's name is shown.
				data_borrowCarStoreId = data.getStringExtra("storeid");
				data_borrowCarAddr = (AddrItem) data.getSerializableExtra("addritem");
				borrowcar_addr.setText(data_borrowCarAddr.name);
				borrowcar_addr.setTextColor(Color.parseColor("#333333"));
			}
			if (requestCode == 8023) {// 还车点-地址
				data_returnCarStoreId = data.getStringExtra("storeid");
				data_returnCarAddr = (AddrItem) data.getSerializableExtra("addritem");
				returncar_addr.setText(data_returnCarAddr.name);
				returncar_addr.setTextColor(Color.parseColor("#333333"));
			}
		}
	}

	private void init() {
		// The title bar's side buttons are hidden on this screen, and the rental-days label starts
		// at 0.
		back.setVisibility(View.INVISIBLE);
		nullbtn.setVisibility(View.INVISIBLE);
		rentaltime.setText("0");
		borrowcar_city.setText(CarRentalActivity.city);
		returncar_city.setText(CarRentalActivity.city);
	}

	private void findView(View convertView) {
		title = (TextView) convertView.findViewById(R.id.title_text);
		back = (ImageButton) convertView.findViewById(R.id.title_left);
		nullbtn = (ImageButton) convertView.findViewById(R.id.title_right);
		viewpager = (ViewPager) convertView.findViewById(R.id.self_driving_viewpager);
		ll_image_counts = (LinearLayout) convertView.findViewById(R.id.ll_image_counts);
		borrowcar_isvisit = (ImageButton) convertView.findViewById(R.id.self_driving_borrowcar_isvisit);
		borrowcar_cityview = convertView.findViewById(R.id.self_driving_borrowcar_cityview);
		borrowcar_storeview = convertView.findViewById(R.id.self_driving_borrowcar_storeview);
		borrowcar_addrview = convertView.findViewById(R.id.self_driving_borrowcar_addrview);
		borrowcar_city = (TextView) convertView.findViewById(R.id.self_driving_borrowcar_city);
		borrowcar_store = (TextView) convertView.findViewById(R.id.self_driving_borrowcar_store);
		borrowcar_addr = (TextView) convertView.findViewById(R.id.self_driving_borrowcar_addr);
		returncar_isvisit = (ImageButton) convertView.findViewById(R.id.self_driving_returncar_isvisit);
		returncar_cityview = convertView.findViewById(R.id.self_driving_returncar_cityview);
		returncar_storeview = convertView.findViewById(R.id.self_driving_returncar_storeview);
		returncar_addrview = convertView.findViewById(R.id.self_driving_returncar_addrview);
		returncar_city = (TextView) convertView.findViewById(R.id.self_driving_returncar_city);
		returncar_store = (TextView) convertView.findViewById(R.id.self_driving_returncar_store);
		returncar_addr = (TextView) convertView.findViewById(R.id.self_driving_returncar_addr);
		rentaltime = (TextView) convertView.findViewById(R.id.self_driving_rentaltime);
		borrowcar_time = (TextView) convertView.findViewById(R.id.self_driving_borrowcar_time);
		returncar_time = (TextView) convertView.findViewById(R.id.self_driving_returncar_time);
		selectcar = (TextView) convertView.findViewById(R.id.self_driving_selectcar);
	}

	private void setListener() {
		// Switches pickup between store mode and address mode; only one of the store and address
		// rows is visible at a time.
		borrowcar_isvisit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				borrowcar_isvisit_flag = !borrowcar_isvisit_flag;
				if (!borrowcar_isvisit_flag) {
					borrowcar_isvisit.setImageResource(R.drawable.close);
					borrowcar_storeview.setVisibility(View.VISIBLE);
					borrowcar_addrview.setVisibility(View.GONE);
				} else {
					borrowcar_isvisit.setImageResource(R.drawable.open);
					borrowcar_storeview.setVisibility(View.GONE);
					borrowcar_addrview.setVisibility(View.VISIBLE);
				}
			}
		});
		borrowcar_cityview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// City, store and address pickers are started for a result, so their choices
				// arrive in onActivityResult under this side's request code.
				Intent intent = new Intent(activity, SelectCityActivity.class);
				startActivityForResult(intent, 8001);
			}
		});
		borrowcar_storeview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SelectStoreActivity.class);
				// The store list is given the current pickup city code, so it can offer stores in
				// that city.
				intent.putExtra("cityCode", data_borrowCarCityCode);
				startActivityForResult(intent, 8002);
			}
		});
		borrowcar_addrview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchAddrActivity.class);
				// flag false marks the pickup side, and the return side sends true; the city name
				// is derived from the stored code.
				intent.putExtra("flag", false);
				intent.putExtra("city", BaiduCityCode.getCity(data_borrowCarCityCode));
				startActivityForResult(intent, 8003);
			}
		});
		// Same toggle as on the pickup side, applied to the return rows.
		returncar_isvisit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				returncar_isvisit_flag = !returncar_isvisit_flag;
				if (!returncar_isvisit_flag) {
					returncar_isvisit.setImageResource(R.drawable.close);
					returncar_storeview.setVisibility(View.VISIBLE);
					returncar_addrview.setVisibility(View.GONE);
				} else {
					returncar_isvisit.setImageResource(R.drawable.open);
					returncar_storeview.setVisibility(View.GONE);
					returncar_addrview.setVisibility(View.VISIBLE);
				}
			}
		});
		returncar_cityview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SelectCityActivity.class);
				startActivityForResult(intent, 8021);
			}
		});
		returncar_storeview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SelectStoreActivity.class);
				intent.putExtra("cityCode", data_returnCarCityCode);
				startActivityForResult(intent, 8022);
			}
		});
		returncar_addrview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchAddrActivity.class);
				intent.putExtra("flag", true);
				intent.putExtra("city", BaiduCityCode.getCity(data_returnCarCityCode));
				startActivityForResult(intent, 8023);
			}
		});
		borrowcar_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// false opens the dialog for the pickup time and true for the return time.
				setdatetimedialog(false);
			}
		});
		returncar_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setdatetimedialog(true);
			}
		});
		selectcar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: pickup location, return
				// location, both times set, pickup not in the past, then the duration rules.
				if ((!borrowcar_isvisit_flag && TextUtils.isEmpty(data_borrowCarStoreId))
						|| (borrowcar_isvisit_flag && data_borrowCarAddr == null)) {
					Toast.makeText(activity, "基本信息不完全", Toast.LENGTH_SHORT).show();
					Log.d("???",
							borrowcar_isvisit_flag + ":" + data_borrowCarStoreId + ":" + data_borrowCarAddr + "");
					return;
				}
				if ((!returncar_isvisit_flag && TextUtils.isEmpty(data_returnCarStoreId))
						|| (returncar_isvisit_flag && data_returnCarAddr == null)) {
					Toast.makeText(activity, "基本信息不完全", Toast.LENGTH_SHORT).show();
					Log.d("???",
							returncar_isvisit_flag + ":" + data_returnCarStoreId + ":" + data_returnCarAddr + "");
					return;
				}
				if (startDate == null || endDate == null) {
					Toast.makeText(activity, "基本信息不完全", Toast.LENGTH_SHORT).show();
					return;
				}
				if (startDate.before(new Date())) {
					Toast.makeText(activity, "取车时间不得小于当前时间", Toast.LENGTH_SHORT).show();
					return;
				}
				// timeSum is 1 for any difference under a day, negative ones included, so the
				// parts are checked here. For example, a return 30 minutes before pickup gives
				// l_day 0, l_hour 0 and l_min -30, which is rejected.
				if (timeSum == 1) {
					if (l_day < 0 || l_hour < 0 || l_min < 0) {
						Toast.makeText(activity, "还车时间不得小于取车时间", Toast.LENGTH_SHORT).show();
						return;
					}
					if (l_day == 0 && l_hour == 0 && l_min == 0) {
						Toast.makeText(activity, "还车时间不得小于取车时间", Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (timeSum > 90) {
					Toast.makeText(activity, "最长出租天数为90天", Toast.LENGTH_SHORT).show();
					return;
				}
				orderInfo.borrowcar_isvisit_flag = borrowcar_isvisit_flag;// 取车走访
				orderInfo.borrowcar_city = data_borrowCarCityCode;// 取车城市
				// In store mode the address is cleared to an empty string; in address mode the
				// coordinates and the store id that came with the address are copied instead.
				if (!orderInfo.borrowcar_isvisit_flag) {// 门店取车
					orderInfo.borrowcar_store = data_borrowCarStoreId;// 门店取车,取车门店id
					orderInfo.borrowcar_storename = borrowcar_store.getText().toString();// 门店取车,取车门店名称
					orderInfo.borrowcar_addr = "";// 门店取车,取车地址
				} else {// 走访取车
					// The address line joins the AddrItem address and name with a full-width
					// comma.
					orderInfo.borrowcar_addr = data_borrowCarAddr.address + "，" + data_borrowCarAddr.name;// 走访取车,取车地址
					orderInfo.borrowcar_addr_longtitude = data_borrowCarAddr.longitude;// 走访取车,取车地址经纬度
					orderInfo.borrowcar_addr_latitude = data_borrowCarAddr.latitude;// 走访取车,取车地址经纬度
					orderInfo.borrowcar_store = data_borrowCarStoreId;// 走访取车,取车门店id
				}
				orderInfo.returncar_isvisit_flag = returncar_isvisit_flag;// 还车走访
				orderInfo.returncar_city = data_returnCarCityCode;// 还车城市
				if (!orderInfo.returncar_isvisit_flag) {// 门店还车
					orderInfo.returncar_store = data_returnCarStoreId;// 门店还车,还车门店id
					orderInfo.returncar_storename = returncar_store.getText().toString();// 门店还车,还车门店名称
					orderInfo.returncar_addr = "";// 门店还车,还车地址
				} else {// 走访还车
					orderInfo.returncar_addr = data_returnCarAddr.address + "，" + data_returnCarAddr.name;// 走访还车,还车地址
					orderInfo.returncar_addr_longtitude = data_returnCarAddr.longitude;// 走访还车,还车地址经纬度
					orderInfo.returncar_addr_latitude = data_returnCarAddr.latitude;// 走访还车,还车地址经纬度
					// For a return visit in the pickup city, the pickup store id is used; in
					// another city, the store id that came with the return address is used.
					if (data_borrowCarCityCode.equals(data_returnCarCityCode)) {// 还车城市同取车城市
						orderInfo.returncar_store = data_borrowCarStoreId;// 走访还车,还车门店id
					} else {
						orderInfo.returncar_store = data_returnCarStoreId;// 走访还车,还车门店id
					}
				}
				orderInfo.borrowcar_time = DateUtils.tolocalstring(startDate);// 计划取车时间
				orderInfo.returncar_time = DateUtils.tolocalstring(endDate);// 计划还车时间
				// Besides the billed day count, the raw day, hour and minute difference is stored
				// as well.
				orderInfo.rental_time = timeSum;// 租车时间(天为单位)
				orderInfo.rental_day = l_day;
				orderInfo.rental_hour = l_hour;
				orderInfo.rental_min = l_min;// 租车时间差(日时分)
				Intent intent = new Intent(activity, SelectCarActivity.class);
				startActivity(intent);
			}
		});
	}

	private void loaddata() {
		// Posts with no parameters and parses the body into a BannerResult with fastjson.
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post,
				Constant.server() + "/car-api//car/getBannerList", null,
				new BaseParser<BannerResult>() {
					@Override
					public BannerResult parseObject(String data) {
						return JSON.parseObject(data, BannerResult.class);
					}
				}, new JsonRequestCallBack<BannerResult>() {

					@Override
					public void success(BannerResult object) {
						Log.d("httpConnectionOk", object.toString());
						// Only ret 0 is treated as success; for any other value the banners and
						// the pager are left unchanged.
						int res = Integer.parseInt(object.getRet());
						if (res == 0) {
							banners = object.getData().getBannerList();

							// A new adapter is made for each load, so the pager shows the latest
							// banner list.
							pageradapter = new ImagePagerAdapter();
							viewpager.setAdapter(pageradapter);

							// A new rotation thread starts after each successful load, in place of
							// the one before. loaddata runs on every onStart, and onStop interrupts
							// the current thread.
							if (thread != null) {
								// The thread from an earlier load is stopped before the new one
								// starts, so only one thread advances the pager.
								thread.interrupt();
							}
							thread = new Thread(new AutoViewPager());
							thread.start();
						}
					}

					@Override
					public void fail(String errorinfo) {
						// Failures are only logged; the pager keeps any adapter it already has.
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
					}
				});
	}

	/** 时间选择器 */
	private void setdatetimedialog(final boolean flag) {
		// Builds the date labels for the chosen side; the return side needs startDate, so the
		// return time can only be chosen after the pickup time.
		if (!initdatevalues(flag)) {
			Toast.makeText(activity, "请先选择取车时间", Toast.LENGTH_SHORT).show();
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.NoTitleDialog);
		View convertview = LayoutInflater.from(activity).inflate(R.layout.custom_datetime_picker, null);
		final NumberPicker datepicker = (NumberPicker) convertview.findViewById(R.id.new_act_date_picker);
		final NumberPicker timepicker = (NumberPicker) convertview.findViewById(R.id.new_act_time_picker);
		TextView picker_title = (TextView) convertview.findViewById(R.id.picker_title);
		TextView picker_ok = (TextView) convertview.findViewById(R.id.picker_ok);
		TextView picker_cancel = (TextView) convertview.findViewById(R.id.picker_cancel);
		datepicker.setDisplayedValues(date_values);
		datepicker.setMinValue(0);
		datepicker.setMaxValue(date_values.length - 1);
		// Blocking descendant focus keeps the pickers' text from being edited by keyboard, and
		// wrapping is off, so the index always stays within the arrays.
		datepicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		datepicker.setWrapSelectorWheel(false);
		timepicker.setDisplayedValues(time_values);
		timepicker.setMinValue(0);
		timepicker.setMaxValue(time_values.length - 1);
		timepicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		timepicker.setWrapSelectorWheel(false);
		// The title and the starting indices come from the cache of the side being edited.
		if (!flag) {
			picker_title.setText("取车时间");
			datepicker.setValue(borrow_date_cache);
			timepicker.setValue(borrow_time_cache);
		} else {
			picker_title.setText("还车时间");
			datepicker.setValue(return_date_cache);
			timepicker.setValue(return_time_cache);
		}
		picker_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flag) {
					borrowcar_time
							.setText(date_values[datepicker.getValue()] + " " + time_values[timepicker.getValue()]);
					// The pickup date is today plus the date index in days, combined with the
					// chosen slot through DateUtils.parseDate.
					Date tmp = DateUtils.dateOperation(today, datepicker.getValue());
					startDate = DateUtils.parseDate(tmp, time_values[timepicker.getValue()]);
					Log.d("SelfDriving", startDate.toLocaleString());
					borrow_date_cache = datepicker.getValue();
					borrow_time_cache = timepicker.getValue();
				} else {
					returncar_time
							.setText(date_values[datepicker.getValue()] + " " + time_values[timepicker.getValue()]);
					// The return date is counted from startDate, which matches the labels built by
					// initdatevalues for the return side.
					Date tmp = DateUtils.dateOperation(startDate, datepicker.getValue());
					endDate = DateUtils.parseDate(tmp, time_values[timepicker.getValue()]);
					Log.d("SelfDriving", endDate.toLocaleString());
					return_date_cache = datepicker.getValue();
					return_time_cache = timepicker.getValue();
				}
				// The difference is recomputed whenever either side is confirmed while both dates
				// exist.
				if (startDate != null && endDate != null) {
					long l = endDate.getTime() - startDate.getTime();
					// Integer division truncates toward zero. For example, a difference of 2 days
					// 5 hours 30 minutes gives l_day 2, l_hour 5 and l_min 30.
					l_day = (int) (l / (1000 * 24 * 60 * 60));
					l_hour = (int) (l / (1000 * 60 * 60) - l_day * 24);
					l_min = (int) (l / (1000 * 60) - l_day * 24 * 60 - l_hour * 60);
					Log.d("SelfDriving", l_day + " days " + l_hour + " hours " + l_min + " mins.");
					// Any difference under one day bills as 1 day. Otherwise 4 or more leftover
					// hours add a day: 2 days 5 hours bills 3, while 2 days 3 hours bills 2.
					if (l_day <= 0) {
						timeSum = 1;
					} else {
						if (l_hour >= 4) {
							timeSum = l_day + 1;
						} else {
							timeSum = l_day;
						}
					}
					rentaltime.setText(timeSum + "");
				}
				// Cancel closes the dialog without changing any date, cache or label.
				dialog.dismiss();
			}
		});
		picker_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(convertview);
		// Not cancelable, so only OK or Cancel can close the dialog.
		dialog.setCancelable(false);
		dialog.show();
	}

	private boolean initdatevalues(boolean flag) {
		// Pickup labels run from today over 60 days, and only the first one carries the today
		// suffix. Return labels run from startDate itself, which is index 0, over 90 days.
		if (!flag) {
			int len = toStart;
			date_values = new String[len];
			today = new Date();
			date_values[0] = DateUtils.dateFormatter1(today) + " 今天";
			for (int i = 1; i < len; i++) {
				Date thedate = DateUtils.dateOperation(today, i);
				date_values[i] = DateUtils.dateFormatter2(thedate);
			}
		} else {
			int len = toEnd;
			date_values = new String[len];
			// Returns false without building any labels when no pickup time has been confirmed;
			// the caller then shows a prompt.
			if (startDate == null) {
				return false;
			}
			for (int i = 0; i < len; i++) {
				Date thedate = DateUtils.dateOperation(startDate, i);
				date_values[i] = DateUtils.dateFormatter2(thedate);
			}
		}
		return true;
	}

	/**
	 * Takes the located city for pickup and return: the displayed names and the stored city codes.
	 */
	public void locCityCallBack(String city) {
		borrowcar_city.setText(city);
		returncar_city.setText(city);
		// Both sides get the same code; the stored store ids and addresses are left as they are.
		data_borrowCarCityCode = data_returnCarCityCode = BaiduCityCode.getCityCode(city);
	}

	// 轮播图自动切换
	class AutoViewPager implements Runnable {
		@Override
		public void run() {
			// The first advance is posted at once, then every 5 seconds. Paging is posted to the
			// UI thread because views may only be changed there.
			while (true) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
					}
				});
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}

	}

	/**
	 * Reports Integer.MAX_VALUE pages so paging forward never reaches an end; each position maps
	 * to a banner by position modulo the banner count.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Actual number of banners, used to draw the indicator dots; it is 0 when the list is
		 * missing.
		 */
		public int getRealCount() {
			return banners == null ? 0 : banners.size();
		}

		/**
		 * Never less than 1, so the modulo in instantiateItem and in the dot highlight never
		 * divides by zero.
		 */
		public int getMeasureCount() {
			int i = banners == null ? 0 : banners.size();
			return i < 1 ? 1 : i;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The indicator dots are rebuilt on every page instantiation. The dot matching the
			// visible page modulo the banner count is highlighted. With no banners, no dots are drawn.
			ll_image_counts.removeAllViews();
			for (int i = 0; i < getRealCount(); i++) {
				ImageView iv = new ImageView(activity);
				LayoutParams params = new LayoutParams(25, 15);
				iv.setLayoutParams(params);
				iv.setPadding(5, 0, 5, 0);
				iv.setImageResource(R.drawable.images_counts_0);
				// With 3 banners and current item 7, the dot at index 1 is highlighted.
				if (viewpager.getCurrentItem() % getMeasureCount() == i)
					iv.setImageResource(R.drawable.images_counts_1);
				iv.setScaleType(ScaleType.FIT_XY);
				ll_image_counts.addView(iv);
			}
			ImageView iv = new ImageView(activity);
			iv.setScaleType(ScaleType.FIT_XY);
			// The placeholder is set before loading starts and is set again if loading fails.
			iv.setImageResource(R.drawable.banner_818);
			String imageurl = "";
			if (banners != null && banners.size() != 0) {
				// With 3 banners, position 7 shows the banner at index 1.
				imageurl = banners.get(position % getMeasureCount()).getImg();
			}
			// xUtils BitmapUtils loads the image and calls back with the bitmap to show.
			imageloader.display(iv, imageurl, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					arg0.setImageBitmap(arg2);
				}

				@Override
				public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
					arg0.setImageResource(R.drawable.banner_818);
				}
			});
			container.addView(iv);
			// The view itself serves as the page key, which is why isViewFromObject compares by
			// identity and destroyItem removes the key from the container.
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
