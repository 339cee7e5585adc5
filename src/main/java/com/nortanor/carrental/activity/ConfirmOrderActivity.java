/*
 * Shows a read-only summary of the order held in the static SelfDrivingFragment.orderInfo
 * (vehicle, pickup and return, fee list, total) and, once the user confirms in a modal dialog,
 * posts that order to the server to create it. onCreate injects the views, builds the progress
 * dialog and attaches the listeners. onStart refreshes the summary each time the screen becomes
 * visible. checkConfirm sends the request, and its callbacks dismiss the progress dialog; on
 * success the returned order number is written back into orderInfo and PayOrderActivity is opened.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.nortanor.carrental.bean.ConfirmOrderResult;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.parse.BaseParser;
import com.nortanor.carrental.utils.DecimalUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class ConfirmOrderActivity extends BaseActivity {
     /**
      * Kept so the anonymous listeners and network callbacks can pass this Activity as a Context.
      */
     private Activity activity;//当前Activity
     private HttpConnectionUtils http;//网络请求工具
     private BitmapUtils imageloader;//图像加载工具
     /**
      * Progress dialog built in init, shown at the start of checkConfirm and dismissed in both the
      * success and fail callbacks.
      */
     private ProgressDialog dialog;
     
     @ViewInject(R.id.title_left)
     private ImageButton back;//标题栏返回
     @ViewInject(R.id.title_right)
     private ImageButton nullbtn;//标题栏空按钮
     @ViewInject(R.id.title_text)
     private TextView title;//标题栏标题
     @ViewInject(R.id.confirm_order)
     private TextView confirm_order;//确认预订
	 
	 //订单基本信息
	 @ViewInject(R.id.confirm_order_car_image)
	 private ImageView car_image;//车描述图像
	 @ViewInject(R.id.confirm_order_car_name)
	 private TextView car_name;//车型简要描述
	 @ViewInject(R.id.confirm_order_car_info)
	 private TextView car_info;//车型详细描述
	 
	 //选车还车
	 @ViewInject(R.id.confirm_order_borrowcar_label)
	 private TextView borrowcar_label;//取车描述
	 @ViewInject(R.id.confirm_order_borrowcar)
	 private TextView borrowcar;//取车门店或地址
	 @ViewInject(R.id.confirm_order_returncar_label)
	 private TextView returncar_label;//还车描述
	 @ViewInject(R.id.confirm_order_returncar)
	 private TextView returncar;//还车门店或地址
	 @ViewInject(R.id.confirm_order_rentaltime)
	 private TextView rentaltime;//租期
	 @ViewInject(R.id.confirm_order_borrowcar_time)
	 private TextView borrowcar_time;//取车时间
	 @ViewInject(R.id.confirm_order_returncar_time)
	 private TextView returncar_time;//还车时间
	 
	 //费用清单
	 @ViewInject(R.id.confirm_order_carrental_sum)
	 private TextView carrental_sum;//车辆租金合计
	 @ViewInject(R.id.confirm_order_carrental_detail)
	 private TextView carrental_detail;//车辆租金详细描述

	 @ViewInject(R.id.confirm_order_insurance_sum)
	 private TextView insurance_sum;//基本保险合计
	 @ViewInject(R.id.confirm_order_insurance_detail)
	 private TextView insurance_detail;//基本保险详细描述
	 
	 @ViewInject(R.id.confirm_order_borrowcarvisit_sum)
	 private TextView borrowcarvisit_sum;//取车上门费
	 @ViewInject(R.id.confirm_order_borrowcarvisit_view)
	 private View borrowcarvisit_view;
	 
	 @ViewInject(R.id.confirm_order_returncarvisit_sum)
	 private TextView returncarvisit_sum;//还车上门费
	 @ViewInject(R.id.confirm_order_returncarvisit_view)
	 private View returncarvisit_view;
	 
	 @ViewInject(R.id.confirm_order_longdistance_sum)
	 private TextView longdistance_sum;//异地费
	 @ViewInject(R.id.confirm_order_longdistance_view)
	 private View longdistance_view;
	 
	 @ViewInject(R.id.confirm_order_nocompensate_sum)
	 private TextView nocompensate_sum;//不计免赔费
	 @ViewInject(R.id.confirm_order_nocompensate_detail)
	 private TextView nocompensate_detail;
	 @ViewInject(R.id.confirm_order_nocompensate_view)
	 private View nocompensate_view;
	 
	 @ViewInject(R.id.confirm_order_poundage_sum)
	 private TextView poundage_sum;//手续费
	 @ViewInject(R.id.confirm_order_poundage_detail)
	 private TextView poundage_detail;
	 @ViewInject(R.id.confirm_order_poundage_view)
	 private View poundage_view;
	 
	 @ViewInject(R.id.confirm_order_amount_sum)
	 private TextView amount_sum;//合计
	 @ViewInject(R.id.confirm_order_amount_view)
	 private View amount_view;
	 
	 /*付款按钮*/
	 @ViewInject(R.id.confirm_order_amount)
	 private TextView confirm_order_amount;//付款金额
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_confirm_order);
		 // The @ViewInject fields stay null until this call, so it must run after setContentView
		 // and before init and setListener, which both dereference them.
		 ViewUtils.inject(this); //注入view和事件
		 activity=this;
		 http=HttpConnectionUtils.getInstance();
		 imageloader=new BitmapUtils(activity);
		 init();
		 setListener();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate rereads orderInfo every time the screen comes
		// back to the front, for example after returning from PayOrderActivity.
		loaddata();
	}
	
	private void init(){
		title.setText("确认订单");
		// INVISIBLE, not GONE, so the empty right button still takes its space and the title stays
		// placed as in the layout.
		nullbtn.setVisibility(View.INVISIBLE);
	    dialog=new ProgressDialog(activity);
		dialog.setTitle("创建订单");
		dialog.setMessage("订单正在创建中...");
	}
	
	private void setListener(){
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		confirm_order.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			     // This local shadows the progress-dialog field, so inside the two button
			     // listeners below `dialog` refers to this confirmation dialog.
			     final Dialog dialog=new Dialog(activity, R.style.NoTitleDialog);
				 View convertview=LayoutInflater.from(activity).inflate(R.layout.dialog_notice, null);
				 TextView cancel_order_ok=(TextView) convertview.findViewById(R.id.cancel_order_ok);
				 TextView cancel_order_cancel=(TextView) convertview.findViewById(R.id.cancel_order_cancel);
			     cancel_order_ok.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The confirmation dialog is dismissed first; checkConfirm then shows
							// the progress dialog in its place.
							checkConfirm();
						}});
			     cancel_order_cancel.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}});
				 dialog.setContentView(convertview);
				 // Not cancelable, so the back key does not close it; only the two buttons do, and
				 // only the OK button submits the order.
				 dialog.setCancelable(false);
				 dialog.show();
			}
		});
	}
	
	private void loaddata(){
		 
		 // When the image cannot be loaded, the bundled vehicle drawable is shown instead.
		 imageloader.display(car_image, SelfDrivingFragment.orderInfo.vehicle_image, new BitmapLoadCallBack<ImageView>() {
				@Override
				public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
					container.setImageBitmap(bitmap);
				}
				@Override
				public void onLoadFailed(ImageView container, String uri,Drawable drawable) {
					container.setImageResource(R.drawable.vehicle);
				}
		 });
		 car_name.setText(SelfDrivingFragment.orderInfo.vehicle_name);
		 car_info.setText(SelfDrivingFragment.orderInfo.vehicle_info);
		 
		 // When the customer collects the car, the label and value show the pickup store name;
		 // with delivery, they show the delivery address.
		 if(!SelfDrivingFragment.orderInfo.borrowcar_isvisit_flag){
			 borrowcar_label.setText("取车门店");
			 borrowcar.setText(SelfDrivingFragment.orderInfo.borrowcar_storename);
		 }else{
			 borrowcar_label.setText("送车地址");
			 borrowcar.setText(SelfDrivingFragment.orderInfo.borrowcar_addr); 
		 }
		 
		 if(!SelfDrivingFragment.orderInfo.returncar_isvisit_flag){
			 returncar_label.setText("还车门店");
			 returncar.setText(SelfDrivingFragment.orderInfo.returncar_storename);
		 }else{
			 // With return collection, the address the car is collected from replaces the return
			 // store name.
			 returncar_label.setText("取车地址");
			 returncar.setText(SelfDrivingFragment.orderInfo.returncar_addr); 
		 }
		 
		 // Concatenating with "" hands setText a CharSequence, so a numeric value is shown as text
		 // rather than going to the setText(int) resource-id overload.
		 rentaltime.setText(SelfDrivingFragment.orderInfo.rental_time+"");
		 borrowcar_time.setText(SelfDrivingFragment.orderInfo.borrowcar_time);
		 returncar_time.setText(SelfDrivingFragment.orderInfo.returncar_time);
		 
		 // The 0.01 threshold treats tiny overtime amounts as zero. With a daily price of 200, 3
		 // rental days and overtime of 50, the text reads daily price times 3 plus the overtime
		 // part; with overtime of 0.005, the "+" term is left out.
		 if(SelfDrivingFragment.orderInfo.carrental_timeoutprice>0.01){
		     carrental_detail.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.carrental_everyday)+"*"+SelfDrivingFragment.orderInfo.carrental_time+"+"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.carrental_timeoutprice));
		 }
		 else{
			 carrental_detail.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.carrental_everyday)+"*"+SelfDrivingFragment.orderInfo.carrental_time);
		 }
		 // The rental sum is read from orderInfo, not worked out from the detail figures shown
		 // above.
		 carrental_sum.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.carrental_sum));
		 
		 insurance_detail.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.insurance_everyday)+"*"+SelfDrivingFragment.orderInfo.insurance_time);
		 insurance_sum.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.insurance_sum));
		 
		 // Each optional fee row is filled and shown only when its flag in orderInfo is set.
		 if(SelfDrivingFragment.orderInfo.borrowcar_isvisit_flag){
			 borrowcarvisit_sum.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.borrowcar_visit_price));
			 borrowcarvisit_view.setVisibility(View.VISIBLE);
		 }

		 if(SelfDrivingFragment.orderInfo.returncar_isvisit_flag){
			 returncarvisit_sum.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.returncar_visit_price));
			 returncarvisit_view.setVisibility(View.VISIBLE);
		 }
		 
		 if(SelfDrivingFragment.orderInfo.longdistance_isexits){
			 longdistance_sum.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.longdistance));
			 longdistance_view.setVisibility(View.VISIBLE);
		 }
		 
		 if(SelfDrivingFragment.orderInfo.nocompensate_enable){
			 nocompensate_detail.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.nocompensate_everyday)+"*"+SelfDrivingFragment.orderInfo.nocompensate_time);
	     	 nocompensate_sum.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.nocompensate_sum));
	     	 nocompensate_view.setVisibility(View.VISIBLE);
		 }
		 
	     // The total shown in the fee list and the amount on the pay button both come from
	     // priceSum(), so they always match.
	     amount_sum.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.priceSum()));
	     
	     confirm_order_amount.setText(DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.priceSum()));
	}
	
	/**
	 * Shows the progress dialog, copies orderInfo into form parameters and posts them to create
	 * the order; it is only called from the OK button of the confirmation dialog.
	 */
	private void checkConfirm(){
		dialog.show();
	    //车辆预订入库接口
	    Map<String, String> params=new HashMap<String,String>();
		// Constant.userinfo must be non-null here, otherwise getUid throws before any request is
		// sent.
		params.put("qcuser", Constant.userinfo.getUid()+"");
		// Booleans are sent as "1"/"0" for the two visit flags, while the invoice flag below uses
		// "1"/"-1".
		params.put("isscsm", SelfDrivingFragment.orderInfo.borrowcar_isvisit_flag?"1":"0");
		params.put("issmqc", SelfDrivingFragment.orderInfo.returncar_isvisit_flag?"1":"0");
		params.put("qcmd", SelfDrivingFragment.orderInfo.borrowcar_store+"");
		params.put("hcmd", SelfDrivingFragment.orderInfo.returncar_store+"");
		// Both addresses and both store ids are sent whatever the visit flags are, so the server
		// gets every field on every call.
		params.put("scdz", SelfDrivingFragment.orderInfo.borrowcar_addr);
		params.put("qcdz", SelfDrivingFragment.orderInfo.returncar_addr);
		params.put("qctime", SelfDrivingFragment.orderInfo.borrowcar_time+"");
		params.put("hctime",SelfDrivingFragment.orderInfo.returncar_time+"");
		params.put("days",SelfDrivingFragment.orderInfo.rental_time+"");
		params.put("carTypeId", SelfDrivingFragment.orderInfo.vehicle_id+"");
		params.put("carXh", SelfDrivingFragment.orderInfo.vehicle_name);
		params.put("zcprice", SelfDrivingFragment.orderInfo.carrental_sum+"");
		params.put("jbbyf", SelfDrivingFragment.orderInfo.insurance_sum+"");
		params.put("goprice", SelfDrivingFragment.orderInfo.borrowcar_visit_price+"");
		params.put("backprice", SelfDrivingFragment.orderInfo.returncar_visit_price+"");
		params.put("ydprice", SelfDrivingFragment.orderInfo.longdistance+"");
		params.put("bjmpfuf", SelfDrivingFragment.orderInfo.nocompensate_sum+"");
		params.put("isbill", SelfDrivingFragment.orderInfo.invoice_enable?"1":"-1");
		params.put("billhead", SelfDrivingFragment.orderInfo.invoice_title+"");
		// The order amount sent is the same priceSum() value shown to the user.
		params.put("orderje", SelfDrivingFragment.orderInfo.priceSum()+"");
		
		// POST request whose response body is parsed into ConfirmOrderResult with fastjson before
		// it reaches the success callback.
		http.getJsonData(HttpConnectionUtils.HttpUtilsMethod.Post, Constant.server() + "/car-api//car/saveCarOrderDetail", params.entrySet(), new BaseParser<ConfirmOrderResult>(){
			@Override
			public ConfirmOrderResult parseObject(String data) {
				return JSON.parseObject(data, ConfirmOrderResult.class);
			}
		}, new HttpConnectionUtils.JsonRequestCallBack<ConfirmOrderResult>(){
			@Override
			public void success(ConfirmOrderResult object) {
				Log.d("httpConnectionOk", object.toString());
				dialog.dismiss();
				// ret is a numeric string; "0" means the order was created, and any other number
				// shows the error toast and stays on this screen.
				int res=Integer.parseInt(object.getRet());
				if(res==0){
					// The order number is stored in the shared orderInfo before PayOrderActivity
					// starts, so the later screens read it from there; this activity is not
					// finished and stays on the back stack.
					SelfDrivingFragment.orderInfo.order_no=object.getData().getOrderNo();
					startActivity(new Intent(activity, PayOrderActivity.class)); 
				}else{
					Toast.makeText(activity, "订单创建异常", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void fail(String errorinfo) {
				Log.d("httpConnectionErr", "errorinfo:"+errorinfo);
				// On a network failure the user sees a toast and the progress dialog is closed,
				// leaving the order unchanged so it can be confirmed again.
				Toast.makeText(activity, "网络异常，请检查您的网络", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}	
    	});
		
	     
	     
	}
	   	 
}
