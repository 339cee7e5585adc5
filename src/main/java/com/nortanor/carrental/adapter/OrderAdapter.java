/*
 * Renders one OrderInfo per list row: vehicle image, name and summary, a status label coloured by
 * getOrderSta(), amount, order number, pickup and return places, rental days and both times. Rows
 * reuse convertView with a ViewHolder kept in the view's tag, and the image is loaded by xutils
 * BitmapUtils, showing R.drawable.vehicle when loading fails. The place fields switch between an
 * address and a store according to the string flags getIsscsm() and getIssmqc(). Tapping a row
 * opens OrderInfoActivity with the whole order under the extra key "order".
 */
package com.nortanor.carrental.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.activity.OrderInfoActivity;
import com.nortanor.carrental.application.BasicAdapter;
import com.nortanor.carrental.bean.OrderInfo;
import com.nortanor.carrental.utils.DateUtils;
import com.nortanor.carrental.utils.DecimalUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class OrderAdapter extends BasicAdapter<OrderInfo> {

	private BitmapUtils imageloader;
	ViewHolder holder;

	public OrderAdapter(Context context, List<OrderInfo> list) {
		super(context,list);
		this.imageloader = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.snippet_order2, null);
		}
		holder = getHolder(convertView);
		final OrderInfo order = lists.get(position);
		imageloader.display(holder.vehicle_image, order.getImg(),
				new BitmapLoadCallBack<ImageView>() {

					@Override
					public void onLoadCompleted(ImageView arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						arg0.setImageBitmap(arg2);
					}

					@Override
					public void onLoadFailed(ImageView arg0, String arg1,
							Drawable arg2) {
						arg0.setImageResource(R.drawable.vehicle);
					}
				});
		holder.vehicle_name.setText(order.getType());
		holder.vehicle_info.setText(order.getPfbz()+" | 乘坐"+order.getPerson()+"人");
		// Status codes map to labels: -3, -2 and -1 each get their own text in one shared grey, 1
		// through 4 all show the same in-progress text, and 5 shows the finished text in its own
		// colour. Any other code, such as 0 or 6, sets neither text nor colour, so the label keeps
		// what this recycled row showed last.
		if(order.getOrderSta() == -3){
			holder.order_order_state.setTextColor(Color.parseColor("#666666"));
			holder.order_order_state.setText("正在取消中");
		}else if(order.getOrderSta() == -2){
			holder.order_order_state.setTextColor(Color.parseColor("#666666"));
			holder.order_order_state.setText("已取消");
		}else if(order.getOrderSta() == -1){
			holder.order_order_state.setTextColor(Color.parseColor("#666666"));
			holder.order_order_state.setText("未支付");
		}else if(order.getOrderSta() >= 1 && order.getOrderSta() <= 4){
			holder.order_order_state.setTextColor(Color.parseColor("#eb7b20"));
			holder.order_order_state.setText("租赁中");
		}else if(order.getOrderSta() == 5){
			holder.order_order_state.setTextColor(Color.parseColor("#2092eb"));
			holder.order_order_state.setText("已完成");
		}
		// The amount goes through the same DecimalUtils.DecimalFormat call the car list uses for
		// its price.
		holder.order_amount.setText(DecimalUtils.DecimalFormat(order.getPrice()));
		holder.order_orderid.setText(order.getOrderNo());
		// Only the exact string "1" selects the delivery address from getScdz(); null or any other
		// value shows the pickup store, and calling equals on the literal keeps a null flag from
		// throwing.
		if("1".equals(order.getIsscsm())){
			holder.order_borrowcar_label.setText("送车上门");
			holder.order_borrowcar.setText(order.getScdz());
		}else{
			holder.order_borrowcar_label.setText("取车门店");
			holder.order_borrowcar.setText(order.getQcmd());
		}
		// The return side follows the same rule with getIssmqc(): "1" shows the collection address
		// from getQcdz(), anything else the return store from getHcmd().
		if("1".equals(order.getIssmqc())){
			holder.order_returncar_label.setText("上门取车");
			holder.order_returncar.setText(order.getQcdz());
		}else{
			holder.order_returncar_label.setText("还车门店");
			holder.order_returncar.setText(order.getHcmd());
		}
		holder.order_rentaltime.setText(order.getDays());
		// Start and end times are both passed through DateUtils.todatetime, so the two fields
		// share one display format.
		holder.order_borrowcar_time.setText(DateUtils.todatetime(order.getStaTime()));
		holder.order_returncar_time.setText(DateUtils.todatetime(order.getStoTime()));
		// Set again on each call so a recycled row opens the order now at this position; putExtra
		// with an object compiles only because OrderInfo is Serializable or Parcelable.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OrderInfoActivity.class);
				intent.putExtra("order", order);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private ViewHolder getHolder(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	class ViewHolder {
		TextView order_orderid;
		TextView order_order_state;
		TextView order_amount;
		TextView order_borrowcar_label;
		TextView order_borrowcar;
		TextView order_returncar_label;
		TextView order_returncar;
		TextView order_rentaltime;
		TextView order_borrowcar_time;
		TextView order_returncar_time;
		ImageView vehicle_image;
		TextView vehicle_name;
		TextView vehicle_info;

		public ViewHolder(View view) {
			// The first ten views use order_ ids, while the three vehicle views below are looked
			// up under the confirm_order_car ids of the same layout.
			order_orderid = (TextView) view.findViewById(R.id.order_id);
			order_order_state = (TextView) view.findViewById(R.id.order_state);
			order_amount = (TextView) view.findViewById(R.id.order_amount);
			order_borrowcar_label = (TextView) view.findViewById(R.id.order_borrowcar_label);
			order_borrowcar = (TextView) view.findViewById(R.id.order_borrowcar);
			order_returncar_label = (TextView) view.findViewById(R.id.order_returncar_label);
			order_returncar = (TextView) view.findViewById(R.id.order_returncar);
			order_rentaltime = (TextView) view.findViewById(R.id.order_rentaltime);
			order_borrowcar_time = (TextView) view.findViewById(R.id.order_borrowcar_time);
			order_returncar_time = (TextView) view.findViewById(R.id.order_returncar_time);
			vehicle_image = (ImageView) view.findViewById(R.id.confirm_order_car_image);
			vehicle_name = (TextView) view.findViewById(R.id.confirm_order_car_name);
			vehicle_info = (TextView) view.findViewById(R.id.confirm_order_car_info);
		}
	}
}
