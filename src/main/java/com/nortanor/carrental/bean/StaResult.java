package com.nortanor.carrental.bean;

/**
 * Response whose payload is the single text sta, e.g. "code;phone" for a sent SMS code.
 */
public class StaResult extends Result{

	private String sta;

	@Override
	public String toString() {
		return "StaResult [sta=" + sta + ", getRet()=" + getRet() + ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public String getSta() {
		return sta;
	}

	public void setSta(String sta) {
		this.sta = sta;
	}
}
