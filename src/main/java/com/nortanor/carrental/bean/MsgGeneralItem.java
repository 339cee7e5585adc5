/*
 * One entry in a mixed message list, filled differently by two constructors. The six-argument one
 * builds a general message with msgType 1. The four-argument one builds an order notice with
 * msgType 0, whose msgContent is composed from the nickname, order time and order number. Both
 * pass their time strings through DateUtils.todatetime, and compareTo parses msgTime back with
 * DateUtils.parseDate to order items by time.
 */
package com.nortanor.carrental.bean;

import com.nortanor.carrental.utils.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

public class MsgGeneralItem implements Serializable,Comparable<MsgGeneralItem>{
	
	private int msgType;
	private int msgid;
	private String msgTitle;
	private String msgAbstracts;
	private String msgTime;
	private String msgImage;
	private String msgContent;
	
	private String nickName;
	private String orderTime;
	private String orderNum;
	
	/**
	 * Fields stay at their defaults here, so msgType is 0, the same value the order-notice
	 * constructor sets.
	 */
	public MsgGeneralItem(){}
	
	public MsgGeneralItem(int msgid, String msgTitle, String msgAbstracts,
			String msgTime, String msgImage, String msgContent) {
		super();
		this.msgType = 1;
		this.msgid = msgid;
		this.msgTitle = msgTitle;
		this.msgAbstracts = msgAbstracts;
		this.msgTime = DateUtils.todatetime(msgTime);
		this.msgImage = msgImage;
		this.msgContent = msgContent;
	}
	
	public MsgGeneralItem(String nickName, String orderTime, String orderNum, String msgTime) {
		super();
		this.msgType = 0;
		this.nickName = nickName;
		this.orderTime = DateUtils.todatetime(orderTime);
		this.orderNum = orderNum;
		this.msgTime = DateUtils.todatetime(msgTime);
		
		// Built after the fields above are assigned, so the text carries the converted order time
		// rather than the raw argument.
		this.msgContent = this.nickName+"您好,您于"+this.orderTime+"成功下单，您的订单编号"+this.orderNum+"，"
				+ "请您按订单中的取车时间按时取车，以免耽误您的行程，祝您用车愉快。"+"\n"+"如有疑问请致电4001234567询问详情，谢谢合作。";
	}

	@Override
	public String toString() {
		return "MsgGeneralItem [msgType=" + msgType + ", msgid=" + msgid
				+ ", msgTitle=" + msgTitle + ", msgAbstracts=" + msgAbstracts
				+ ", msgTime=" + msgTime + ", msgImage=" + msgImage
				+ ", msgContent=" + msgContent + ", nickName=" + nickName
				+ ", orderTime=" + orderTime + ", orderNum=" + orderNum + "]";
	}
	
	// newest message first
	@Override
	public int compareTo(MsgGeneralItem another) {
		// Example: this at 10:00 and another at 11:00 gives 1, so this sorts after the later item.
		// A parse failure prints the stack trace and falls through to 0, treating the pair as
		// equal.
		try {
			Date theDate = DateUtils.parseDate(this.msgTime);
			Date anotherDate = DateUtils.parseDate(another.msgTime);
			if (theDate.before(anotherDate)) {
				return 1;
			}
			if (theDate.after(anotherDate)) {
				return -1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgAbstracts() {
		return msgAbstracts;
	}

	public void setMsgAbstracts(String msgAbstracts) {
		this.msgAbstracts = msgAbstracts;
	}

	public String getMsgTime() {
		return msgTime;
	}

	/**
	 * Stores the value as given. Unlike the constructors it skips DateUtils.todatetime, so the
	 * value must still be one that compareTo can parse.
	 */
	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgImage() {
		return msgImage;
	}

	public void setMsgImage(String msgImage) {
		this.msgImage = msgImage;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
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
	
}
