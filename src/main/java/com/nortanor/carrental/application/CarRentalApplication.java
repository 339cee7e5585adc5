/*
 * Sets up process-wide SDKs when the application starts: the Baidu map SDK first, then JPush push
 * in debug mode, then a notification style for pushed messages.
 */
package com.nortanor.carrental.application;

import android.app.Application;
import android.app.Notification;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.nortanor.carrental.R;

public class CarRentalApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		
		SDKInitializer.initialize(getApplicationContext());
		
		//JPUSH推送
		JPushInterface.setDebugMode(true); 
        JPushInterface.init(getApplicationContext());     		// 初始化 JPush
        // Only the five most recent push notifications are kept in the status bar.
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 5);
        
        //JPUSH推送－自定义样式
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
		builder.statusBarDrawable = R.drawable.ic_launcher;	//状态栏icon
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为铃声、震动、呼吸灯闪烁都要
		// Registers the style under builder id 1; pushes that request builder 1 use it.
		JPushInterface.setPushNotificationBuilder(1,builder);
		
	}
}
