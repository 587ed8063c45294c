/*
 * A stateless static wrapper: onPageChanged only passes the activity on to
 * FileNetUtils.hideKeyboard.
 */
package util;

import android.app.Activity;

import app.util.FileNetUtils;

/**
 * Helpers for the tab screens.
 */
public class ActivityUtil {

	/**
	 * Called when a pager moves to another page: the keyboard opened by the page left behind is
	 * closed, as V2Fragment1 does on its own page change.
	 */
	public static void onPageChanged(Activity activity) {
		FileNetUtils.hideKeyboard(activity);
	}
}
