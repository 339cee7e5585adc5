/*
 * Stand-in for the WeChat SDK's WXAPIFactory, written for this app. There is no WeChat: nothing is
 * ever paid. sendReq(PayReq) answers at once by starting the app's own
 * <package>.wxapi.WXPayEntryActivity (FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity) with extras describing a PayResp of type 5 whose errCode is payErrCode;
 * handleIntent rebuilds that PayResp from the extras and hands it to the handler's onResp
 * (it returns false and does nothing for an intent without them).
 *
 * Test hook: payErrCode, default -2 (user cancelled). Only test code may set it (0 = paid).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** errCode of the answer to every payment request; -2 = user cancelled. Set only by tests. */
	public static int payErrCode = -2;

	private static final String EXTRA_TYPE = "wxapi_standin_resp_type";
	private static final String EXTRA_ERR_CODE = "wxapi_standin_resp_errcode";
	private static final String EXTRA_PREPAY_ID = "wxapi_standin_resp_prepayid";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {

		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, payErrCode);
			intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != 5 || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
			resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
			handler.onResp(resp);
			return true;
		}
	}
}
