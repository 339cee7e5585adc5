package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * Prices of one car for the rental period: bzprice rent, csprice timeout surcharge, jbbxf basic
 * insurance, schmfy and smqcfy door-to-door delivery and collection, ydhcfy one-way fee, bjmpfwf
 * no-compensation service.
 */
public class ServicePriceData implements Serializable{

	private float bzprice;
	private float csprice;
	private float jbbxf;
	private float schmfy;
	private float smqcfy;
	private float ydhcfy;
	private float bjmpfwf;

	@Override
	public String toString() {
		return "ServicePriceData [bzprice=" + bzprice + ", csprice=" + csprice + ", jbbxf=" + jbbxf + ", schmfy=" + schmfy + ", smqcfy=" + smqcfy + ", ydhcfy=" + ydhcfy + ", bjmpfwf=" + bjmpfwf + "]";
	}

	public float getBzprice() {
		return bzprice;
	}

	public void setBzprice(float bzprice) {
		this.bzprice = bzprice;
	}

	public float getCsprice() {
		return csprice;
	}

	public void setCsprice(float csprice) {
		this.csprice = csprice;
	}

	public float getJbbxf() {
		return jbbxf;
	}

	public void setJbbxf(float jbbxf) {
		this.jbbxf = jbbxf;
	}

	public float getSchmfy() {
		return schmfy;
	}

	public void setSchmfy(float schmfy) {
		this.schmfy = schmfy;
	}

	public float getSmqcfy() {
		return smqcfy;
	}

	public void setSmqcfy(float smqcfy) {
		this.smqcfy = smqcfy;
	}

	public float getYdhcfy() {
		return ydhcfy;
	}

	public void setYdhcfy(float ydhcfy) {
		this.ydhcfy = ydhcfy;
	}

	public float getBjmpfwf() {
		return bjmpfwf;
	}

	public void setBjmpfwf(float bjmpfwf) {
		this.bjmpfwf = bjmpfwf;
	}
}
