/*
 * Runs the sync screen: it starts a sync through SyncPresenter from the launching intent's extras,
 * shows progress in a SyncFragment, and closes with a result code once the sync, and any image
 * download, ends. In onCreate it registers a sync receiver and an image receiver with
 * RESTClientManager under string ids, locks the orientation the presenter picks, and loads the
 * fragment. onResume starts the sync; the presenter's SyncView callbacks then drive onEndSync,
 * which asks the user, downloads images silently, or finishes. The flags mIsInSync and
 * mIsSyncFinished decide whether onResume starts a sync, and onSaveInstanceState keeps them across
 * recreation.
 */
package com.zensalio.kitchenapp.sync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telterel.app.utils.Log;
import com.telterel.base.BaseActivity;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.network.RESTClientManager;
import com.zensalio.kitchenapp.base.network.SyncService;
import com.zensalio.kitchenapp.base.network.SyncServiceImageBroadcastReceiver;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.sync.presenter.SyncPresenter;
import com.zensalio.kitchenapp.sync.view.SyncView;

import java.util.List;

public class SyncActivity extends BaseActivity implements SyncView {

    // LOG
    public static final String LOG_TAG = SyncActivity.class.getName();
    /**
     * Registered under "id_br_si", the same id startDownloadImages passes when it fires the
     * download, so download completion reaches this receiver's onRequestCompleted.
     */
    private SyncServiceImageBroadcastReceiver mSyncServiceImageBroadcastReceiver;
    // FRAGMENTS
    private SyncFragment mSyncFragment;
    /**
     * Forwards every sync broadcast it gets to the presenter's parseSyncResponseIntent.
     */
    private BroadcastReceiver mSyncBroadcastReceiver;
    /**
     * Listens on the local broadcast manager for "ISupa" only between onResume and onPause. Each
     * broadcast carries the number of images downloaded so far, read as 0 if the extra is missing;
     * the total count comes from the presenter's URL list, taken as 0 when that list is null.
     */
    private BroadcastReceiver mClipProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int downloadedImagesCount = intent.getIntExtra("ISupfnu", 0);

