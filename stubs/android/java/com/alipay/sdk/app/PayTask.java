/*
 * Stand-in for the Alipay SDK's PayTask, written for this app. There is no Alipay: nothing is ever
 * paid. pay() answers at once with "resultStatus={<resultStatus>};memo={<memo>};result={}".
 *
 * Test hook: resultStatus, default "6001" (user cancelled, memo 用户取消). Only test code may set
 * it (e.g. "9000" = paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** resultStatus of the answer to every payment; "6001" = user cancelled. Set only by tests. */
	public static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = resultStatus;
		return "resultStatus={" + status + "};memo={" + memo(status) + "};result={}";
	}

	private static String memo(String status) {
		if ("9000".equals(status)) {
			return "支付成功";
		}
		if ("8000".equals(status)) {
			return "正在处理中";
		}
		if ("6001".equals(status)) {
			return "用户取消";
		}
		if ("6002".equals(status)) {
			return "网络连接出错";
		}
		return "支付失败";
	}
}
