/* Stand-in for the WeChat SDK's BaseResp, written for this app: WeChat's answer to a request (errCode 0 = success, -2 = user cancelled). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public abstract int getType();
}
