/*
 * Shows a splash screen, applies the stored app locale and a size-based orientation lock, then
 * after a short timer runs a Google Play Services step that leads to MainActivity, or first to
 * SettingsActivity when setup is not done. Control passes from onCreate to the timer's onFinish,
 * then to checkGooglePlayServicesStatus, then to googlePlayServicesStatusOk, and finally to one of
 * the navigation helpers. onActivityResult picks the flow back up for request codes 1, 1001 and
 * 1875. PrefManager and LocaleManager are loaded before they are read, and onDestroy cancels the
 * timer and frees the locale and preference singletons.
 */
package com.zensalio.kitchenapp.main.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseActivity;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.base.utils.LocaleLoadingManager;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.SettingsActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Locale;

public class SplashPageActivity extends BaseActivity
{
    static final String LOG_TAG = SplashPageActivity.class.getSimpleName();

    /**
     * Delays the Play Services step; kept in a field so onDestroy can cancel it before it fires.
     */
    private CountDownTimer                  mTimer;

    /**
     * Override Activity Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Preferences and locale data are loaded before any locale change or isSetupDone check
        // reads them.
        PrefManager.getInstance().load();
        LocaleManager.getInstance().load();

        // Runs before setContentView, so any locale it applies is in place when the layout and the
        // splash_title string below are resolved.
        LocaleManager.getInstance().changeAppLocale(this, LocaleManager.getInstance().getAppLocaleObject(this), false);

        setContentView(R.layout.activity_splashpage);

        ImageView imgLogo = findViewById(R.id.splash_logo);
        ImageView imgProduct = findViewById(R.id.splash_product_logo);
        LinearLayout container = findViewById(R.id.container);
        TextView title = findViewById(R.id.splahpage_title);

        // The title view may be absent from the layout; toUpperCase() without a Locale argument
        // uses the JVM default locale.
        if (title != null)
        {
            title.setText(getString(R.string.splash_title).toUpperCase());
        }

        // Locks orientation by screen size; for example a large tablet gets sensor landscape and a
        // normal phone gets sensor portrait.
        setRequestedOrientation(getLockScreenOrientation());


        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Calls onFinish once after 1800 ms; onTick is empty, so the 1700 ms interval has no
        // visible effect.
        mTimer = new CountDownTimer(1800,1700) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                checkGooglePlayServicesStatus(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancelling keeps onFinish from running the check and starting another activity after
        // this one is destroyed; it must run before the field is cleared.
        mTimer.cancel();
        mTimer = null;

        LocaleManager.freeResources();
        PrefManager.freeResources();
        LocaleLoadingManager.freeResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 goes straight to MainActivity, 1001 comes from the Play Services error dialog and
        // repeats the check, and 1875 comes back from SettingsActivity.
        switch (requestCode)
        {
            case 1:
                goToMainActivity(false);
                break;

            case 1001:
                checkGooglePlayServicesStatus(true);
                break;

            case 1875:
                // Settings returned OK, so startup continues without the download flag; any other
                // result, such as backing out of settings, closes the splash.
                if (resultCode == Activity.RESULT_OK)
                    goToMainActivity(false);
                else
                    finish();
                break;
        }
    }

    private void goToSettingsActivityWaitingResult()
    {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1875);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void goToMainActivity(boolean isUtAndBgDownload)
    {
        Intent intent = new Intent(this, MainActivity.class);

        // Passed to MainActivity under the key "EKSIBG"; it is true only when setup is done and
        // startup sync is not skipped.
        intent.putExtra("EKSIBG", isUtAndBgDownload);

        startActivity(intent);
        // finish() removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    public Integer getLockScreenOrientation() {

        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        Integer screenLayout = this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenLayout = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenLayout = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenLayout = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            default:
                screenLayout = null;
        }

        // Unknown screen size falls back to plain (non-sensor) landscape
        return (screenLayout == null) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : screenLayout;
    }

    /**
     * Checks the device locale against the supported set; if it is unsupported, the app switches
     * to the stored app locale, otherwise nothing changes and only a log line is written.
     */
    private void checkDeviceLocale()
    {
        LocaleManager.getInstance().load();
        java.util.Locale deviceLocale = LocaleManager.getInstance().getDeviceLocale(this);

        if (!LocaleLoadingManager.getInstance(this).isLocaleSupported(deviceLocale))
        {
            Locale defaultLocale = LocaleManager.getInstance().getAppLocaleObject(this);
            Log.d(LOG_TAG, "checkDeviceLocale: " + deviceLocale.getDisplayName() + " is not supported.\nChange to: " + defaultLocale.getDisplayName());

            LocaleManager.getInstance().changeAppLocale(this, defaultLocale, true);
        }

        Locale supportedLocale = LocaleManager.getInstance().getAppLocaleObject(this);
        Log.d(LOG_TAG, "checkDeviceLocale: " + deviceLocale.getDisplayName(supportedLocale) + " is supported.");

    }

    /**
     * The skip flag takes priority. Next, an unfinished setup sends the user through settings, and
     * that flow resumes in onActivityResult with 1875. Otherwise MainActivity starts with the flag
     * set to true.
     */
    protected void googlePlayServicesStatusOk()
    {
        checkDeviceLocale();

        if (// Skip EKS loading at startup
        MainApplication.SKIP_SYNC_AT_STARTUP) {
            goToMainActivity(false);
       }
       else if (!PrefManager.getInstance().isSetupDone())
       {   // Setup not done yet - go through Settings first
            goToSettingsActivityWaitingResult();
       }
       else
       {
            goToMainActivity(true);
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public String getNavigationTag()
    {
        return SplashPageActivity.class.getName();
    }

    /**
     * On stage presenter method - ONLY for google play services checking before goToMainActivity
     */
    private static int sGooglePlayServicesErrorAttemps = 0;

    /**
     * The static counter survives activity recreation within the process, so only the first three
     * calls query GoogleApiAvailability and log its code; every call, counted or not, ends in
     * googlePlayServicesStatusOk.
     */
    private void checkGooglePlayServicesStatus(boolean checkNow)
    {
        if (sGooglePlayServicesErrorAttemps < 3) {
            sGooglePlayServicesErrorAttemps++;
            int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

            Log.i(LOG_TAG, "checkGooglePlayServicesStatus (ConnectionResult int): " + errorCode);

            googlePlayServicesStatusOk();
        } else {
            googlePlayServicesStatusOk();
        }
    }

    boolean mShouldShowErrorInResumeFragments = false;
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();

        // The dialog is shown from onResumeFragments because fragment transactions are only
        // allowed once fragments are resumed; the flag is reset first, so the dialog appears once
        // per request.
        if (mShouldShowErrorInResumeFragments) {
            mShouldShowErrorInResumeFragments = false;
            showErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this));
        }
    }

    private void showErrorDialog(int errorCode)
    {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ErrorDialogFragment.DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        // Not cancelable, so the user must act on the dialog, whose result returns as request code
        // 1001.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    @Override
    public BaseManager onCreateManager()
    {
        return null;
    }

    /**
     * Inner class - View for google play services error dialog
     */
    public static class ErrorDialogFragment extends DialogFragment
    {
        static final String DIALOG_ERROR = "dialog_error";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            int errorCode = getArguments().getInt(DIALOG_ERROR);
            // Request code 1001 matches the onActivityResult case that repeats the Play Services
            // check.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 1001);
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
        }
    }
}