            if (mSyncFragment != null) {
                mSyncFragment.ShowAndUpdateClipProgress(true,
                        getPresenter().getLastSyncImagesDimension(),
                        getPresenter().getLastSyncImagesUrlArray() == null ? 0 : getPresenter().getLastSyncImagesUrlArray().size(),
                        downloadedImagesCount);
            }
        }
    };

    @Override
    public String getNavigationTag() {
        return SyncActivity.class.getName();
    }

    // VARIABLES
    private boolean mIsInSync;
    /**
     * Read from the launch extras in startSync; when true, onEndSync downloads images without
     * showing the prompt.
     */
    private boolean mIsAutoDownloadEnabled;
    /**
     * When true, finishActivityWithResult opens MainActivity rather than returning a result to the
     * caller.
     */
    private boolean mIsForceStartMainActivityEnabled;
    /**
     * Set by onEndSync on success and on error alike; onResume then starts no new sync.
     */
    private boolean mIsSyncFinished;

    // LIFECYCLE

    @Override
    public SyncPresenter onCreateManager() {
        return new SyncPresenter(this);
    }

    public SyncPresenter getPresenter() {
        return super.getManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity layout
        setContentView(R.layout.activity_sync); // root layout
        // ActionBar
        initActionBar();

        // The receivers must be built before the registrations below, because each registration is
        // skipped while its field is still null.
        setupBroadcastReceiver();
        setupImagesBroadcastReceiver();
        if (mSyncBroadcastReceiver != null) {
            RESTClientManager.getInstance().registerReceiver(this, mSyncBroadcastReceiver, "id_br_sr");
        }
        if (mSyncServiceImageBroadcastReceiver != null) {
            RESTClientManager.getInstance().registerReceiver(this, mSyncServiceImageBroadcastReceiver, "id_br_si");
        }
        //check screen size, on create sync screen is lock in portrait
        Integer orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT; // by default is lock in portrait
        try {
            orientation = getPresenter().lockScreenOrientation();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        if (orientation != null) {
            this.setRequestedOrientation(orientation);
            if (orientation.intValue() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                this.loadPhoneSettingFragment();
            } else if (orientation.intValue() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                this.loadTabletSettingFragment();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mClipProgressReceiver,
                new IntentFilter("ISupa"));
        Log.d(LOG_TAG, "onResume is in sync : " + mIsInSync);
        // A sync starts only when none is running and none has finished. Coming back from pause
        // therefore does not start it again. Restored flags also prevent a restart after
        // recreation; a finished sync not downloading images still waits on the image prompt,
        // which a recreated fragment has hidden, so it is shown again.
        if (!mIsInSync && !mIsSyncFinished) {
            startSync();
        } else if (!mIsInSync) {
            showProgress(false);
            askToDownloadImages();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The in-sync, auto-download, finished and force-main-activity flags survive recreation.
        outState.putBoolean("BSIS", mIsInSync);
        outState.putBoolean("BSAD", mIsAutoDownloadEnabled);
        outState.putBoolean("BSSF", mIsSyncFinished);
        outState.putBoolean("BFSM", mIsForceStartMainActivityEnabled);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The first two keys are read only when present. The last two read as false when the
        // bundle lacks them.
        if (savedInstanceState.containsKey("BSIS")) {
            mIsInSync = savedInstanceState.getBoolean("BSIS");
        }
        if (savedInstanceState.containsKey("BSAD")) {
            mIsAutoDownloadEnabled = savedInstanceState.getBoolean("BSAD");
        }
        mIsSyncFinished = savedInstanceState.getBoolean("BSSF");
        mIsForceStartMainActivityEnabled = savedInstanceState.getBoolean("BFSM");
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, which balances the registration in onResume, so no
        // progress broadcast reaches a paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mClipProgressReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration is removed here; the unsetup calls below only drop the references.
        if (mSyncBroadcastReceiver != null) {
            RESTClientManager.getInstance().unregisterReceiver(this, mSyncBroadcastReceiver);
        }
        if (mSyncServiceImageBroadcastReceiver != null) {
            RESTClientManager.getInstance().unregisterReceiver(this, mSyncServiceImageBroadcastReceiver);
        }
        unsetupBroadcastReceiver();
        unsetupImagesBroadcastReceiver();
    }

    // METHODS
    private void setupBroadcastReceiver() {
        if (mSyncBroadcastReceiver == null) {
            mSyncBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (getPresenter() != null) {
                        getPresenter().parseSyncResponseIntent(intent);
                    }
                }
            };
        }
    }

    private void unsetupBroadcastReceiver() {
        if (mSyncBroadcastReceiver != null) {
            mSyncBroadcastReceiver = null;
        }
    }

    /**
     * The presenter is started only when category, product id and language are all present;
     * otherwise no sync begins and mIsInSync stays false. The auto-download and force-main flags
     * are set before that check, so they apply even when no sync starts.
     */
    private void startSync() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            //get information to sync
            String category = getIntent().getExtras().getString("EPC");
            String productId = getIntent().getExtras().getString("EPI");
            String language = getIntent().getExtras().getString("EL");

            //decide if sync have to download images or not
            mIsAutoDownloadEnabled = getIntent().getExtras().getBoolean("BADA", false);
            mIsForceStartMainActivityEnabled = getIntent().getExtras().getBoolean("EFSMA", false);

            boolean forceSyncGlobal = getIntent().getExtras().getBoolean("EFSG", false);

            // start action sequence
            if (category != null && productId != null && language != null) {
                getPresenter().setCategory(category);
                getPresenter().setProductId(productId);
                getPresenter().setLanguage(language);
                getPresenter().setForceSyncGlobal(forceSyncGlobal);
                getPresenter().startSync();
            }
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar(); //get reference to ActionBar
        if (actionBar != null) {
            actionBar.hide(); //hide action bar
        }
    }

    /**
     * Builds a new SyncFragment just as loadPhoneSettingFragment does; orientation only selects
     * which of the two is called.
     */
    public void loadTabletSettingFragment() {
        getContext();
        // add to backstack
        mSyncFragment = new SyncFragment();
        NavigationManager.getInstance().loadFragment(this, mSyncFragment, true);
    }

    public void loadPhoneSettingFragment() {
        getContext();
        // add to backstack
        mSyncFragment = new SyncFragment();
        NavigationManager.getInstance().loadFragment(this, mSyncFragment, true);
    }

    /**
     * Result 1 persists the temporary database instance; any other code, such as RESULT_CANCELED
     * or -1, clears it. With the force flag set, the caller gets no result; MainActivity opens
     * instead, whatever the outcome.
     */
    private void finishActivityWithResult(int resultCode, Bundle bundle) {

        if (resultCode == 1) { // sync completed
            DBManager.persistTempInstance(this);
        } else {
            DBManager.clearTempInstance(this);
        }

        if (mIsForceStartMainActivityEnabled) {
            goToMainActivity();
        } else {
            Intent extras = new Intent();
            if (bundle != null) {
                extras.putExtras(bundle);
            }
            setResult(resultCode, extras);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void showProgress(boolean show) {
        if (mSyncFragment != null) {
            mSyncFragment.showProgress(show);
        }
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Stops SyncService after the default back handling and reports RESULT_CANCELED, which clears
     * the temporary database instance.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent i = new Intent(this, SyncService.class);
        stopService(i);
        finishActivityWithResult(RESULT_CANCELED, null);
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Called back when the sync begins; mIsInSync keeps onResume from starting a second sync.
     */
    @Override
    public void onStartSync() {
        mIsInSync = true;
        showProgress(true);
    }

    /**
     * Example: with no error and 5,000,000 bytes of images, the prompt is shown, or with
     * auto-download the download starts at once. With 0 bytes, the locale and settings are saved
     * and the activity finishes with 1. Any error message shows a toast and finishes with -1,
     * which clears the temporary instance.
     */
    @Override
    public void onEndSync(List<String> imagesToDownloadUrlArray,
                          long imagesDimension,
                          String errorMessage) {
        mIsInSync = false;
        mIsSyncFinished = true;

        if (errorMessage == null) { //no error
            if (imagesDimension > 0) { //ther's something to download
                if (!mIsAutoDownloadEnabled) {
                    showProgress(false);
                    askToDownloadImages();
                } else {
                    startDownloadImages(); //silent download mode
                }
            } else {
                if (getPresenter() != null) {
                    getPresenter().changeAppLocale();
                    getPresenter().saveSettings();
                }
                finishActivityWithResult(1, null);
            }

        } else {
            Toast.makeText(this, this.getString(R.string.connection_generic_request_error), Toast.LENGTH_LONG).show();
            Log.e(LOG_TAG, errorMessage, null);
            finishActivityWithResult(-1, null); //error
        }
    }

    //show a dialog asking to download images now
    private void askToDownloadImages() {
        if (mSyncFragment != null) {

            // Posting runs the call on a later pass of the main loop, so a fragment loaded in
            // onCreate can have its view by then; showDownloadImagesDialog returns without acting
            // while the fragment has no view.
            getRootView().post(new Runnable() {

                @Override
                public void run() {

                    mSyncFragment.showDownloadImagesDialog(true,
                            getPresenter().getLastSyncImagesDimension());
                }
            });
        }
    }

    /**
     * Called by the fragment's continue button and by onEndSync in auto-download mode. The clip
     * progress starts at 0 downloaded, and mIsInSync is set so onResume does not show the prompt
     * again while images load.
     */
    public void startDownloadImages() {
        if (getPresenter() != null) {
            if (mSyncFragment != null) {
                mSyncFragment.ShowAndUpdateClipProgress(true,
                        getPresenter().getLastSyncImagesDimension(),
                        getPresenter().getLastSyncImagesUrlArray() == null ? 0 : getPresenter().getLastSyncImagesUrlArray().size(),
                        0);
            }
            mIsInSync = true;

            RESTClientManager.getInstance().fireDownloadImagesEvent(this,
                    "id_br_si",
                    getPresenter().getLastSyncImagesUrlArray());
        }
    }

    /**
     * Ends without saving settings and with RESULT_CANCELED, so the temporary database instance is
     * cleared.
     */
    public void cancelImagesDownload() {
        finishActivityWithResult(RESULT_CANCELED, null);
    }

    public void setupImagesBroadcastReceiver() {

        if (mSyncServiceImageBroadcastReceiver == null) {
            // Only errorMessage decides the outcome; the file counts are not used. On success the
            // locale and settings are saved before the activity finishes with 1.
            mSyncServiceImageBroadcastReceiver = new SyncServiceImageBroadcastReceiver() {

                @Override
                public void onRequestCompleted(Context context, Intent intent, int filesRequested, int filesRequestedPerformed,
                                               int filesDownloadCompleted, int filesDownloadInError,
                                               String errorMessage) {
                    int result;

                    mIsInSync = false;

                    if (mSyncFragment != null) {
                        mSyncFragment.ShowAndUpdateClipProgress(false, 0, 0, 0);
                    }

                    if (errorMessage != null) {

                        result = -1; // error
                        Toast.makeText(context, getString(R.string.sync_download_images_error) + errorMessage,
                                Toast.LENGTH_LONG).show();

                    } else {

                        result = 1; // completed
                        if (getPresenter() != null) {
                            getPresenter().changeAppLocale();
                            getPresenter().saveSettings();
                        }
                        Toast.makeText(context, getString(R.string.sync_download_images_completed),
                                Toast.LENGTH_SHORT).show();
                    }

                    finishActivityWithResult(result, null);
                }
            };
        }
    }

    /**
     * Drops the reference only; onDestroy removes the registration before calling this.
     */
    public void unsetupImagesBroadcastReceiver() {

        if (mSyncServiceImageBroadcastReceiver != null) {
            mSyncServiceImageBroadcastReceiver = null;
        }
    }

}
