package com.zensalio.kitchenapp.base.network.base;

import android.content.Context;

import com.zensalio.kitchenapp.base.network.RESTClientInterface;
import com.zensalio.kitchenapp.base.network.client.AQueryClient;

/**
 * Hands out the one REST client of the process, set up again with the given context and base
 * URL on every call.
 */
public class RESTClient {

    private static RESTClientInterface sInstance;

    public static synchronized RESTClientInterface getInstance(Context context, String baseUrl) {
        if (sInstance == null) {
            sInstance = new AQueryClient();
        }
        sInstance.onInitInstance(context, baseUrl);
        return sInstance;
    }
}
