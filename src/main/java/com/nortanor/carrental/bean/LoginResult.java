/*
 * Pairs the ret, msg and desp values inherited from Result with a UserInfo in data, the same type
 * that Constant.userinfo holds.
 */
package com.nortanor.carrental.bean;

public class LoginResult extends Result{
	
	private UserInfo data;

	@Override
	public String toString() {
		return "LoginResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public UserInfo getData() {
		return data;
	}

	public void setData(UserInfo data) {
		this.data = data;
	}

}
