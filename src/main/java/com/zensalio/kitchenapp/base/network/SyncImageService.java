/*
 * Downloads a list of image URLs into AQuery's file cache as background work. onHandleWork starts
 * one asynchronous request per URL, then polls every 500 ms until the callbacks have reported as
 * many results as there are URLs. Each callback updates the shared counter map, refreshes a
 * progress notification through startForeground and broadcasts the running count. At the end,
 * totals and any error are broadcast under the Intent's action, and the counters and notification
 * fields are reset.
 */
package com.zensalio.kitchenapp.base.network;

import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.prod.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SyncImageService extends JobIntentService {

    private static final String TAG = SyncImageService.class.getName();
    /**
     * The id comes from the hash of the class name; RESTClientManager queues this service's work
     * under it.
     */
    public static final int JOB_ID = TAG.hashCode();

    /**
     * filesRequested counts callbacks that have come back, success or error, not requests that
     * were sent. Callback threads and the worker thread both touch this map.
     */
    ConcurrentHashMap<String, Integer> downloadsCounter = new ConcurrentHashMap<>(3);
    NotificationManagerCompat mNotifyManager;
    NotificationCompat.Builder mBuilder;
    /**
     * The size of the current URL list, used as the progress maximum and reported as
     * extraFilesRequested.
     */
    int totalFilesToDownload;

    public SyncImageService() {
        // All four keys must exist before any callback runs, because the add methods unbox
        // get(...) and would throw on a missing key.
        zeroCounters();
    }

    private void zeroCounters() {
        downloadsCounter.put("filesRequested", 0);
        downloadsCounter.put("filesAlreadyCached", 0);
        downloadsCounter.put("filesDownloadCompleted", 0);
        downloadsCounter.put("filesDownloadInError", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dissmissNotificationIcon();
        freeResources();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.d(TAG, "Download images service started");
        String action = intent.getAction();
        String errorMessage = null;
        // If the list or the action is missing, the method logs and returns with no broadcast.
        ArrayList<String> descendingImagesUrlById = intent.getStringArrayListExtra("EXTRA_IMAGES_URL_ARRAY");
        if (descendingImagesUrlById != null && action != null) {
            totalFilesToDownload = descendingImagesUrlById.size();
            initNotificationIcon();
            try {
                AQuery aq = new AQuery(this);
                if (descendingImagesUrlById != null && descendingImagesUrlById.size() > 0) {
                    for (String url : descendingImagesUrlById) {
                        AjaxCallback<File> cb = new AjaxCallback<File>() {
                            @Override
                            public void callback(String url, File object, AjaxStatus status) {
                                // Only these three AQuery codes count as errors; any other code,
                                // such as an HTTP 404, is counted as completed.
                                if (status.getCode() == AjaxStatus.NETWORK_ERROR || status.getCode() == AjaxStatus.AUTH_ERROR || status.getCode() == AjaxStatus.TRANSFORM_ERROR) {
                                    addDownloadErrorFile();
                                    publishProgress();
                                } else {
                                    addDownloadCompletedFile();
                                    publishProgress();
                                }
                            }
                        };
                        // The downloaded file goes to AQuery's file cache and is not held in
                        // memory.
                        cb.memCache(false).fileCache(true);
                        aq.ajax(url, File.class, 20000L, cb);
                    }

                    // block until every download callback has reported back
                    if (downloadsCounter != null) {
                        // There is no time limit: the loop ends only after every URL has reported.
                        // For example, with 5 URLs, 3 completed and 2 failed bring filesRequested
                        // to 5 and end the wait.
                        while (downloadsCounter.containsKey("filesRequested") && downloadsCounter.get("filesRequested") < descendingImagesUrlById.size()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // After an exception the result is still broadcast, with whatever partial counts
                // exist and this message.
                errorMessage = e.getLocalizedMessage();
            }

            publishProgressComplete(action, errorMessage);
        } else {
            Log.e(TAG, "You did not pass extras or data with the Intent.", null);
            return;
        }
        // Counters are zeroed only after publishProgressComplete has read them.
        freeResources();
        SyncImageService.this.stopSelf();
    }

    /**
     * Runs at the end of the work and again from onDestroy; the null checks make the repeat
     * harmless. The counters are zeroed, not dropped, because JobIntentService hands work enqueued
     * meanwhile to this same instance.
     */
    protected void freeResources() {
        if (downloadsCounter != null) {
            zeroCounters();
        }

        if (mBuilder != null) {
            mBuilder = null;
        }

        if (mNotifyManager != null) {
            mNotifyManager = null;
        }
    }


    /**
     * The method is synchronized because ConcurrentHashMap does not make a get followed by a put
     * atomic; both add methods lock the same instance, so concurrent callbacks cannot lose an
     * increment.
     */
    private synchronized void addDownloadCompletedFile() {
        downloadsCounter.put("filesRequested", downloadsCounter.get("filesRequested") + 1);
        downloadsCounter.put("filesDownloadCompleted", downloadsCounter.get("filesDownloadCompleted") + 1);
    }

    private synchronized void addDownloadErrorFile() {
        downloadsCounter.put("filesRequested", downloadsCounter.get("filesRequested") + 1);
        downloadsCounter.put("filesDownloadInError", downloadsCounter.get("filesDownloadInError") + 1);
    }

    /**
     * The builder is prepared once per batch and is shown only when publishProgress passes it to
     * startForeground.
     */
    private void initNotificationIcon() {

        mNotifyManager = NotificationManagerCompat.from(this);
        mBuilder = new NotificationCompat.Builder(this, MainApplication.CHANNEL_ID);
        mBuilder.setOngoing(false);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(false);
        mBuilder.setContentTitle(getString(R.string.notification_sync_image_title));
        mBuilder.setContentText(getString(R.string.notification_sync_image_message));
        mBuilder.setSmallIcon(android.R.drawable.ic_popup_sync);
    }

    /**
     * Cancelling id 0 does not touch the progress notification, which uses id 1;
     * stopForeground(true) is the call that removes it.
     */
    private void dissmissNotificationIcon() {
        if (mNotifyManager != null) {
            int notificationId = 0;
            mNotifyManager.cancel(notificationId);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    stopForeground(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Broadcasts the total, the callbacks received, the completed count and the error count, plus
     * an error message only if one was caught. For example, 4 URLs with 1 failure give 4, 4, 3, 1.
     */
    private void publishProgressComplete(String action, String errorMessage) {
        if (mBuilder != null) {
            mBuilder.setContentText(this.getString(R.string.sync_download_images_completed));
            mBuilder.setAutoCancel(true);
            mBuilder.setProgress(0, 0, false);
        }
        dissmissNotificationIcon();
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("extraFilesRequested", totalFilesToDownload);
        if (downloadsCounter != null) {
            intent.putExtra("extraFilesRequestedPerformed", downloadsCounter.get("filesRequested"));
            intent.putExtra("extraFilesDownloadCompleted", downloadsCounter.get("filesDownloadCompleted"));
            intent.putExtra("extraFilesDownloadInError", downloadsCounter.get("filesDownloadInError"));
        } else {
            intent.putExtra("extraFilesRequestedPerformed", 0);
            intent.putExtra("extraFilesDownloadCompleted", 0);
            intent.putExtra("extraFilesDownloadInError", 0);
        }

        if (errorMessage != null) {
            intent.putExtra("extraFilesErrorMessage", errorMessage);
        }

        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);

    }

    private void publishProgress() {
        if (mBuilder != null) {
            // For example, with 10 URLs and 4 callbacks in, the bar shows 4 of 10.
            mBuilder.setProgress(totalFilesToDownload, downloadsCounter.get("filesRequested"), false);
        }
        if (mNotifyManager != null && mBuilder != null) {
            // Each callback re-posts through startForeground with id 1, so the first result puts
            // the service in the foreground.
            this.startForeground(1, mBuilder.build());
        }
        Intent intent = new Intent();
        intent.setAction("ISupa");
        // The running callback count is broadcast under a fixed action, independent of the
        // caller's identifier.
        intent.putExtra("ISupfnu", downloadsCounter.get("filesRequested"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
