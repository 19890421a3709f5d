/*
 * Entry point for background network work. performRequest sends SYNC_RECIPES to SyncService and
 * every other action to RESTService. fireDownloadImagesEvent hands a list of URLs to
 * SyncImageService. Each request is queued as JobIntentService work, with the caller's identifier
 * set as the Intent action. SyncImageService broadcasts its result locally under that same action,
 * so a receiver registered here with the same identifier receives it until unregisterReceiver is
 * called.
 */
package com.zensalio.kitchenapp.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.base.network.base.RESTService;

import java.util.ArrayList;

public class RESTClientManager {
    private static final String TAG = RESTClientManager.class.getName();

    /**
     * Created lazily on the first getInstance call, without any locking; the object itself holds
     * no state.
     */
    public static RESTClientManager instance;

    public static RESTClientManager getInstance() {
        if (instance == null) {
            instance = new RESTClientManager();
        }
        return instance;
    }

    public void performRequest(final Context context, final String identifier, final RESTClientInterface.RESTAction action,
                               final Bundle params) {
        // action and params must be non-null: this log line dereferences both before any check is
        // made.
        Log.d(TAG, "performRequest - identifier: " + identifier + " action: " + action.name() + " params: " + params.toString());
        // With a null context the request is dropped without any notice.
        if (context != null) {
            Intent intent;
            Class<?> clazz;
            if (action == RESTClientInterface.RESTAction.SYNC_RECIPES) {
                intent = new Intent(context, SyncService.class);
                clazz = SyncService.class;
            } else {
                intent = new Intent(context, RESTService.class);
                clazz = RESTService.class;
            }
            // The action carries the identifier, which the services use to address their replies.
            intent.setAction(identifier);
            intent.putExtra("EXTRA_REQUEST_ACTION", action.name());
            intent.putExtra("EXTRA_REQUEST_PARAMS", params);
            // SyncService work is queued under RESTService.JOB_ID as well.
            JobIntentService.enqueueWork(context, clazz, RESTService.JOB_ID, intent);
        }
    }

    public void registerReceiver(final Context context, BroadcastReceiver receiver, String identifier) {
        Log.d(TAG, "registerReceiver - identifier: " + identifier + "receiver: " + receiver + " identifier: " + identifier);
        // If any argument is null, nothing is registered and no error is raised.
        if (context != null && receiver != null && identifier != null) {
            IntentFilter intentFilter = new IntentFilter(identifier);
            // LocalBroadcastManager delivers only inside this process, and only to receivers
            // registered for that exact identifier.
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        }
    }

    public void unregisterReceiver(final Context context, BroadcastReceiver receiver) {
        Log.d(TAG, "unregisterReceiver - receiver: " + receiver);
        if (context != null && receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public void fireDownloadImagesEvent(final Context context, final String identifier, ArrayList<String> downloadImagesList) {
        Log.d(TAG, "Received download images events");
        if (context != null) {
            Intent intent;
            Class<?> clazz;
            intent = new Intent(context, SyncImageService.class);
            clazz = SyncImageService.class;

            intent.setAction(identifier);
            // SyncImageService reads this list back with getStringArrayListExtra under the same
            // key.
            intent.putExtra("EXTRA_IMAGES_URL_ARRAY", downloadImagesList);
            Log.d(TAG, "Starting download images service");
            JobIntentService.enqueueWork(context, clazz, SyncImageService.JOB_ID, intent);
        }
    }

}
