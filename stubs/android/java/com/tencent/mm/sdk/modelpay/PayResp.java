/* Stand-in for the WeChat SDK's PayResp, written for this app: the answer to a PayReq (type 5), delivered to WXPayEntryActivity through IWXAPI.handleIntent. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;

	@Override
	public int getType() {
		return 5;
	}
}
