/*
 * Tells tablets from smartphones using the screen-size class of the current configuration.
 */
package com.zensalio.kitchenapp.base.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Classe di utilita' per capre alcune info del device
 *
 */
public class DeviceManager {

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK, so only one size class can match. A large or
     * xlarge screen returns true; small, normal or undefined returns false.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean normal = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
        boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);

        return ((large || xlarge) && !(normal || small));
    }

    /**
     * Any screen that is not large or xlarge counts as a smartphone, including an undefined size.
     */
    public static boolean isSmartphone(Context context) {
        return !isTablet(context);
    }
}
