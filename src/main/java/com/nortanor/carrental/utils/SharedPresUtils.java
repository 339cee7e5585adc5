/*
 * Keeps the login screen's account in the private preferences file "userinfo". Each call to
 * getsSharedPresUtils wraps that same file anew. saveUserInfo writes all keys in one commit, and
 * loadUserInfo reads three of them back with defaults.
 */
package com.nortanor.carrental.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The login screen's saved account: "rememberflag", "username" and "userpwd". The password is
 * kept only while remember-password is on.
 */
public class SharedPresUtils {

	private SharedPreferences preferences;

	private SharedPresUtils(Context context) {
		preferences = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	public static SharedPresUtils getsSharedPresUtils(Context context) {
		// Using the application context keeps the wrapper from holding on to an Activity.
		return new SharedPresUtils(context.getApplicationContext());
	}

	public Map<String, Object> loadUserInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		// If nothing was ever saved, the map comes back with false and two empty strings.
		map.put("rememberflag", preferences.getBoolean("rememberflag", false));
		map.put("username", preferences.getString("username", ""));
		map.put("userpwd", preferences.getString("userpwd", ""));
		return map;
	}

	public void saveUserInfo(boolean rememberflag, boolean loginflag, String username, String userpwd) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("rememberflag", rememberflag);
		// loginflag is written here but never returned by loadUserInfo.
		editor.putBoolean("loginflag", loginflag);
		editor.putString("username", username);
		editor.putString("userpwd", rememberflag ? userpwd : "");
		// commit writes synchronously, so a loadUserInfo right after this sees the new values.
		editor.commit();
	}
}
