/*
 * Shows and collects the service charges for a car rental order held in the static orderInfo
 * shared with SelfDrivingFragment. Each onStart posts the vehicle, day count and overtime to the
 * server, writes the returned prices into orderInfo and reveals the matching rows. The
 * no-compensate and invoice switches keep local flags that the next button merges into orderInfo
 * before next() routes on. next() sends the user to login or certification first, and their result
 * (request code 8021) calls next() again. canContinue blocks that path until a price load has
 * succeeded, and handedOn stops a late load from overwriting orderInfo after handoff.
 */
package com.nortanor.carrental.activity;

import static com.nortanor.carrental.activity.SelfDrivingFragment.orderInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.Constant;
import com.nortanor.carrental.bean.ServicePriceData;
import com.nortanor.carrental.bean.ServicePriceResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.network.HttpConnectionUtils.HttpUtilsMethod;
import com.nortanor.carrental.network.HttpConnectionUtils.JsonRequestCallBack;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.DecimalUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class SelectServiceActivity extends BaseActivity {

	private Activity activity;
	private HttpConnectionUtils http;

	/**
	 * True only after a price response with ret 0 has filled orderInfo; next() does nothing until
	 * then.
	 */
	private boolean canContinue = false;
	/**
	 * The user's switch state, combined with the server's offer when the next button is pressed.
	 */
	private boolean isNoCompensate = false;
	/**
	 * Set when next() opens the order confirmation after the latest reload began; that reload's
	 * answer then leaves orderInfo as the user's choices made it.
	 */
	private boolean handedOn = false;

	/**
	 * Whether an invoice is requested; while false the invoice title row is hidden and disabled.
	 */
	private boolean isNeedInvoice = false;
	/**
	 * Invoice title returned by InvoiceActivity (request 8098); the next button checks this value,
	 * not the EditText's text.
	 */
	private String data_invoicetitle;

	@ViewInject(R.id.title_text)
	private TextView title;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton nullbtn;

	@ViewInject(R.id.selectservice_required_insuranceView)
	private View required_insurance_view;
	@ViewInject(R.id.selectservice_required_insurance_sum)
	private TextView required_insurance_sum;
	@ViewInject(R.id.selectservice_required_insurance_detail)
	private TextView required_insurance_detail;

	@ViewInject(R.id.selectservice_required_borrowcarvisitView)
	private View required_borrowcarvisit_view;
	@ViewInject(R.id.selectservice_required_borrowcarvisit_sum)
	private TextView required_borrowcarvisit_sum;

	@ViewInject(R.id.selectservice_required_returncarvisitView)
	private View required_returncarvisit_view;
	@ViewInject(R.id.selectservice_required_returncarvisit_sum)
	private TextView required_returncarvisit_sum;

	@ViewInject(R.id.selectservice_required_longdistanceView)
	private View required_longdistance_view;
	@ViewInject(R.id.selectservice_required_longdistance_sum)
	private TextView required_longdistance_sum;

	@ViewInject(R.id.selectservice_required_poundage_detail)
	private TextView required_poundage_detail;
	@ViewInject(R.id.selectservice_required_poundage_sum)
	private TextView required_poundage_sum;
	@ViewInject(R.id.selectservice_required_poundageView)
	private View required_poundage_view;

	@ViewInject(R.id.selectservice_optional_nocompensateView)
	private View optional_nocompensate_view;
	@ViewInject(R.id.selectservice_optional_nocompensate_sum)
	private TextView optional_nocompensate_sum;
	@ViewInject(R.id.selectservice_optional_nocompensate_detail)
	private TextView optional_nocompensate_detail;
	@ViewInject(R.id.selectservice_optional_nocompensate_isSelect)
	private ImageButton optional_nocompensate_isSelect;

	@ViewInject(R.id.selectservice_invoiceView)
	private View invoice_view;
	@ViewInject(R.id.selectservice_invoice_isSelect)
	private ImageButton invoice_isSelect;

	@ViewInject(R.id.selectservice_invoicetitleView)
	private View invoicetitle_view;

	@ViewInject(R.id.selectservice_invoicetitle_title)
	private EditText invoicetitle_title;

	@ViewInject(R.id.selectservice_next)
	private TextView next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_service);

		// Fills the @ViewInject fields, so it must follow setContentView and precede init() and
		// setListener(), which use those views.
		ViewUtils.inject(this);

		activity = this;
		http = HttpConnectionUtils.getInstance();

		init();
		setListener();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Every return to this screen clears handedOn and reloads prices, so orderInfo is
		// rewritten from the server each time the activity is started.
		handedOn = false;
		loaddata();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The launched screens answer with the custom result code 200; 8098 is the invoice title
		// request and 8021 is the login or certification request.
		if (resultCode == 200) {
			if (requestCode == 8098 && data != null) {
				data_invoicetitle = data.getStringExtra("title");
				invoicetitle_title.setText(data_invoicetitle);
			}

			if (requestCode == 8021) {
				// Goes straight to next(), not the button handler, because the user's choices were
				// merged into orderInfo before login or certification was opened.
				next();
			}
		}
	}

	private void init() {
		title.setText("选择服务");
		nullbtn.setVisibility(View.INVISIBLE);
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});

		optional_nocompensate_isSelect
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips the no-compensate choice and its open/close icon; it changes no
						// prices until the next button is pressed.
						if (!isNoCompensate) {
							isNoCompensate = true;
							optional_nocompensate_isSelect
									.setImageResource(R.drawable.open);
						} else {
							isNoCompensate = false;
							optional_nocompensate_isSelect
									.setImageResource(R.drawable.close);
						}
					}
				});

		invoice_isSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the invoice on enables and shows the title row so it can open
				// InvoiceActivity; turning it off hides and disables the row again.
				if (!isNeedInvoice) {
					isNeedInvoice = true;
					invoicetitle_view.setClickable(true);
					invoicetitle_view.setEnabled(true);
					invoice_isSelect.setImageResource(R.drawable.open);
					invoicetitle_view.setVisibility(View.VISIBLE);
				} else {
					isNeedInvoice = false;
					invoicetitle_view.setClickable(false);
					invoicetitle_view.setEnabled(false);
					invoice_isSelect.setImageResource(R.drawable.close);
					invoicetitle_view.setVisibility(View.GONE);
				}
			}
		});

		invoicetitle_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, InvoiceActivity.class);
				intent.putExtra("orderflag", true);
				startActivityForResult(intent, 8098);
			}
		});

		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A requested invoice needs a title chosen through InvoiceActivity; otherwise a
				// toast asks for it and orderInfo is left unchanged.
				if (isNeedInvoice
						&& TextUtils.isEmpty(data_invoicetitle)) {
					Toast.makeText(activity, "请填写发票抬头", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					orderInfo.invoice_enable = isNeedInvoice;

					if (orderInfo.invoice_enable) {
						// When no invoice is requested, any earlier invoice_title in orderInfo is
						// left as it was.
						orderInfo.invoice_title = data_invoicetitle;
					}

					// The server's load set nocompensate_enable true only when it priced the
					// option, so the AND keeps it only if it was offered and the user switched it
					// on.
					orderInfo.nocompensate_enable &= isNoCompensate;

					// A declined or unavailable option clears its daily and total amounts, so the
					// order is not charged for it.
					if (!orderInfo.nocompensate_enable) {
						orderInfo.nocompensate_everyday = 0;
						orderInfo.nocompensate_sum = 0;
					}

					Log.d("noCompensate", orderInfo.nocompensate_enable + " "
							+ orderInfo.nocompensate_sum);

					next();
				}
			}
		});

		// Matches the initial isNeedInvoice of false, so the title row cannot be clicked before
		// the invoice switch is turned on.
		invoicetitle_view.setClickable(false);
		invoicetitle_view.setEnabled(false);
	}

	private void loaddata() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("typeCarId",
				String.valueOf(orderInfo.vehicle_id));
		params.put("days", String.valueOf(orderInfo.rental_time));

		// isTimeout is true when rental_time is not greater than rental_day. The overtime is then
		// the hours plus minutes over 60, for example 2 h 30 min giving 2.5, and otherwise 0.
		boolean istimeout = !(orderInfo.rental_time > orderInfo.rental_day);
		float timeout = !istimeout ? 0f
				: (orderInfo.rental_hour + orderInfo.rental_min / 60f);
		params.put("isTimeout", istimeout ? "1" : "-1");
		params.put("timeoutHours", String.valueOf(timeout));

		Log.d("timeout", "istimeout:" + istimeout + " ,timeout:" + timeout);

		// Posts the parameters, parses the JSON into ServicePriceResult with fastjson and hands it
		// to success or fail.
		http.getJsonData(HttpUtilsMethod.Post,
				Constant.server() + "/car-api//car/queryCarDetailById",
				params.entrySet(), new BaseParser<ServicePriceResult>() {
					@Override
					public ServicePriceResult parseObject(String data) {
						return JSON.parseObject(data, ServicePriceResult.class);
					}
				}, new JsonRequestCallBack<ServicePriceResult>() {
					@Override
					public void success(ServicePriceResult object) {
						Log.d("httpConnectionOk", object.toString());
						// Once next() has opened the order confirmation, a reply from a reload is
						// dropped so it cannot reset the merged choices, such as
						// nocompensate_enable, in orderInfo.
						if (handedOn) {
							return;
						}
						// Only ret 0 updates anything; other codes leave orderInfo, the views and
						// canContinue untouched, and a non-numeric ret makes parseInt throw.
						int res = Integer.parseInt(object.getRet());

						if (res == 0) {
							ServicePriceData serviceprice = object.getData();

							orderInfo.carrental_everyday = orderInfo.vehicle_price;
							orderInfo.carrental_time = orderInfo.rental_time;
							orderInfo.carrental_timeoutprice = serviceprice
									.getCsprice();
							// The rental total is getBzprice plus getCsprice, and getCsprice alone
							// is also kept as carrental_timeoutprice.
							orderInfo.carrental_sum = serviceprice.getBzprice()
									+ serviceprice.getCsprice();

							orderInfo.insurance_sum = serviceprice.getJbbxf();// 基本保险费用
							orderInfo.insurance_time = orderInfo.rental_time;
							// The daily figure is derived from the total, for example 300 over 3
							// days giving 100.
							orderInfo.insurance_everyday = orderInfo.insurance_sum
									/ orderInfo.insurance_time;
							// Visit and long-distance charges are zero unless their flag is set or
							// the pickup and return cities differ.
							orderInfo.borrowcar_visit_price = !orderInfo.borrowcar_isvisit_flag ? 0
									: serviceprice.getSchmfy();
							orderInfo.returncar_visit_price = !orderInfo.returncar_isvisit_flag ? 0
									: serviceprice.getSmqcfy();
							orderInfo.longdistance_isexits = !orderInfo.borrowcar_city
									.equals(orderInfo.returncar_city);
							orderInfo.longdistance = !orderInfo.longdistance_isexits ? 0
									: serviceprice.getYdhcfy();
							// The option counts as offered only when its fee exceeds 0.01, so a
							// fee of 0 or 0.01 hides it and zeroes its sum.
							orderInfo.nocompensate_enable = serviceprice
									.getBjmpfwf() > 0.01;
							orderInfo.nocompensate_sum = !orderInfo.nocompensate_enable ? 0
									: serviceprice.getBjmpfwf();
							orderInfo.nocompensate_time = orderInfo.rental_time;
							orderInfo.nocompensate_everyday = orderInfo.nocompensate_sum
									/ orderInfo.nocompensate_time;
							
							// Insurance is always shown, as the total and as the daily amount
							// times days.
							required_insurance_sum.setText("￥"
									+ DecimalUtils
											.DecimalFormat(orderInfo.insurance_sum));
							required_insurance_detail.setText("￥"
									+ DecimalUtils
											.DecimalFormat(orderInfo.insurance_everyday)
									+ "*"
									+ orderInfo.insurance_time);

							// The visit, long-distance and no-compensate rows are only ever made
							// visible here, and only when their charge applies.
							if (orderInfo.borrowcar_isvisit_flag) {
								required_borrowcarvisit_sum
										.setText("￥"
												+ DecimalUtils
														.DecimalFormat(orderInfo.borrowcar_visit_price));
								required_borrowcarvisit_view
										.setVisibility(View.VISIBLE);
							}

							if (orderInfo.returncar_isvisit_flag) {
								required_returncarvisit_sum
										.setText("￥"
												+ DecimalUtils
														.DecimalFormat(orderInfo.returncar_visit_price));
								required_returncarvisit_view
										.setVisibility(View.VISIBLE);
							}

							if (orderInfo.longdistance_isexits) {
								required_longdistance_sum
										.setText("￥"
												+ DecimalUtils
														.DecimalFormat(orderInfo.longdistance));
								required_longdistance_view
										.setVisibility(View.VISIBLE);
							}

							if (orderInfo.nocompensate_enable) {
								optional_nocompensate_sum
										.setText("￥"
												+ DecimalUtils
														.DecimalFormat(orderInfo.nocompensate_sum));
								// Shows the breakdown as daily times days followed by "=", for
								// example ￥20*3= beside a total of ￥60.
								optional_nocompensate_detail
										.setText("￥"
												+ DecimalUtils
														.DecimalFormat(orderInfo.nocompensate_everyday)
												+ "*"
												+ orderInfo.nocompensate_time
												+ "=");
								optional_nocompensate_view
										.setVisibility(View.VISIBLE);
							}

							// Set last, after every orderInfo field and view for this response has
							// been written.
							canContinue = true;
						}
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("httpConnectionErr", "errorinfo:" + errorinfo);
					}
				});
	}

	private void next() {
		if (canContinue) {
			// No logged-in user leads to LoginActivity, and an uncertified user leads to
			// CertificationActivity. Both use request 8021, so a 200 result re-enters next() and
			// the checks run again.
			if (Constant.userinfo == null) {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivityForResult(intent, 8021);
			} else if (!Constant.userinfo.isCert()) {
				Intent intent = new Intent(activity,
						CertificationActivity.class);
				startActivityForResult(intent, 8021);
			} else {
				Intent intent = new Intent(activity, ConfirmOrderActivity.class);
				// Set before the confirmation opens, so a price reply still on its way is ignored.
				handedOn = true;
				startActivity(intent);
			}
		}
	}

}
