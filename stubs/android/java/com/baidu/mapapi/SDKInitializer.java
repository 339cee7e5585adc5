/* Stand-in for the Baidu map SDK's SDKInitializer, written for this app: there is no map service to start, so initialize() does nothing (the suggestion search stand-in reads its place list through the class loader). */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
