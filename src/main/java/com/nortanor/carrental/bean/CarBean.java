/*
 * One car entry of the list in CarData. Each field is named after a key in the sample JSON above,
 * so a mapper that works by name fills them directly.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;

//"id": 1,
//"bzPrice": 200.0,
//"cltp": "中型汽车",
//"carTypeName": "中巴",
//"pl": "1.6",
//"bxx": "自动挡",
//"zkrs": "5"
public class CarBean implements Serializable{
	
	private int id;
	private float bzPrice;
	private String cltp;
	private String carTypeName;
	/**
	 * pl, bxx and zkrs are kept as strings even where the sample value is numeric, such as "1.6"
	 * and "5", so callers must parse them before any arithmetic.
	 */
	private String pl;
	private String bxx;
	private String zkrs;
	@Override
	public String toString() {
		return "CarBean [id=" + id + ", bzPrice=" + bzPrice + ", cltp=" + cltp
				+ ", carTypeName=" + carTypeName + ", pl=" + pl + ", bxx="
				+ bxx + ", zkrs=" + zkrs + "]";
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public float getBzPrice() {
		return bzPrice;
	}
	public void setBzPrice(float bzPrice) {
		this.bzPrice = bzPrice;
	}
	public String getCltp() {
		return cltp;
	}
	public void setCltp(String cltp) {
		this.cltp = cltp;
	}
	public String getCarTypeName() {
		return carTypeName;
	}
	public void setCarTypeName(String carTypeName) {
		this.carTypeName = carTypeName;
	}
	public String getPl() {
		return pl;
	}
	public void setPl(String pl) {
		this.pl = pl;
	}
	public String getBxx() {
		return bxx;
	}
	public void setBxx(String bxx) {
		this.bxx = bxx;
	}
	public String getZkrs() {
		return zkrs;
	}
	public void setZkrs(String zkrs) {
		this.zkrs = zkrs;
	}
	
}
