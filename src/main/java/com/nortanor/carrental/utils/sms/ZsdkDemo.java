package com.nortanor.carrental.utils.sms;

import android.content.Context;

/**
 * SMS helper of the screens that ask for a verification code. The server sends the codes
 * (user/sign_send_code), so the screens only create it.
 */
public class ZsdkDemo {

	public static ZsdkDemo creatZsdkDeome(Context context) {
		return new ZsdkDemo();
	}
}
