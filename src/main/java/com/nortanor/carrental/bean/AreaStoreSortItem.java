/*
 * One area and its stores. StoreAdapter shows area as a group row and each AreaStoreSortChildItem
 * in areastore as a child. It reads the list's size, so the list must not be null when bound.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;
import java.util.List;

public class AreaStoreSortItem implements Serializable{
	
	private String area;
	private List<AreaStoreSortChildItem> areastore;

	public AreaStoreSortItem(){}
	
	public AreaStoreSortItem(String area, List<AreaStoreSortChildItem> areastore) {
		super();
		this.area = area;
		this.areastore = areastore;
	}

	@Override
	public String toString() {
		return "AreaStoreSortItem [area=" + area + ", areastore=" + areastore
				+ "]";
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public List<AreaStoreSortChildItem> getAreastore() {
		return areastore;
	}

	public void setAreastore(List<AreaStoreSortChildItem> areastore) {
		this.areastore = areastore;
	}

}
