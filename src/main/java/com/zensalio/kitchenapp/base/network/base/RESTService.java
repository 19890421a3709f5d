package com.zensalio.kitchenapp.base.network.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.base.network.RESTClientInterface;
import com.zensalio.kitchenapp.prod.R;

/**
 * Runs a request queued by RESTClientManager and broadcasts its response, through
 * LocalBroadcastManager, under the request intent's action (the caller's identifier) as the
 * Parcelable extra "EXTRA_RESPONSE_RESULT".
 */
public class RESTService extends JobIntentService {

    public static final int JOB_ID = RESTService.class.getName().hashCode();

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String actionName = intent.getStringExtra("EXTRA_REQUEST_ACTION");
        Bundle params = intent.getBundleExtra("EXTRA_REQUEST_PARAMS");
        BaseResponse response = onHandleRequest(actionName, params);

        Intent result = new Intent(intent.getAction());
        if (response instanceof Parcelable) {
            result.putExtra("EXTRA_RESPONSE_RESULT", (Parcelable) response);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }

    /**
     * Performs the action with the REST client; subclasses do their own work instead.
     */
    public BaseResponse onHandleRequest(String actionName, Bundle params) {
        RESTClientInterface client = RESTClient.getInstance(getApplicationContext(), getString(R.string.base_url));
        return client.getResponse(RESTClientInterface.RESTAction.valueOf(actionName), params);
    }
}
