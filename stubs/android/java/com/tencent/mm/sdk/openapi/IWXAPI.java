/* Stand-in for the WeChat SDK's IWXAPI, written for this app: the handle the app uses to register with WeChat, send a payment request and read WeChat's answer from an intent. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
