/*
 * Pairs the ret, msg and desp values inherited from Result with an IntegralData payload; toString
 * prints all four.
 */
package com.nortanor.carrental.bean;

public class IntegralResult extends Result{
	private IntegralData data;
	
	@Override
	public String toString() {
		return "IntegralResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public IntegralData getData() {
		return data;
	}

	public void setData(IntegralData data) {
		this.data = data;
	}
	
}
