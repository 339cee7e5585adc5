package com.nortanor.carrental.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Orders of one status tab in listInfo, and the count of every status in listNum.
 */
public class OrderMap implements Serializable{

	private List<OrderInfo> listInfo;
	private List<OrderType> listNum;

	@Override
	public String toString() {
		return "OrderMap [listInfo=" + listInfo + ", listNum=" + listNum + "]";
	}

	public List<OrderInfo> getListInfo() {
		return listInfo;
	}

	public void setListInfo(List<OrderInfo> listInfo) {
		this.listInfo = listInfo;
	}

	public List<OrderType> getListNum() {
		return listNum;
	}

	public void setListNum(List<OrderType> listNum) {
		this.listNum = listNum;
	}
}
