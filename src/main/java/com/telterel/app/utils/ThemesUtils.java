/*
 * Applies a stored theme and any listed style overlays to an activity; call it before the activity
 * inflates its views.
 */
package com.telterel.app.utils;

import android.app.Activity;

import java.util.ArrayList;

public class ThemesUtils {
	
    private static int sTheme = -1;

	// THEME and STYLE
    private static ArrayList<Integer> styleChangedList = new ArrayList<Integer>(10);

	public static void onActivityCreateSetTheme(Activity activity) {
		if (sTheme > 0) {
            activity.setTheme(sTheme);
		}
		for (Integer integer : styleChangedList) {
			activity.getTheme().applyStyle(integer, true);
		}
	}

}
