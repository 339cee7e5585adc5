package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * One car type or brand of the filter menus. code is sent back to the server when the entry
 * is checked; isCheck is the menu's own mark and is not part of the response.
 */
public class CarStyleBean implements Serializable{

	private String code;
	private String name;

	@Override
	public String toString() {
		return "CarStyleBean [code=" + code + ", name=" + name + "]";
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck = false;
}
