/*
 * Starts screens of this app either from a ready Intent or from a class name resolved at run time
 * against the app's package. Activity classes go through ActivityHooks with a
 * StartActivityRunnable, while any other class is instantiated and has its runIntent methods
 * called with the activity. Lookup and reflection failures are swallowed, so a bad name does
 * nothing visible.
 */
package com.stream.murotal.alquran;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

	// Starts the activity through ActivityHooks
	public static void startActivityWithAdCheck(final Activity activity,
			final Intent intent) {

		// prepare comes right before launch here and in the by-name path alike.
		ActivityHooks.prepare();
		ActivityHooks.launch(activity, new StartActivityRunnable(activity,
				intent));
	}

	// launch an activity by name; classes that are not activities are
	// instantiated and their "runIntent" methods invoked instead
	public static void launchActivityByName(final Activity activity,
			final String className, final String activityClassFriendlyName) {
		// Package com.stream.murotal.alquran and className Foo give
		// com.stream.murotal.alquran.Foo, so className must be relative to the package.
		final String activityClassName = activity.getPackageName() + '.'
				+ className;
		try {
			final Class<?> activityContents = Activity.class;
			final Class<?> activityClass = Class.forName(activityClassName);
			final boolean isActivity = (activityContents
					.isAssignableFrom(activityClass));
			if (isActivity) {
				final Intent intent = new Intent(activity, activityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityHooks.prepare();
				ActivityHooks.launch(activity, new StartActivityRunnable(
						activity, intent));
			} else {
				// Needs an accessible no-argument constructor; otherwise the caught exception ends
				// the call with nothing run.
				final Object instance = activityClass.newInstance();
				final Method[] allMethods = activityClass.getDeclaredMethods();
				for (final Method method : allMethods) {
					final String methodName = method.getName();
					// Every declared method with this name is invoked, and an exception thrown
					// inside one is dropped while the loop goes on.
					if (methodName.equals("runIntent")) {
						try {
							method.invoke(instance, activity);
						} catch (final InvocationTargetException e) {
							// ignored
						}
					}
				}
			}
		} catch (final ClassNotFoundException e) {
			final String errorMessage = "Unknown class '" + activityClassName
					+ "' for '" + activityClassFriendlyName + "' activity.";
		} catch (final InstantiationException e) {
			// ignored
		} catch (final IllegalAccessException e) {
			// ignored
		}
	}
}
