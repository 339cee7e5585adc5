/*
 * One rental store as the server lists it; StoreResult.StoreData.mdxx holds a list of these, and
 * because StoreResult travels as an intent extra, this class is Serializable too. Every field
 * except id is kept as text. Screens can build a store in one of two ways: through the full
 * constructor, or empty and then filled through the setters. No field is checked or converted
 * here.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * One store: mdjd and mdwd are its longitude and latitude as text, lxdh its phone.
 */
public class StoreBean implements Serializable{

	private int id;
	private String name;
	/**
	 * The coordinates stay strings, so any map or distance code has to parse mdjd and mdwd itself
	 * and must cope with null or non-numeric text.
	 */
	private String mdjd;
	private String mdwd;
	private String cityCode;
	private String area;
	private String address;
	private String lxdh;
	private String yysj;
	private String fzr;
	private String mdtp;

	/**
	 * Creates a store with id 0 and every text field null, ready to be filled field by field
	 * through the setters.
	 */
	public StoreBean(){}

	/**
	 * Arguments follow the field order, and ten of the eleven are Strings, so passing two
	 * neighbouring texts in the wrong order still compiles and silently stores them in the wrong
	 * fields.
	 */
	public StoreBean(int id, String name, String mdjd, String mdwd, String cityCode, String area, String address, String lxdh, String yysj, String fzr, String mdtp) {
		super();
		this.id = id;
		this.name = name;
		this.mdjd = mdjd;
		this.mdwd = mdwd;
		this.cityCode = cityCode;
		this.area = area;
		this.address = address;
		this.lxdh = lxdh;
		this.yysj = yysj;
		this.fzr = fzr;
		this.mdtp = mdtp;
	}

	@Override
	public String toString() {
		// Lists every field, nulls included, so a whole store can be read from a single log line.
		return "StoreBean [id=" + id + ", name=" + name + ", mdjd=" + mdjd + ", mdwd=" + mdwd + ", cityCode=" + cityCode + ", area=" + area + ", address=" + address + ", lxdh=" + lxdh + ", yysj=" + yysj + ", fzr=" + fzr + ", mdtp=" + mdtp + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMdjd() {
		return mdjd;
	}

	public void setMdjd(String mdjd) {
		this.mdjd = mdjd;
	}

	public String getMdwd() {
		return mdwd;
	}

	public void setMdwd(String mdwd) {
		this.mdwd = mdwd;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLxdh() {
		return lxdh;
	}

	public void setLxdh(String lxdh) {
		this.lxdh = lxdh;
	}

	public String getYysj() {
		return yysj;
	}

	public void setYysj(String yysj) {
		this.yysj = yysj;
	}

	public String getFzr() {
		return fzr;
	}

	public void setFzr(String fzr) {
		this.fzr = fzr;
	}

	public String getMdtp() {
		return mdtp;
	}

	public void setMdtp(String mdtp) {
		this.mdtp = mdtp;
	}
}
