/*
 * Keeps the push registration id in the given SharedPreferences, tagged with the app's
 * versionCode. register checks the id and stores it together with the current version.
 * getRegistrationId returns the id only while the stored version still equals the current one, so
 * an id saved under a different version reads as "". Both failure cases are raised as unchecked
 * exceptions.
 */
package com.zensalio.kitchenapp.base.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telterel.app.utils.Log;

public class GCMUtils {
    final static String TAG = GCMUtils.class.getName();


    public static String getRegistrationId(final Context context, final SharedPreferences preferences) {

        // An empty stored id is treated the same as no registration at all.
        String registrationId = preferences.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // The MIN_VALUE default makes a missing version entry count as a version change.
        int registeredVersion = preferences.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapping the checked lookup failure lets register and getRegistrationId avoid
            // declaring it; it needs the app's own package to be unresolvable.
            throw new PackageNotFoundException(e);
        }
    }

    public static String register(Context context, SharedPreferences preferences, String regid) throws Exception {
        // The id is logged before it is validated, so a null or empty id is logged too.
        Log.d(TAG, "Device registered, registration ID=" + regid);
        // A null or empty id stops here, and nothing is written to the preferences.
        if (regid == null || regid.isEmpty()) {
            throw new GcmRegistrationException();
        }
        storeRegistrationId(context, regid, preferences);
        return regid;
    }


    private static void storeRegistrationId(Context context, String regId, SharedPreferences preferences) {

        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    /**
     * The wrapped exception shows up only in the text of getMessage.
     */
    private static class PackageNotFoundException extends RuntimeException {
        private PackageManager.NameNotFoundException e;

        public PackageNotFoundException(PackageManager.NameNotFoundException e) {
            this.e = e;
        }

        @Override
        public String getMessage() {
            return "Could not get package name: " + e;
        }

    }

    private static class GcmRegistrationException extends RuntimeException {

        @Override
        public String getMessage() {
            return "Registration id is empty !";
        }

    }
}
