package com.zensalio.kitchenapp.base.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Gestisce i vari analytics
 *
 */
public class AnayticsManager {

    private static final String TAG = "AnayticsManager";

    /**
     * Stays null until initTracker runs, so page views tracked before that are dropped silently.
     */
    private static FirebaseAnalytics sAnalytics;

    /**
     * Inizializza il tracker
     *
     * @param context
     */
    public static void initTracker(Context context) {
        sAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Traccia una view della pagina con il nome del path dell'activity
     *
     * @param pagePath Il nome delle pagina letta
     */
    public static void trackPageView(String pagePath) {
        if (sAnalytics != null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", pagePath);
                // Uses the standard screen_view event with its screen_name parameter. Failures are
                // only logged, so tracking never breaks the caller.
                sAnalytics.logEvent("screen_view", bundle);
            } catch (Exception e) {
                Log.e(TAG, "trackPageView: ", e);
            }
        }
    }
}
