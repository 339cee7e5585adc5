package com.nortanor.carrental.bean.order;

import java.io.Serializable;

/**
 * The order being booked, filled step by step by the booking screens: places and times by
 * SelfDrivingFragment, the car by CarAdapter, the prices by SelectServiceActivity, the number by
 * ConfirmOrderActivity.
 */
public class OrderItem implements Serializable{

	// 车辆
	public int vehicle_id;
	public float vehicle_price;
	public String vehicle_name;
	public String vehicle_image;
	public String vehicle_info;
	public String vehicle_info1;
	public String vehicle_info2;
	public String vehicle_info3;

	// 取车
	public boolean borrowcar_isvisit_flag;
	public String borrowcar_city;
	public String borrowcar_store;
	public String borrowcar_storename;
	public String borrowcar_addr;
	public double borrowcar_addr_longtitude;
	public double borrowcar_addr_latitude;
	public String borrowcar_time;

	// 还车
	public boolean returncar_isvisit_flag;
	public String returncar_city;
	public String returncar_store;
	public String returncar_storename;
	public String returncar_addr;
	public double returncar_addr_longtitude;
	public double returncar_addr_latitude;
	public String returncar_time;

	// 租期
	public int rental_time;
	public int rental_day;
	public int rental_hour;
	public int rental_min;

	// 费用
	public float carrental_everyday;
	public int carrental_time;
	public float carrental_timeoutprice;
	public float carrental_sum;
	public float insurance_everyday;
	public int insurance_time;
	public float insurance_sum;
	public float borrowcar_visit_price;
	public float returncar_visit_price;
	public boolean longdistance_isexits;
	public float longdistance;
	public boolean nocompensate_enable;
	public float nocompensate_everyday;
	public int nocompensate_time;
	public float nocompensate_sum;

	// 发票
	public boolean invoice_enable;
	public String invoice_title;

	public String order_no;

	/**
	 * The order total: rent, insurance, door-to-door fees, one-way fee and the no-compensation
	 * service. A declined service is already zero.
	 */
	public float priceSum() {
		return carrental_sum + insurance_sum + borrowcar_visit_price + returncar_visit_price
				+ longdistance + nocompensate_sum;
	}
}
