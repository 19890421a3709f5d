/*
 * Defines a REST client for the kitchen services: callers initialise it with a context and base
 * URL, then request a response by naming a RESTAction and passing its parameters.
 */
package com.zensalio.kitchenapp.base.network;

import android.content.Context;
import android.os.Bundle;

import com.androidquery.callback.AjaxCallback;
import com.telterel.base.BaseResponse;

/**
 * A client of the kitchen REST services. The request parameters travel in a Bundle keyed by
 * RESTParams names.
 */
public interface RESTClientInterface {

    enum RESTAction {
        SYNC_RECIPES,
        GET_PRODUCT,
        GET_PRODUCTS,
        GET_PRODUCT_CATEGORIES,
        GET_RECIPES,
        GET_RECIPE_VERSIONS,
        GET_RECIPE_VERSION_FILE
    }

    enum RESTParams {
        GET_COMPANY_ID,
        GET_GROUP_ID,
        GET_LOCALE,
        GET_PRODUCT_CATEGORY_ID,
        GET_PRODUCT_ID,
        GET_RECIPE_CATEGORY_ID,
        GET_CURRENT_RECIPES_VERSION,
        GET_TOKEN,
        GET_DEVICE_TYPE,
        SYNC_TYPE,
        GET_RECIPE_VERSION_FILE_URL
    }

    /**
     * RESTClient calls this on every getInstance, so the shared client gets the latest context and
     * base URL before each use.
     */
    void onInitInstance(Context context, String baseUrl);

    BaseResponse getResponse(RESTAction action, Bundle parameters);

    <T> BaseResponse getResponse(RESTAction action, Bundle parameters, AjaxCallback<T> callback);
}
