/*
 * Payload holding integralList, the IntegralBean entries carried in IntegralResult's data field;
 * toString prints the whole list.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;
import java.util.List;

public class IntegralData implements Serializable{
	
	private List<IntegralBean> integralList;
	
	@Override
	public String toString() {
		return "IntegralData [integralList=" + integralList + "]";
	}

	public List<IntegralBean> getIntegralList() {
		return integralList;
	}

	public void setIntegralList(List<IntegralBean> integralList) {
		this.integralList = integralList;
	}
	
}
