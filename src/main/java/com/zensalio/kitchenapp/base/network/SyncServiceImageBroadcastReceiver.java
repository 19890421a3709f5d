package com.zensalio.kitchenapp.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the end of an image download from SyncImageService. errorMessage is null when the
 * download went through; the counters are those the service sends.
 */
public abstract class SyncServiceImageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onRequestCompleted(context, intent,
                intent.getIntExtra("extraFilesRequested", 0),
                intent.getIntExtra("extraFilesRequestedPerformed", 0),
                intent.getIntExtra("extraFilesDownloadCompleted", 0),
                intent.getIntExtra("extraFilesDownloadInError", 0),
                intent.getStringExtra("extraFilesErrorMessage"));
    }

    /**
     * @param filesRequested          files requested
     * @param filesRequestedPerformed files answered
     * @param filesDownloadCompleted  files downloaded
     * @param filesDownloadInError    files in error
     */
    public abstract void onRequestCompleted(Context context, Intent intent, int filesRequested, int filesRequestedPerformed,
                                            int filesDownloadCompleted, int filesDownloadInError, String errorMessage);
}
