/*
 * Fills each row of a car list with one CarBean: its image, its type name, a summary built from
 * getPl() and getZkrs(), and its getBzPrice() price formatted by DecimalUtils. Rows reuse
 * convertView, and getHolder keeps the row's child views in its tag so findViewById runs only once
 * per inflated row. Tapping a row copies the car's fields into the static
 * SelfDrivingFragment.orderInfo and then opens SelectServiceActivity, so the selection reaches the
 * next screen through that shared object and not through Intent extras.
 */
package com.nortanor.carrental.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortanor.carrental.R;
import com.nortanor.carrental.activity.SelectServiceActivity;
import com.nortanor.carrental.activity.SelfDrivingFragment;
import com.nortanor.carrental.application.BaseActivity;
import com.nortanor.carrental.application.BasicAdapter;
import com.nortanor.carrental.bean.CarBean;
import com.nortanor.carrental.utils.DecimalUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.List;

public class CarAdapter extends BasicAdapter<CarBean> {

	/**
	 * One BitmapUtils per adapter, built from the constructor's context, loads each car's
	 * getCltp() image into its row.
	 */
	private BitmapUtils imageloader;
	ViewHolder holder;

	public CarAdapter(Context context, List<CarBean> list) {
		super(context,list);
		this.imageloader = new BitmapUtils(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_selectcar_vehicle, null);
		}
		holder = getHolder(convertView);
		final CarBean car = lists.get(position);
		// On a failed load the callback shows the bundled R.drawable.vehicle, so the row does not
		// stay without an image.
		imageloader.display(holder.vehicle_image, car.getCltp(),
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
		holder.vehicle_name.setText(car.getCarTypeName());
		// This text is built the same way as orderInfo.vehicle_info below, e.g. "X | 乘坐5人" when
		// getZkrs() is 5. Keep the two in step.
		holder.vehicle_info.setText(car.getPl()+" | 乘坐"+car.getZkrs()+"人");
		holder.vehicle_price.setText(DecimalUtils.DecimalFormat(car.getBzPrice()));
		// The listener is set again on every call because a recycled row must act on the car now
		// at this position, captured as the final car.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every field is written before the next screen starts so it finds a complete
				// selection; vehicle_info3 holds getZkrs() alone while vehicle_info holds the
				// combined text. The context must be a BaseActivity, or the cast below fails on
				// tap.
				SelfDrivingFragment.orderInfo.vehicle_id = car.getId();
				SelfDrivingFragment.orderInfo.vehicle_price = car.getBzPrice();
				SelfDrivingFragment.orderInfo.vehicle_name = car.getCarTypeName();
				SelfDrivingFragment.orderInfo.vehicle_image = car.getCltp();
				SelfDrivingFragment.orderInfo.vehicle_info = car.getPl()+" | 乘坐"+car.getZkrs()+"人";
				SelfDrivingFragment.orderInfo.vehicle_info1 = car.getPl();
				SelfDrivingFragment.orderInfo.vehicle_info2 = car.getBxx();
				SelfDrivingFragment.orderInfo.vehicle_info3 = car.getZkrs();
				
				((BaseActivity) context).startActivity(new Intent(context,SelectServiceActivity.class));
			}
		});
		return convertView;
	}

	/**
	 * Returns the holder cached in the view's tag, creating and attaching one the first time a
	 * newly inflated row is seen.
	 */
	private ViewHolder getHolder(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		return holder;
	}

	class ViewHolder {
		ImageView vehicle_image;
		TextView vehicle_name;
		TextView vehicle_info;
		TextView vehicle_price;

		public ViewHolder(View view) {
			vehicle_image = (ImageView) view.findViewById(R.id.vehicle_image);
			vehicle_name = (TextView) view.findViewById(R.id.vehicle_name);
			vehicle_info = (TextView) view.findViewById(R.id.vehicle_info);
			vehicle_price = (TextView) view.findViewById(R.id.vehicle_price);
		}
	}
}
