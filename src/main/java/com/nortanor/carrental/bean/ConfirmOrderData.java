package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * Payload of a saved order: the new order number.
 */
public class ConfirmOrderData implements Serializable{

	private String orderNo;

	@Override
	public String toString() {
		return "ConfirmOrderData [orderNo=" + orderNo + "]";
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
