package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * How many orders (num) the user has in one status (type).
 */
public class OrderType implements Serializable{

	private int type;
	private int num;

	@Override
	public String toString() {
		return "OrderType [type=" + type + ", num=" + num + "]";
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
