/*
 * Pairs the ret, msg and desp values inherited from Result with a CarStyleData payload; toString
 * prints all four.
 */
package com.nortanor.carrental.bean;

public class CarStyleResult extends Result{
	private CarStyleData data;
	
	@Override
	public String toString() {
		return "CarStyleResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public CarStyleData getData() {
		return data;
	}

	public void setData(CarStyleData data) {
		this.data = data;
	}
	
}
