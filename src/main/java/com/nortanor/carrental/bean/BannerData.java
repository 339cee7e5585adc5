/*
 * Wraps the carousel's banner list in a serializable holder with one getter, one setter and a
 * toString that prints the list.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the banner list; bannerList stays null until set.
 */
public class BannerData implements Serializable{

	private List<BannerBean> bannerList;

	@Override
	public String toString() {
		return "BannerData [bannerList=" + bannerList + "]";
	}

	public List<BannerBean> getBannerList() {
		return bannerList;
	}

	public void setBannerList(List<BannerBean> bannerList) {
		this.bannerList = bannerList;
	}
}
