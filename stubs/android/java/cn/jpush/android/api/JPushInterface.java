/*
 * Stand-in for JPush's JPushInterface, written for this app. There is no push service: no push
 * is ever delivered. The client-side state the app changes is kept in the SharedPreferences file
 * "jpush" (private mode) so it survives like the real service's state:
 *   "stopped" (boolean, default false)  set by stopPush, cleared by resumePush, read by isPushStopped
 *   "alias"   (String, absent until set) the alias last given to setAliasAndTags
 *   "tags"    (Set<String>)              the tags last given to setAliasAndTags when not null
 * setAliasAndTags answers its callback with code 0 on the main thread.
 * setDebugMode, init, setLatestNotificationNumber and setPushNotificationBuilder do nothing.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

	private static final String PREFS = "jpush";
	private static final String KEY_STOPPED = "stopped";
	private static final String KEY_ALIAS = "alias";
	private static final String KEY_TAGS = "tags";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void setPushNotificationBuilder(Integer notificationBuilderId, BasicPushNotificationBuilder builder) {
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (alias != null) {
			editor.putString(KEY_ALIAS, alias);
		}
		if (tags != null) {
			editor.putStringSet(KEY_TAGS, new HashSet<String>(tags));
		}
		editor.commit();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
