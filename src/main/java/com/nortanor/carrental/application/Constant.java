package com.nortanor.carrental.application;

import com.nortanor.carrental.bean.UserInfo;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;

/**
 * userinfo is a static field that starts null, so readers must handle null. It is lost whenever
 * the process is killed.
 */
public class Constant {
	//---------用户信息---------------
	public static UserInfo userinfo = null;

	//---------服务器地址---------------
	/**
	 * The one server setting: the system property "carrental.server", read on every call, so a
	 * run can point the app elsewhere without a code change. Every request URL starts with it, so
	 * passwords, codes and personal data go over TLS.
	 */
	public static String server() {
		return System.getProperty("carrental.server", "https://127.0.0.1:8093");
	}

	/**
	 * Where an uploaded picture is served back, under its upload key.
	 */
	public static String avatarUrl(String key) {
		return server() + "/avatar/" + key;
	}

	/**
	 * Upload settings whose upload address is the server setting, with no DNS of their own.
	 */
	public static Configuration uploadConfiguration() {
		ServiceAddress address = new ServiceAddress(server());
		return new Configuration.Builder().zone(new Zone(address, address)).dns(null).build();
	}
}
