/*
 * Lets the user pick one of two payment methods and pay the shared order held in
 * SelfDrivingFragment.orderInfo. onCreate fills the views, init shows the formatted total and
 * preselects Alipay, and setListener wires the two rows and the pay button. The pay button reads
 * payMethod, which only select changes, and branches to alipay or wechatPay. alipay runs the
 * blocking PayTask on a worker thread and passes its result string back to the UI thread, where it
 * is parsed and acted on.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.utils.DecimalUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pays SelfDrivingFragment.orderInfo with Alipay or WeChat Pay. Alipay answers here: "9000"
 * (paid) and "8000" (being processed) open FinishedOrderActivity, anything else shows the
 * pay-failed dialog. WeChat answers in wxapi.WXPayEntryActivity.
 */
public class PayOrderActivity extends BaseActivity {
	/**
	 * Internal codes stored in payMethod; they are only compared with each other and never sent
	 * anywhere.
	 */
	private static final int ALIPAY = 0;
	private static final int WECHAT = 1;

	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;
	@ViewInject(R.id.pay_order_amount)
	private TextView amount;
	@ViewInject(R.id.alipay)
	private View alipay;
	@ViewInject(R.id.alipay_isSelect)
	private ImageView alipay_isSelect;
	@ViewInject(R.id.wechat)
	private View wechat;
	@ViewInject(R.id.wechat_isSelect)
	private ImageView wechat_isSelect;
	@ViewInject(R.id.pay_order)
	private TextView pay;

	private Activity activity;
	/**
	 * Starts as ALIPAY, so pressing pay before tapping either row pays with Alipay; init also
	 * calls select(ALIPAY) so the check marks match.
	 */
	private int payMethod = ALIPAY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		ViewUtils.inject(this);
		// Kept so the anonymous listeners and the worker thread can use the activity as a Context
		// without qualifying this.
		activity = this;
		init();
		setListener();
	}

	private void init() {
		title.setText("支付订单");
		nullbtn.setVisibility(View.INVISIBLE);
		// Builds the shown total the same way as the total_fee sent to Alipay, from priceSum()
		// passed through DecimalUtils.DecimalFormat.
		amount.setText("￥" + DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.priceSum()));
		select(ALIPAY);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		alipay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(ALIPAY);
			}
		});
		wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(WECHAT);
			}
		});
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (payMethod == WECHAT) {
					wechatPay();
				} else {
					alipay();
				}
			}
		});
	}

	/**
	 * Stores the method and swaps the two check images: the chosen row gets checked_ and the other
	 * gets checked, so one row at a time shows as selected.
	 */
	private void select(int method) {
		payMethod = method;
		alipay_isSelect.setImageResource(method == ALIPAY ? R.drawable.checked_ : R.drawable.checked);
		wechat_isSelect.setImageResource(method == WECHAT ? R.drawable.checked_ : R.drawable.checked);
	}

	private void alipay() {
		// Quoted key="value" pairs joined by &: out_trade_no is the order number, subject is the
		// vehicle name and total_fee is the formatted total.
		final String orderString = "out_trade_no=\"" + SelfDrivingFragment.orderInfo.order_no
				+ "\"&subject=\"" + SelfDrivingFragment.orderInfo.vehicle_name
				+ "\"&total_fee=\"" + DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.priceSum()) + "\"";
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread rather than
		// on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderString, true);
				// The outcome starts an activity or shows a dialog, so it is handled back on the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Takes the text between "resultStatus={" (14 characters, skipped by the
						// +14) and the first "}". For example, "resultStatus={9000};memo={}" gives
						// start 14 and end 18, which yields "9000".
						String resultStatus = result.substring(result.indexOf("resultStatus={") + 14,
								result.indexOf("}"));
						if ("9000".equals(resultStatus) || "8000".equals(resultStatus)) {
							Intent intent = new Intent(activity, FinishedOrderActivity.class);
							// The status goes on as an extra so the next screen can tell a
							// completed payment (9000) from one still processing (8000).
							intent.putExtra("resultStatus", resultStatus);
							startActivity(intent);
						} else {
							showPayFailedDialog();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Builds a WeChat request with the order number as prepayId and a timestamp in whole seconds
	 * (currentTimeMillis / 1000), then hands it to the WeChat client through sendReq. Nothing is
	 * awaited here.
	 */
	private void wechatPay() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.prepayId = SelfDrivingFragment.orderInfo.order_no;
		req.packageValue = "Sign=WXPay";
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		api.sendReq(req);
	}

	private void showPayFailedDialog() {
		// setCancelable(false) stops the back key and outside taps from closing the dialog, so
		// only the "know" view dismisses it.
		final Dialog dialog = new Dialog(activity, R.style.NoTitleDialog);
		View convertview = LayoutInflater.from(activity).inflate(R.layout.dialog_payfailed, null);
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
