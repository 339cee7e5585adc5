/*
 * Serializable value object for one store row, holding its id, distance, name, address, phone and
 * coordinates. It has an empty constructor, a constructor that sets every field, getters and
 * setters, and a toString that prints every field.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * One store row of StoreAdapter. distance is in metres, 0 when unknown; id -1 marks the
 * placeholder row.
 */
public class AreaStoreSortChildItem implements Serializable{

	private int id;
	/**
	 * Held as an int, so a distance computed as a double has to be converted before it is passed
	 * in.
	 */
	private int distance;
	private String name;
	private String addr;
	private String tel;
	/**
	 * The coordinates are stored as doubles here, while the store beans read in SearchAddrAdapter
	 * carry them as strings that must be parsed.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Leaves id and distance at 0, the coordinates at 0.0 and the strings null until the setters
	 * run.
	 */
	public AreaStoreSortChildItem(){}

	public AreaStoreSortChildItem(int id, int distance, String name, String addr, String tel, double latitude, double longitude) {
		super();
		this.id = id;
		this.distance = distance;
		this.name = name;
		this.addr = addr;
		this.tel = tel;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "AreaStoreSortChildItem [id=" + id + ", distance=" + distance + ", name=" + name + ", addr=" + addr + ", tel=" + tel + ", latitude=" + latitude + ", longitude=" + longitude + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
