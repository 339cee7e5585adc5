/*
 * Shows the result screen after payment. A status line is chosen from the "resultStatus" intent
 * extra, and the amount, order number, vehicle and pickup/return details are read from
 * SelfDrivingFragment.orderInfo. Both the title-bar back button and the hardware back key start
 * CarRentalActivity and finish this one, so the user never steps back into the order and payment
 * screens.
 */
package com.nortanor.carrental.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.CarRentalActivity;
import com.nortanor.carrental.network.HttpConnectionUtils;
import com.nortanor.carrental.utils.DecimalUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

public class FinishedOrderActivity extends BaseActivity {
     private Activity activity;//当前Activity
     private HttpConnectionUtils http;//网络请求工具
     private BitmapUtils imageloader;//图像加载工具

     @ViewInject(R.id.title_left)
     private ImageButton back;//标题栏返回
     @ViewInject(R.id.title_right)
     private ImageButton nullbtn;//标题栏空按钮
     @ViewInject(R.id.title_text)
     private TextView title;//标题栏标题
     
	 @ViewInject(R.id.finished_order_status)
	 private TextView order_status;//订单状态
	 @ViewInject(R.id.finished_order_amount)
	 private TextView order_amount;//订单金额
	 @ViewInject(R.id.finished_order_certificates)
	 private TextView certificates;//提交凭证
	 
	 //订单基本信息
	 @ViewInject(R.id.confirm_order_car_image)
	 private ImageView order_car_image;//车描述图像
	 @ViewInject(R.id.confirm_order_car_name)
	 private TextView order_car_name;//车型简要描述
	 @ViewInject(R.id.confirm_order_car_info)
	 private TextView order_car_info;//车型详细描述
	
	 //选车还车
	 @ViewInject(R.id.order_borrowcar_label)
	 private TextView order_borrowcar_label;//取车描述
	 @ViewInject(R.id.order_borrowcar)
	 private TextView order_borrowcar;//取车门店或地址
	 @ViewInject(R.id.order_returncar_label)
	 private TextView order_returncar_label;//还车描述
	 @ViewInject(R.id.order_returncar)
	 private TextView order_returncar;//还车门店或地址
	 @ViewInject(R.id.order_rentaltime)
	 private TextView order_rentaltime;//租期
	 @ViewInject(R.id.order_borrowcar_time)
	 private TextView order_borrowcar_time;//取车时间
	 @ViewInject(R.id.order_returncar_time)
	 private TextView order_returncar_time;//还车时间
	 
	 @ViewInject(R.id.order_orderid)
	 private TextView order_orderid;//订单号
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_finished_order);
		 // The injected fields are null until this call, so it must come after setContentView and
		 // before init and setListener use them.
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
		// Filled in onStart so the screen reflects orderInfo each time it becomes visible.
		loaddata();
	}
	
	private void init(){
		title.setText("支付成功");
		nullbtn.setVisibility(View.INVISIBLE);
	}
	
	private void setListener(){
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Returns to CarRentalActivity and finishes this screen rather than popping back
				// to the previous activity.
				Intent intent = new Intent(activity,
						CarRentalActivity.class);

				startActivity(intent);
				finish();
			}
		});
	}
	
	private void loaddata(){
		// "9000" and "8000" both give the same success text; any other value, or a missing extra,
		// leaves order_status with the text it already has.
		String rs=getIntent().getStringExtra("resultStatus");
		if("9000".equals(rs)){
			order_status.setText("恭喜您，预定成功！");
		}else if("8000".equals(rs)){
			order_status.setText("恭喜您，预定成功！");
		}
	    // The same priceSum() total that the confirmation screen showed and sent.
	    order_amount.setText("￥"+DecimalUtils.DecimalFormat(SelfDrivingFragment.orderInfo.priceSum()));
		// order_no was stored in orderInfo by ConfirmOrderActivity when the server accepted the
		// order.
		order_orderid.setText(SelfDrivingFragment.orderInfo.order_no);
		imageloader.display(order_car_image, SelfDrivingFragment.orderInfo.vehicle_image, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}
			@Override
			public void onLoadFailed(ImageView container, String uri,Drawable drawable) {
				container.setImageResource(R.drawable.vehicle);
			}
		 });
		 order_car_name.setText(SelfDrivingFragment.orderInfo.vehicle_name);
		 order_car_info.setText(SelfDrivingFragment.orderInfo.vehicle_info);
		 
		 // Same store-or-address choice as on the confirmation screen: the store name for self
		 // pickup, the address for delivery.
		 if(!SelfDrivingFragment.orderInfo.borrowcar_isvisit_flag){
			 order_borrowcar_label.setText("取车门店");
			 order_borrowcar.setText(SelfDrivingFragment.orderInfo.borrowcar_storename);
		 }else{
			 order_borrowcar_label.setText("送车地址");
			 order_borrowcar.setText(SelfDrivingFragment.orderInfo.borrowcar_addr); 
		 }
		 
		 if(!SelfDrivingFragment.orderInfo.returncar_isvisit_flag){
			 order_returncar_label.setText("还车门店");
			 order_returncar.setText(SelfDrivingFragment.orderInfo.returncar_storename);
		 }else{
			 order_returncar_label.setText("取车地址");
			 order_returncar.setText(SelfDrivingFragment.orderInfo.returncar_addr); 
		 }
		 
		 order_rentaltime.setText(SelfDrivingFragment.orderInfo.rental_time+"");
		 order_borrowcar_time.setText(SelfDrivingFragment.orderInfo.borrowcar_time);
		 order_returncar_time.setText(SelfDrivingFragment.orderInfo.returncar_time);
		
	}
	
	 /**
	  * Only the first ACTION_DOWN of the back key (repeat count 0) navigates home and returns
	  * true. Back-key repeats and ACTION_UP return false without reaching super, so they are
	  * dropped. Every other key is passed to the default handling.
	  */
	 @Override    
	 public boolean dispatchKeyEvent(KeyEvent event) {    
		   boolean result=false;     
		   if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){    
		       if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
		    	   Intent intent=new Intent(activity, CarRentalActivity.class);
		    	   startActivity(intent);
		    	   finish();
					   result=true;
				   } 
		   }else{   
			   result=super.dispatchKeyEvent(event);    
		   }          
		   return result;
	 } 
	 
	 
}
