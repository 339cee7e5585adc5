/* Stand-in for xUtils 2's BitmapDisplayConfig, written for this app: an empty settings object handed to BitmapLoadCallBack.onLoadCompleted. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
