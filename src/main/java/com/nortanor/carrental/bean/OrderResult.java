package com.nortanor.carrental.bean;

/**
 * Response wrapper for the order list; the payload is in data.
 */
public class OrderResult extends Result{

	private OrderData data;

	@Override
	public String toString() {
		return "OrderResult [data=" + data + ", getRet()=" + getRet() + ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public OrderData getData() {
		return data;
	}

	public void setData(OrderData data) {
		this.data = data;
	}
}
