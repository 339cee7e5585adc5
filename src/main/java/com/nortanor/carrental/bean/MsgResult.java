/*
 * Pairs the ret, msg and desp values inherited from Result with a MsgData payload holding both
 * message lists.
 */
package com.nortanor.carrental.bean;

public class MsgResult extends Result{
	
	private MsgData data;

	@Override
	public String toString() {
		return "MsgResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public MsgData getData() {
		return data;
	}

	public void setData(MsgData data) {
		this.data = data;
	}
	
}
