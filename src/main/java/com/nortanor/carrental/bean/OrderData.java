/*
 * Payload wrapping one OrderMap under the field map; toString prints it nested.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;

public class OrderData implements Serializable{
	
	private OrderMap map;
	
	@Override
	public String toString() {
		return "OrderData [map=" + map + "]";
	}

	public OrderMap getMap() {
		return map;
	}

	public void setMap(OrderMap map) {
		this.map = map;
	}

}
