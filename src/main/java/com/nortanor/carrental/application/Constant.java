package com.nortanor.carrental.application;

import com.nortanor.carrental.bean.UserInfo;

/**
 * userinfo is a static field that starts null, so readers must handle null. It is lost whenever
 * the process is killed.
 */
public class Constant {
	//---------用户信息---------------
	public static UserInfo userinfo = null;
}
