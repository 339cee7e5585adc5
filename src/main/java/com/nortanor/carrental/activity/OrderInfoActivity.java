/*
 * Displays one order, received as a serialized OrderInfo under the intent extra "order", and
 * offers an action in the title bar that depends on its status. For an unpaid order, the action
 * copies the order's fields into the static SelfDrivingFragment.orderInfo and opens
 * PayOrderActivity, which reads them from there. For status 1, it asks for confirmation, then
 * posts a refund request to one of two endpoints chosen by the order's payment type. The outcome
 * is shown in a success dialog that closes the screen, a failure dialog, or a toast. onCreate must
 * inject the annotated views before init reads them.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.OrderInfo;
import com.nortanor.carrental.bean.Result;
import com.nortanor.carrental.bean.order.OrderItem;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.DateUtils;
import com.nortanor.carrental.utils.DecimalUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class OrderInfoActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_text)
	private TextView title;
	/**
	 * The title bar's right slot is used as the action button. init hides it and shows it only for
	 * unpaid orders and for status 1.
	 */
	@ViewInject(R.id.title_right)
	private TextView cancelOrder;
	private Activity activity;
	private HttpConnectionUtils http;
	/**
	 * Filled from the passed order in init and read later by cancelOrder when it builds the refund
	 * request.
	 */
	private String orderNo = "";
	// 图片加载器
	private BitmapUtils imageloader;

	@ViewInject(R.id.confirm_order_car_image)
	private ImageView order_car_image; // 车型图片
	@ViewInject(R.id.confirm_order_car_name)
	private TextView order_car_name; // 车型名称
	@ViewInject(R.id.confirm_order_car_info)
	private TextView order_car_info; // 车辆信息
	@ViewInject(R.id.order_orderid)
	private TextView order_orderid; // 订单号

	@ViewInject(R.id.order_borrowcar_label)
	private TextView order_borrowcar_label; // 取车位置
	@ViewInject(R.id.order_borrowcar)
	private TextView order_borrowcar; // 取车位置名称
	@ViewInject(R.id.order_borrowcar_time)
	private TextView order_borrowcar_time; // 取车时间

	@ViewInject(R.id.order_returncar_label)
	private TextView order_returncar_label; // 还车位置
	@ViewInject(R.id.order_returncar)
	private TextView order_returncar; // 还车位置名称
	@ViewInject(R.id.order_returncar_time)
	private TextView order_returncar_time; // 还车时间

	@ViewInject(R.id.order_rentaltime)
	private TextView order_rentaltime; // 租赁天数

	@ViewInject(R.id.order_info_amount)
	private TextView orderinfo_amount; // 订单金额

	@ViewInject(R.id.order_info_state)
	private TextView orderinfo_state; // 订单状态

	@ViewInject(R.id.order_info_certificate)
	private TextView orderinfo_certificate; // 订单凭证

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		// Injection must run after setContentView, so the annotated fields can be found in the
		// inflated layout, and before init, which uses them.
		ViewUtils.inject(this);
		activity = this;
		http = HttpConnectionUtils.getInstance();
		imageloader = new BitmapUtils(activity);

		init();
		setListener();

	}

	private void init() {
		title.setText("订单详情");
		cancelOrder.setVisibility(View.INVISIBLE);
		// The extra is required: without it, order is null and the next line throws.
		final OrderInfo order = (OrderInfo) getIntent().getSerializableExtra("order");
		orderNo = order.getOrderNo();
		// Statuses -3 and -2 only get grey text. -1 gets the pay action, 1 to 4 get orange text
		// and 5 gets blue. Any other value leaves the state label as the layout defines it.
		if (order.getOrderSta() == -3) {
			orderinfo_state.setTextColor(Color.parseColor("#666666"));
			orderinfo_state.setText("订单状态：正在取消中");
		} else if (order.getOrderSta() == -2) {
			orderinfo_state.setTextColor(Color.parseColor("#666666"));
			orderinfo_state.setText("订单状态：已取消");
		} else if (order.getOrderSta() == -1) {
			orderinfo_state.setTextColor(Color.parseColor("#666666"));
			orderinfo_state.setText("订单状态：未支付");
			cancelOrder.setText("支付订单");
			cancelOrder.setVisibility(View.VISIBLE);
			cancelOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A fresh OrderItem is built each time, so the pay screen sees only this
					// order's data and nothing left over from an earlier booking flow.
					SelfDrivingFragment.orderInfo = new OrderItem();
					SelfDrivingFragment.orderInfo.order_no = order.getOrderNo();
					SelfDrivingFragment.orderInfo.carrental_sum = order.getPrice();
					SelfDrivingFragment.orderInfo.vehicle_image = order.getImg();
					SelfDrivingFragment.orderInfo.vehicle_name = order.getType();
					SelfDrivingFragment.orderInfo.vehicle_info = order.getPfbz() + " | " + "乘坐"
							+ order.getPerson() + "人";
					SelfDrivingFragment.orderInfo.vehicle_info1 = order.getPfbz();
					SelfDrivingFragment.orderInfo.vehicle_info2 = order.getCarNum();
					SelfDrivingFragment.orderInfo.vehicle_info3 = order.getPerson();

					// Only one of address or store name is filled for each leg, and the flag tells
					// the pay screen which one to read. For example, isscsm "1" sets the delivery
					// address and leaves borrowcar_storename unset.
					if ("1".equals(order.getIsscsm())) {
						SelfDrivingFragment.orderInfo.borrowcar_isvisit_flag = true;
						SelfDrivingFragment.orderInfo.borrowcar_addr = order.getScdz();
					} else {
						SelfDrivingFragment.orderInfo.borrowcar_isvisit_flag = false;
						SelfDrivingFragment.orderInfo.borrowcar_storename = order.getQcmd();
					}
					if ("1".equals(order.getIssmqc())) {
						SelfDrivingFragment.orderInfo.returncar_isvisit_flag = true;
						SelfDrivingFragment.orderInfo.returncar_addr = order.getQcdz();
					} else {
						SelfDrivingFragment.orderInfo.returncar_isvisit_flag = false;
						SelfDrivingFragment.orderInfo.returncar_storename = order.getHcmd();
					}

					// days must be a numeric string. Otherwise parseInt throws and the pay screen
					// is not opened.
					SelfDrivingFragment.orderInfo.rental_time = Integer.parseInt(order.getDays());
					SelfDrivingFragment.orderInfo.borrowcar_time = DateUtils
							.todatetime(order.getStaTime());
					SelfDrivingFragment.orderInfo.returncar_time = DateUtils
							.todatetime(order.getStoTime());
					Intent intent = new Intent(activity, PayOrderActivity.class);
					startActivity(intent);
				}
			});
		} else if (order.getOrderSta() >= 1 && order.getOrderSta() <= 4) {
			orderinfo_state.setTextColor(Color.parseColor("#eb7b20"));
			orderinfo_state.setText("订单状态：租赁中");
			// Within the rental group, only status 1 gets the cancel action. The order's payment
			// type is passed on, which later selects the refund endpoint.
			if (order.getOrderSta() == 1) {
				cancelOrder.setText("取消订单");
				cancelOrder.setVisibility(View.VISIBLE);
				cancelOrder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrderDialog(order.getZfType());
					}
				});
			}
		} else if (order.getOrderSta() == 5) {
			orderinfo_state.setTextColor(Color.parseColor("#2092eb"));
			orderinfo_state.setText("订单状态：已完成");
		}
		// The price is shown with the yuan sign after going through DecimalUtils.DecimalFormat.
		orderinfo_amount.setText("￥" + DecimalUtils.DecimalFormat(order.getPrice()));

		// On a failed image load, the bundled vehicle drawable is shown, so the slot is never left
		// blank.
		imageloader.display(order_car_image, order.getImg(), new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2,
					BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				arg0.setImageBitmap(arg2);
			}

			@Override
			public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
				arg0.setImageResource(R.drawable.vehicle);
			}
		});
		order_car_name.setText(order.getType());
		order_car_info.setText(order.getPfbz() + " | " + "乘坐" + order.getPerson() + "人");

		order_orderid.setText(order.getOrderNo());

		// The same "1" checks as the pay handler pick between the delivery or pickup address and
		// the store name, along with the matching label.
		if ("1".equals(order.getIsscsm())) {
			order_borrowcar_label.setText("送车上门");
			order_borrowcar.setText(order.getScdz());
		} else {
			order_borrowcar_label.setText("取车门店");
			order_borrowcar.setText(order.getQcmd());
		}

		if ("1".equals(order.getIssmqc())) {
			order_returncar_label.setText("上门取车");
			order_returncar.setText(order.getQcdz());
		} else {
			order_returncar_label.setText("还车门店");
			order_returncar.setText(order.getHcmd());
		}

		order_rentaltime.setText(order.getDays());
		order_borrowcar_time.setText(DateUtils.todatetime(order.getStaTime()));
		order_returncar_time.setText(DateUtils.todatetime(order.getStoTime()));

	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	/**
	 * payMethod is final so the anonymous confirm listener can capture it and pass it to
	 * cancelOrder.
	 */
	private void cancelOrderDialog(final int payMethod) {
		final Dialog dialog = new Dialog(activity, R.style.NoTitleDialog);
		View convertview = LayoutInflater.from(activity).inflate(R.layout.dialog_cancel_order,
				null);
		TextView order_ok = (TextView) convertview.findViewById(R.id.cancel_order_ok);
		TextView order_cancel = (TextView) convertview.findViewById(R.id.cancel_order_cancel);

		order_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refund request starts before this dialog is dismissed. Its progress dialog
				// then replaces this one on screen.
				cancelOrder(payMethod);
				dialog.dismiss();
			}
		});

		order_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(convertview);
		// The dialog cannot be cancelled, so it closes only through its two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Requires a logged-in user, because Constant.userinfo is read without a null check when
	 * building the request.
	 */
	private void cancelOrder(int payMethod) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle("退款");
		dialog.setMessage("正在处理中...");
		dialog.show();
		// The refund endpoint defaults to the Alipay one and switches to the WeChat one only when
		// payMethod is 1. Any other value uses the Alipay URL.
		String refundUrl = Constant.server() + "/car-api//alipay/alipay_applyRefund";
		if (payMethod == 1) {
			refundUrl = Constant.server() + "/car-api//weixin/get_weixinRefund";
		}
		System.out.println(refundUrl);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", Constant.userinfo.getUid());
		params.put("orderNo", orderNo);
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, refundUrl, params.entrySet(),
				new BaseParser<Result>() {
					@Override
					public Result parseObject(String data) {
						return JSON.parseObject(data, Result.class);
					}
				}, new HttpConnectionUtils.JsonRequestCallBack<Result>() {
					@Override
					public void success(Result object) {
						Log.d("httpConnectionOk", object.toString());
						// The progress dialog is dismissed on both success and fail, so it never
						// stays up after the request completes.
						dialog.dismiss();

						// ret 0 means the refund was accepted, and 30012 opens the failure dialog.
						// Any other code produces a generic busy toast and keeps the screen open.
						int res = Integer.parseInt(object.getRet());
						if (res == 0) {
							canceledOrderSuccessDialog();
						} else if (res == 30012) {
							canceledOrderFailedDialog();
						} else {
							Toast.makeText(activity, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void fail(String errorinfo) {
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
						dialog.dismiss();
						Toast.makeText(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Acknowledging this dialog also finishes the activity, so the user goes back to the previous
	 * screen instead of seeing the old status.
	 */
	private void canceledOrderSuccessDialog() {
		final Dialog dialog = new Dialog(activity, R.style.NoTitleDialog);
		View convertview = LayoutInflater.from(activity).inflate(
				R.layout.dialog_cancel_order_success, null);
		TextView know = (TextView) convertview.findViewById(R.id.know);

		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finishActivity();
			}
		});

		dialog.setContentView(convertview);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Unlike the success dialog, this one only closes itself and leaves the order screen open.
	 */
	private void canceledOrderFailedDialog() {
		final Dialog dialog = new Dialog(activity, R.style.NoTitleDialog);
		View convertview = LayoutInflater.from(activity).inflate(
				R.layout.dialog_cancel_order_failed, null);
		TextView know = (TextView) convertview.findViewById(R.id.know);

		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(convertview);
		dialog.setCancelable(false);
		dialog.show();
	}

}
