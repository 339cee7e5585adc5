package com.nortanor.carrental.bean;

/**
 * Response wrapper for service prices; the payload is in data.
 */
public class ServicePriceResult extends Result{

	private ServicePriceData data;

	@Override
	public String toString() {
		return "ServicePriceResult [data=" + data + ", getRet()=" + getRet() + ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public ServicePriceData getData() {
		return data;
	}

	public void setData(ServicePriceData data) {
		this.data = data;
	}
}
