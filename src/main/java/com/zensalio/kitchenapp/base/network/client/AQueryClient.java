/*
 * Fetches product, recipe and recipe-version data over HTTP with AQuery and parses the JSON
 * replies with Jackson. `getResponse` reads string parameters from a Bundle under `RESTParams`
 * names and hands them to one builder method per action. Each builder appends path segments such
 * as `company-id/<id>/` to `baseUrl`, makes a blocking request for an `InputStream`, and
 * deserializes it into a typed response. A request or parse failure yields a response holding a
 * generic localized error instead of throwing. `onInitInstance` must run first, because it sets
 * `context`, `aq` and `baseUrl`, which every builder uses.
 */
package com.zensalio.kitchenapp.base.network.client;

import android.content.Context;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.androidquery.auth.BasicHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.base.network.RESTClientInterface;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.response.ProductCategoriesResponse;
import com.zensalio.kitchenapp.base.shared.model.response.ProductsResponse;
import com.zensalio.kitchenapp.base.shared.model.response.SyncRecipeVersionsResponse;
import com.zensalio.kitchenapp.prod.R;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AQueryClient implements RESTClientInterface {
    public static final String TAG = "com.zensalio.kitchenapp.base.network.client.AQueryClient";

    /**
     * Prefix for every request; builders append their path with no separator, so it must end in
     * its own slash.
     */
    String baseUrl;
    /**
     * Shared AQuery instance; while it is null, every builder skips the request and returns null.
     */
    AQuery aq;
    Context context;
    /**
     * Copied from the application flag only inside `onInitInstance`, so a later change to that
     * flag takes effect only after re-initialising.
     */
    boolean useMock;

    @Override
    public void onInitInstance(Context context, String baseUrl) {
        // The AQuery instance is rebuilt only for a new, different context; a null context keeps
        // the previous instance and context.
        if (context != null && (this.context == null || !this.context.equals(context))) {
            aq = new AQuery(context);
            this.context = context;
        }
        // A null baseUrl keeps the previously set one, so re-initialising with only a context is
        // allowed.
        if (baseUrl != null) {
            this.baseUrl = baseUrl;
        }
        this.useMock = MainApplication.USE_MOCK_URL_IN_SETTINGS;

    }

    @Override
    public BaseResponse getResponse(RESTAction action, Bundle parameters) {
        return getResponse(action, parameters, null);
    }

    @Override
    public <T> BaseResponse getResponse(RESTAction action, Bundle parameters, AjaxCallback<T> callbackPram) {
        // Stays null for the file-download action and for any action not matched below.
        BaseResponse result = null;
        if (action == RESTAction.GET_PRODUCT_CATEGORIES) {
            // `Bundle.getString` returns null for a missing key, and each builder drops the
            // segment for a null value from the URL.
            final String company = parameters.getString(RESTParams.GET_COMPANY_ID.name());
            final String group = parameters.getString(RESTParams.GET_GROUP_ID.name());
            final String locale = parameters.getString(RESTParams.GET_LOCALE.name());
            result = getProductCategories(company, group, locale);
        } else if (action == RESTAction.GET_PRODUCTS) {
            final String company = parameters.getString(RESTParams.GET_COMPANY_ID.name());
            final String group = parameters.getString(RESTParams.GET_GROUP_ID.name());
            final String locale = parameters.getString(RESTParams.GET_LOCALE.name());
            final String category = parameters.getString(RESTParams.GET_PRODUCT_CATEGORY_ID.name());
            result = getProducts(company, group, locale, category);
        } else if (action == RESTAction.GET_PRODUCT) {
            final String company = parameters.getString(RESTParams.GET_COMPANY_ID.name());
            final String group = parameters.getString(RESTParams.GET_GROUP_ID.name());
            final String locale = parameters.getString(RESTParams.GET_LOCALE.name());
            final String category = parameters.getString(RESTParams.GET_PRODUCT_CATEGORY_ID.name());
            final String productId = parameters.getString(RESTParams.GET_PRODUCT_ID.name());
            result = getProduct(company, group, locale, category, productId);
        } else if (action == RESTAction.GET_RECIPES) {
            final String company = parameters.getString(RESTParams.GET_COMPANY_ID.name());
            final String group = parameters.getString(RESTParams.GET_GROUP_ID.name());
            final String locale = parameters.getString(RESTParams.GET_LOCALE.name());
            final String category = parameters.getString(RESTParams.GET_RECIPE_CATEGORY_ID.name());
            result = getRecipes(company, group, locale, category);
        }else if (action == RESTAction.GET_RECIPE_VERSIONS) {
            final String company = parameters.getString(RESTParams.GET_COMPANY_ID.name());
            final String group = parameters.getString(RESTParams.GET_GROUP_ID.name());
            final String category = parameters.getString(RESTParams.GET_PRODUCT_CATEGORY_ID.name());
            final String locale = parameters.getString(RESTParams.GET_LOCALE.name());
            final String productId = parameters.getString(RESTParams.GET_PRODUCT_ID.name());
            final String currentRecipesVersion = parameters.getString(RESTParams.GET_CURRENT_RECIPES_VERSION.name());
            final String token = parameters.getString(RESTParams.GET_TOKEN.name());
            final String deviceType = parameters.getString(RESTParams.GET_DEVICE_TYPE.name());
            // Must be present: `getRecipeVersions` calls `equals` on it without a null check.
            final String syncType = parameters.getString(RESTParams.SYNC_TYPE.name());
            result = getRecipeVersions(company, group, category,locale, productId, currentRecipesVersion, token, deviceType, syncType);
        } else if (action == RESTAction.GET_RECIPE_VERSION_FILE) {
            final String urlFile = parameters.getString(RESTParams.GET_RECIPE_VERSION_FILE_URL.name());
            // Starts an asynchronous download, so `getResponse` returns null here and the file
            // arrives through the callback.
            startDownloadFile(urlFile, (AjaxCallback<File>) callbackPram);
        }

        return result;
    }

    /**
     * Example: company "7", group null, locale "en" gives `baseUrl +
     * "getProductCategories/company-id/7/locale/en/"`.
     */
    public ProductCategoriesResponse getProductCategories(final String company, final String group, final String locale) {
        StringBuilder url = new StringBuilder(baseUrl);
        url.append("getProductCategories/");
        if (company != null) {
            url.append("company-id/");
            url.append(company);
            url.append("/");
        }
        if (group != null) {
            url.append("group-id/");
            url.append(group);
            url.append("/");
        }
        if (locale != null) {
            url.append("locale/");
            url.append(locale);
            url.append("/");
        }

        // Replaces the whole built URL with a fixed mock JSON address, discarding every parameter.
        if (useMock)
            url = new StringBuilder("http://mock.kitchen.example/test_json/getProductCategories_en_INT.json");

        ProductCategoriesResponse result = null;
        // Without an initialised AQuery, no request is made and null is returned, not an error
        // response.
        if (aq != null) {

            Log.i(TAG, "URL=" + url);
            try {
                AjaxCallback<InputStream> callback = new AjaxCallback<>();

                callback.url(url.toString()).type(InputStream.class);
                // Blocks the calling thread until the request finishes, so the status and result
                // can be read right after it.
                aq.sync(callback);

                AjaxStatus status = callback.getStatus();
                // Only HTTP 200 counts as success here; any other code, such as 404, goes to the
                // catch block.
                if (status == null || status.getCode() != HttpURLConnection.HTTP_OK)
                    throw new Exception(status.getMessage());

                ObjectMapper mapper = new ObjectMapper();
                // A malformed body also throws, and it ends in the same generic error response.
                result = mapper.readValue(callback.getResult(), ProductCategoriesResponse.class);

            } catch (Exception ex) {
                com.telterel.app.utils.Log.e(TAG, "", ex);
                // Callers see only the localized generic message; the real cause is only logged.
                result = new ProductCategoriesResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
            }
        }

        return result;

    }

    /**
     * Unlike the categories call, this one adds a `category-id/` segment between group and locale,
     * and it takes its service path from a string resource.
     */
    public ProductsResponse getProducts(final String company, final String group, final String locale, final String category) {

        StringBuilder url = new StringBuilder(baseUrl);
        url.append(context.getString(R.string.get_products_service_name));
        if (company != null) {
            url.append("company-id/");
            url.append(company);
            url.append("/");
        }
        if (group != null) {
            url.append("group-id/");
            url.append(group);
            url.append("/");
        }
        if (category != null) {
            url.append("category-id/");
            url.append(category);
            url.append("/");
        }
        if (locale != null) {
            url.append("locale/");
            url.append(locale);
            url.append("/");
        }

        if (useMock)
            url = new StringBuilder("http://mock.kitchen.example/test_json/getProducts_en_INT.json");

        ProductsResponse result = null;
        if (aq != null) {

            Log.i(TAG, "URL=" + url);
            try {
                AjaxCallback<InputStream> callback = new AjaxCallback<>();

                callback.url(url.toString()).type(InputStream.class);
                // HTTP Basic credentials come from string resources and are set on the shared `aq`
                // just before the request.
                BasicHandle basicHandle = new BasicHandle(context.getString(R.string.dev_username), context.getString(R.string.dev_password));
                aq.auth(basicHandle);
                aq.sync(callback);

                AjaxStatus status = callback.getStatus();
                // Success here means AQuery reported no error string, not a check for HTTP 200 as
                // in `getProductCategories`.
                if (status == null ||   status.getError() != null)
                    throw new Exception(status.getError());

                ObjectMapper mapper = new ObjectMapper();
                result = mapper.readValue(callback.getResult(), ProductsResponse.class);

            } catch (Exception ex) {
                com.telterel.app.utils.Log.e(TAG, "", ex);
                result = new ProductsResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
            }
        }

        return result;
    }

    /**
     * Builds the same segments as `getProducts` plus a trailing `product-id/`, has no mock
     * override, and parses one `Product` instead of a list response.
     */
    public Product getProduct(final String company, final String group, final String locale, final String category, final String productId) {

        StringBuilder url = new StringBuilder(baseUrl);
        url.append("getProduct/");
        if (company != null) {
            url.append("company-id/");
            url.append(company);
            url.append("/");
        }
        if (group != null) {
            url.append("group-id/");
            url.append(group);
            url.append("/");
        }

        if (category != null) {
            url.append("category-id/");
            url.append(category);
            url.append("/");
        }
        if (locale != null) {
            url.append("locale/");
            url.append(locale);
            url.append("/");
        }

        if (productId != null) {
            url.append("product-id/");
            url.append(productId);
            url.append("/");
        }

        Product result = null;
        if (aq != null) {

            Log.i(TAG, "URL=" + url);
            try {
                AjaxCallback<InputStream> callback = new AjaxCallback<>();

                callback.url(url.toString()).type(InputStream.class);
                BasicHandle basicHandle = new BasicHandle(context.getString(R.string.dev_username), context.getString(R.string.dev_password));
                aq.auth(basicHandle);
                aq.sync(callback);

                AjaxStatus status = callback.getStatus();
                if (status == null || status.getError() != null)
                    throw new Exception(status.getError());

                ObjectMapper mapper = new ObjectMapper();
                result = mapper.readValue(callback.getResult(), Product.class);

            } catch (Exception ex) {
                com.telterel.app.utils.Log.e(TAG, "", ex);
                // The error is carried inside a `Product`, so callers must check it for an error
                // rather than expect a null.
                result = new Product(new Exception(context.getString(R.string.connection_generic_request_error)));
            }
        }

        return result;
    }

    /**
     * Uses a `recipecategory-id/` segment for the category and parses the reply into the same
     * `ProductsResponse` type as the products call.
     */
    public ProductsResponse getRecipes(final String company, final String group, final String locale, final String category) {

        StringBuilder url = new StringBuilder(baseUrl);
        url.append("getRecipes/");
        if (company != null) {
            url.append("company-id/");
            url.append(company);
            url.append("/");
        }
        if (group != null) {
            url.append("group-id/");
            url.append(group);
            url.append("/");
        }

        if (category != null) {
            url.append("recipecategory-id/");
            url.append(category);
            url.append("/");
        }
        if (locale != null) {
            url.append("locale/");
            url.append(locale);
            url.append("/");
        }

        ProductsResponse result = null;
        if (aq != null) {

            Log.i(TAG, "URL=" + url);
            try {
                AjaxCallback<InputStream> callback = new AjaxCallback<>();

                callback.url(url.toString()).type(InputStream.class);
                BasicHandle basicHandle = new BasicHandle(context.getString(R.string.dev_username), context.getString(R.string.dev_password));
                aq.auth(basicHandle);
                aq.sync(callback);

                AjaxStatus status = callback.getStatus();
                if (status == null || status.getError() != null)
                    throw new Exception(status.getError());

                ObjectMapper mapper = new ObjectMapper();
                result = mapper.readValue(callback.getResult(), ProductsResponse.class);

            } catch (Exception ex) {
                com.telterel.app.utils.Log.e(TAG, "", ex);
                result = new ProductsResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
            }
        }

        return result;
    }

    /**
     * Example: syncType "incremental", company null, group null, locale "en", version "12", empty
     * token, device "tablet" gives `baseUrl +
     * "synch/locale/en/current-version/12/-token/device-type/tablet/"`.
     */
    public SyncRecipeVersionsResponse getRecipeVersions(final String company, final String group, final String category, final String locale,
                                                        final String productId, final String currentRecipesVersion, final String token,
                                                        final String deviceType, final String syncType) {
        StringBuilder url = new StringBuilder(baseUrl);
        // Any syncType other than exactly "incremental", for example "full", selects the global
        // endpoint.
        if(syncType.equals("incremental")) {
            url.append("synch/");
        }else {
            url.append("synchGlobal/");
        }
        if (company != null) {
            url.append("company-id/");
            url.append(company);
            url.append("/");
        }
        if (group != null) {
            url.append("group-id/");
            url.append(group);
            url.append("/");
        }
        if (locale != null) {
            url.append("locale/");
            url.append(locale);
            url.append("/");
        }
        if(productId != null) {
            url.append("product-id/");
            url.append(productId);
            url.append("/");
        }
        // The current version is sent only for incremental sync; a global sync fetches everything
        // regardless of what is held.
        if(currentRecipesVersion != null && syncType.equals("incremental") ) {
            url.append("current-version/");
            url.append(currentRecipesVersion);
            url.append("/");
        }
        if(token != null && !token.isEmpty()) {
            url.append("token/");
            url.append(token);
            url.append("/");
        }else{
            // A null or empty token still adds a marker segment, so the path always carries some
            // token part.
            url.append("-token/");
        }
        if(deviceType != null) {
            url.append("device-type/");
            url.append(deviceType);
            url.append("/");
        }

        if(useMock)
            url = new StringBuilder("http://mock.kitchen.example/test_json/synch_en_INT.json");

        SyncRecipeVersionsResponse result = null;
        if (aq != null) {

            Log.i(TAG, "URL="+url);
            try {
                AjaxCallback<InputStream> callback = new AjaxCallback<>();

                callback.url(url.toString()).type(InputStream.class);
                aq.sync(callback);

                AjaxStatus status = callback.getStatus();

                // As in the categories call, success requires HTTP 200 exactly.
                if (status == null || status.getCode() != HttpURLConnection.HTTP_OK){
                    throw new Exception(status.getMessage());
                }
                ObjectMapper mapper = new ObjectMapper();
                // Lets Jackson read a lone JSON value where the response type declares an array or
                // collection, instead of failing.
                mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY , true);
                result = mapper.readValue(callback.getResult(), SyncRecipeVersionsResponse.class);

            } catch (Exception ex) {
                com.telterel.app.utils.Log.e(TAG, "", ex);
                result = new SyncRecipeVersionsResponse(new Exception(context.getString(R.string.connection_generic_request_error)));
            }
        }

        return result;
    }

    /**
     * Asynchronous; AQuery delivers the downloaded `File` and status to the callback, and `aq`
     * must already be initialised.
     */
    public void startDownloadFile(String url, AjaxCallback<File> callback) {
        aq.ajax(url, File.class, callback);
    }

}
