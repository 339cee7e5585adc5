package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * One banner of the home carousel; img is the picture address.
 */
public class BannerBean implements Serializable{

	private String img;

	@Override
	public String toString() {
		return "BannerBean [img=" + img + "]";
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
