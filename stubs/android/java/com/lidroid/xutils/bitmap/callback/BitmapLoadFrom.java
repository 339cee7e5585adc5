/* Stand-in for xUtils 2's BitmapLoadFrom, written for this app: where a loaded bitmap came from (this stand-in always loads from the URI). */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	URI
}
