/*
 * Counts started activities: each start adds one, each stop takes one off, and inForeground
 * follows whether the count is above zero.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by NetFileApp.onCreate. inForeground is true while at least one of the app's
 * activities is started, so toasts and the head-up broadcast can tell the foreground from the
 * background.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

	public boolean inForeground = false;

	private int startedCount = 0;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
		inForeground = true;
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Kept from dropping below zero when a stop arrives without a matching start.
		if (startedCount > 0)
			startedCount--;
		// Moving from one activity to another starts the new one before stopping the old, so the
		// count goes 1, 2, 1 and the app stays in the foreground.
		inForeground = startedCount > 0;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
