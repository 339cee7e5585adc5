/*
 * Serializable holder of one order: its number, status, pay type, price and picture, the car data,
 * and the pickup and return details with their times. Every field has a getter and a setter, and
 * toString prints them all.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * One order of the order list. orderSta: -3 cancelling, -2 cancelled, -1 unpaid, 1-4 renting,
 * 5 finished. zfType 1 is WeChat Pay, anything else Alipay.
 */
public class OrderInfo implements Serializable{

	private String orderNo;
	/**
	 * Stored as an int so it can be compared with the status codes directly. An unset value stays
	 * 0, which is none of the listed codes.
	 */
	private int orderSta;
	/**
	 * An unset value is 0, which falls under "anything else" and so counts as Alipay.
	 */
	private int zfType;
	/**
	 * The only monetary field; it is a float, while every other field except the two int codes is
	 * a String.
	 */
	private float price;
	private String img;
	private String type;
	private String pfbz;
	private String person;
	private String carNum;
	private String isscsm;
	private String scdz;
	private String qcmd;
	private String issmqc;
	private String qcdz;
	private String hcmd;
	/**
	 * Kept as text like the two times below, so any arithmetic on the rental length must parse it
	 * first.
	 */
	private String days;
	private String staTime;
	private String stoTime;

	@Override
	public String toString() {
		return "OrderInfo [orderNo=" + orderNo + ", orderSta=" + orderSta + ", zfType=" + zfType + ", price=" + price + ", img=" + img + ", type=" + type + ", pfbz=" + pfbz + ", person=" + person + ", carNum=" + carNum + ", isscsm=" + isscsm + ", scdz=" + scdz + ", qcmd=" + qcmd + ", issmqc=" + issmqc + ", qcdz=" + qcdz + ", hcmd=" + hcmd + ", days=" + days + ", staTime=" + staTime + ", stoTime=" + stoTime + "]";
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/**
	 * Returns the raw code with no mapping; callers translate it with the codes listed on the
	 * class.
	 */
	public int getOrderSta() {
		return orderSta;
	}

	public void setOrderSta(int orderSta) {
		this.orderSta = orderSta;
	}

	/**
	 * Returns the raw code; only 1 means WeChat Pay, and every other value, 0 included, means
	 * Alipay.
	 */
	public int getZfType() {
		return zfType;
	}

	public void setZfType(int zfType) {
		this.zfType = zfType;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPfbz() {
		return pfbz;
	}

	public void setPfbz(String pfbz) {
		this.pfbz = pfbz;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getIsscsm() {
		return isscsm;
	}

	public void setIsscsm(String isscsm) {
		this.isscsm = isscsm;
	}

	public String getScdz() {
		return scdz;
	}

	public void setScdz(String scdz) {
		this.scdz = scdz;
	}

	public String getQcmd() {
		return qcmd;
	}

	public void setQcmd(String qcmd) {
		this.qcmd = qcmd;
	}

	public String getIssmqc() {
		return issmqc;
	}

	public void setIssmqc(String issmqc) {
		this.issmqc = issmqc;
	}

	public String getQcdz() {
		return qcdz;
	}

	public void setQcdz(String qcdz) {
		this.qcdz = qcdz;
	}

	public String getHcmd() {
		return hcmd;
	}

	public void setHcmd(String hcmd) {
		this.hcmd = hcmd;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getStaTime() {
		return staTime;
	}

	public void setStaTime(String staTime) {
		this.staTime = staTime;
	}

	public String getStoTime() {
		return stoTime;
	}

	public void setStoTime(String stoTime) {
		this.stoTime = stoTime;
	}
}
