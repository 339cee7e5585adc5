/*
 * Serializable holder of four strings: nickname, order time, order number and creation time. Each
 * has a getter and a setter, and toString lists all four.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * An order notice of the user.
 */
public class MsgSysBean implements Serializable{

	private String nickName;
	/**
	 * orderTime and createTime are separate fields, both stored as strings with no format enforced
	 * by this class.
	 */
	private String orderTime;
	private String orderNum;
	private String createTime;

	@Override
	public String toString() {
		return "MsgSysBean [nickName=" + nickName + ", orderTime=" + orderTime + ", orderNum=" + orderNum + ", createTime=" + createTime + "]";
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
