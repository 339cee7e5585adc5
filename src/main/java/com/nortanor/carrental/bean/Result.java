package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * Common response header: ret is the numeric status as text ("0" is success), msg and desp
 * explain it.
 */
public class Result implements Serializable{

	private String ret;
	private String msg;
	private String desp;

	@Override
	public String toString() {
		return "Result [ret=" + ret + ", msg=" + msg + ", desp=" + desp + "]";
	}

	public String getRet() {
		return ret;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}
}
