/*
 * Pairs the ret, msg and desp values inherited from Result with a ConfirmOrderData payload in
 * data; toString prints all four.
 */
package com.nortanor.carrental.bean;

public class ConfirmOrderResult extends Result{
	
	private ConfirmOrderData data;
	
	@Override
	public String toString() {
		return "ConfirmOrderResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public ConfirmOrderData getData() {
		return data;
	}

	public void setData(ConfirmOrderData data) {
		this.data = data;
	}

}
