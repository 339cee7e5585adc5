/*
 * Pairs the ret, msg and desp values inherited from Result with a BannerData payload in data;
 * toString prints all four.
 */
package com.nortanor.carrental.bean;

public class BannerResult extends Result{
	private BannerData data;

	@Override
	public String toString() {
		return "BannerResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public BannerData getData() {
		return data;
	}

	public void setData(BannerData data) {
		this.data = data;
	}
	
}
