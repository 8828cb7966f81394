// Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils, not served by any registry).
// Here: inject(Activity) binds, by reflection, each @ViewInject field to findViewById(id) and sets
// each @OnClick method as the click listener of its views (the method takes the View, or nothing).
// Ids with no view in the content are skipped.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		for (Class<?> type = activity.getClass(); type != null && !isFrameworkClass(type); type = type.getSuperclass()) {
			injectFields(activity, type);
			injectClicks(activity, type);
		}
	}

	private static boolean isFrameworkClass(Class<?> type) {
		String name = type.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static void injectFields(Activity activity, Class<?> type) {
		for (Field field : type.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = activity.findViewById(inject.value());
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(activity, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("cannot inject " + field, e);
			}
		}
	}

	private static void injectClicks(final Activity activity, Class<?> type) {
		for (final Method method : type.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			final boolean takesView = method.getParameterTypes().length == 1;
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (takesView) {
							method.invoke(activity, v);
						} else {
							method.invoke(activity);
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("cannot call " + method, e);
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						if (cause instanceof RuntimeException) {
							throw (RuntimeException) cause;
						}
						if (cause instanceof Error) {
							throw (Error) cause;
						}
						throw new IllegalStateException(cause);
					}
				}
			};
			for (int id : onClick.value()) {
				View view = activity.findViewById(id);
				if (view != null) {
					view.setOnClickListener(listener);
				}
			}
		}
	}
}
