/*
 * Payload holding carListResp, the list of CarBean entries carried in CarResult's data field;
 * toString prints the whole list.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;
import java.util.List;

public class CarData implements Serializable{
	
	private List<CarBean> carListResp;

	@Override
	public String toString() {
		return "CarData [carListResp=" + carListResp + "]";
	}

	public List<CarBean> getCarListResp() {
		return carListResp;
	}

	public void setCarListResp(List<CarBean> carListResp) {
		this.carListResp = carListResp;
	}
}
