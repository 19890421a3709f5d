package com.telterel.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class BaseUIUtils {

    public static String getString(Context c, int resId) {
        try {
            return c.getString(resId);
        } catch (RuntimeException e) {
        	// If the id cannot be resolved, the id is returned as text, so 42 gives "@42" and
        	// never throws.
        	return "@" + resId;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // px = dp * densityDpi / 160; at 320 dpi, 8 dp gives 16 px.
        float px = dp * (metrics.densityDpi / 160f);
        // Positive sizes below one pixel are rounded up to 1 so they never vanish. Zero and
        // negative values pass through.
        if (px < 1 && dp > 0)
            return 1;
        else
            return px;
    }


    /**
     * Recursively get the all the Views with Tag traversing the view passed
     * in as parameter</br></br>
     * <p/>
     * <b>NB</b> This is something you should not do very often as the View
     * hierarchy passed in argument can be huge
     *
     * @param v The view to check
     * @return an ArrayList of view with tag or an empty list
     */
    public static ArrayList<View> getViewsByTag(View v, Object tag) {
        ArrayList<View> viewList = new ArrayList<View>();
        if (v instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) v;
            for (int i = 0, count = rootView.getChildCount(); i < count; ++i) {
                View child = rootView.getChildAt(i);

                // Depth first: a child's matching descendants come before the child itself. When v
                // is a ViewGroup, v itself is never checked.
                if (child instanceof ViewGroup)
                    viewList.addAll(getViewsByTag(child, tag));

                Object viewTag = child.getTag();
                if (viewTag != null && viewTag.equals(tag)) viewList.add(child);
            }
        } else {
            Object viewTag = v.getTag();
            if (viewTag != null && viewTag.equals(tag)) viewList.add(v);
        }
        return viewList;
    }

}
