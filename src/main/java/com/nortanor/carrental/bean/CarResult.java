/*
 * Pairs the ret, msg and desp values inherited from Result with a CarData payload that lists cars.
 */
package com.nortanor.carrental.bean;

public class CarResult extends Result{
	private CarData data;
	
	@Override
	public String toString() {
		return "CarResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public CarData getData() {
		return data;
	}

	public void setData(CarData data) {
		this.data = data;
	}
}
