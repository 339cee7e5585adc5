package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * A place picked for door-to-door service: its coordinates, its name and its address.
 */
public class AddrItem implements Serializable{

	public double latitude;
	public double longitude;
	public String name;
	public String address;

	public AddrItem(double latitude, double longitude, String name, String address) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.address = address;
	}

	@Override
	public String toString() {
		return "AddrItem [latitude=" + latitude + ", longitude=" + longitude
				+ ", name=" + name + ", address=" + address + "]";
	}
}
