/* Stand-in for JPush's BasicPushNotificationBuilder, written for this app: holds the notification style settings the app fills in; no notification is ever built because no push is delivered. */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
