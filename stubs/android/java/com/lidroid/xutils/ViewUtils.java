/* Stand-in for xUtils 2's ViewUtils, written for this app: inject(Activity) sets every @ViewInject field of the activity's class and its superclasses (up to android.app.Activity) to activity.findViewById(id). */
package com.lidroid.xutils;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		Class<?> c = activity.getClass();
		while (c != null && c != Activity.class && c != Object.class) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException("cannot inject " + field, e);
				}
			}
			c = c.getSuperclass();
		}
	}
}
