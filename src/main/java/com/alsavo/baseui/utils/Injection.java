/*
 * Scans the target's own declared fields, not those of its superclasses. For each field marked
 * InjectByName it looks up an id of the same name in the app's package and sets the field to the
 * view found under root. The Activity form searches the decor view, so it must run after
 * setContentView.
 */
package com.alsavo.baseui.utils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Sets each field marked with InjectByName to the view whose id has the field's name.
 */
public class Injection {

	public static void init(Activity activity) {
		init(activity, activity.getWindow().getDecorView());
	}

	public static void init(Object target, View root) {
		String packageName = root.getContext().getPackageName();
		for (Field field : target.getClass().getDeclaredFields()) {
			if (!field.isAnnotationPresent(InjectByName.class)) {
				continue;
			}
			// getIdentifier answers 0 when no id has that name.
			int id = root.getResources().getIdentifier(field.getName(), "id", packageName);
			field.setAccessible(true);
			try {
				field.set(target, root.findViewById(id));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
