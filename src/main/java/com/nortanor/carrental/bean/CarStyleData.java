/*
 * Payload holding carTypeList, the CarStyleBean entries carried in CarStyleResult's data field;
 * toString prints the whole list.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;
import java.util.List;

public class CarStyleData implements Serializable{
	
	private List<CarStyleBean> carTypeList;
	
	@Override
	public String toString() {
		return "CarStyleData [carTypeList=" + carTypeList + "]";
	}

	public List<CarStyleBean> getCarTypeList() {
		return carTypeList;
	}

	public void setCarTypeList(List<CarStyleBean> carTypeList) {
		this.carTypeList = carTypeList;
	}
	
}
