/* Stand-in for the WeChat SDK's IWXAPIEventHandler, written for this app: receives what IWXAPI.handleIntent finds in an intent (this stand-in only ever delivers responses). */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
