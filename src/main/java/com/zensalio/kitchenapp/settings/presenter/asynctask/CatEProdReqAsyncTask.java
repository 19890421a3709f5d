package com.zensalio.kitchenapp.settings.presenter.asynctask;

import android.os.Bundle;

import com.telterel.app.BaseAsyncTask;
import com.telterel.app.BaseAsyncTaskHostInterface;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.base.network.RESTClientInterface;
import com.zensalio.kitchenapp.base.network.base.RESTClient;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.shared.model.response.ProductCategoriesResponse;
import com.zensalio.kitchenapp.base.shared.model.response.ProductsResponse;
import com.zensalio.kitchenapp.settings.presenter.SettingsPresenter;
import com.zensalio.kitchenapp.settings.view.SettingsView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * An asynchronous task requesting the list of product categories and the products of each category.
 */
public class CatEProdReqAsyncTask extends BaseAsyncTask {

    // LOG
    private static final String TAG = CatEProdReqAsyncTask.class.getName();

    // VARIABLES
    private String mBaseUrl;
    private RESTClientInterface client;

    // CONSTRUCTOR(S)
    public CatEProdReqAsyncTask(BaseAsyncTaskHostInterface asyncTaskHost, String baseUrl) {
        super(asyncTaskHost);
        this.mBaseUrl = baseUrl;
    }

    // LIFECYCLE

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The client is built here on the UI thread. If it comes back null, doInBackground skips
        // all requests and returns null.
        client = RESTClient.getInstance(getAsyncTaskManager().getContext().getApplicationContext(), mBaseUrl);
    }

    @Override
    protected Object doInBackground(Object... params) {
        BaseResponse response = null;
        try {
            if (client != null) {
                final Bundle bundle = (Bundle) params[0];
                Log.d(TAG, bundle.toString());
                // First, fetch the hierarchy categories...
                RESTClientInterface.RESTAction action = RESTClientInterface.RESTAction.GET_PRODUCT_CATEGORIES;
                response = client.getResponse(action, bundle);
                // Only a categories response triggers the per-category product requests. A null or
                // different response is returned unchanged.
                if (response != null && response instanceof ProductCategoriesResponse) {
                    // ... then fetch the list of products for each category ...
                    final List<ProductCategory> categoriesList = ((ProductCategoriesResponse) response).categories;
                    if (categoriesList != null) {
                        // In order to fetch more asynchronously, use a Semaphore to wait for all threads to
                        // complete before getting out.
                        final Semaphore semaphore = new Semaphore(-categoriesList.size() + 1);
                        // Asynchronously fetch the products for all categories while applying the desired sorting.
                        for (final ProductCategory category : categoriesList) {
                            final Thread t = new Thread(() -> {
                                try {
                                    // Fetch the products for current category and assign.
                                    final Bundle bundleProd = (Bundle) bundle.clone();
                                    bundleProd.putString(RESTClientInterface.RESTParams.GET_PRODUCT_CATEGORY_ID.name(), category.getCategoryId());
                                    RESTClientInterface.RESTAction actionProducts = RESTClientInterface.RESTAction.GET_PRODUCTS;
                                    BaseResponse prodResponse = client.getResponse(actionProducts, bundleProd);
                                    if (prodResponse != null && prodResponse instanceof ProductsResponse) {
                                        final List productsList = ((ProductsResponse) prodResponse).products;
                                        if (productsList != null && productsList.size() > 0) {
                                            // Apply sorting.
                                            Collections.sort(productsList);
                                        }
                                        // Assign the list of products to current category.
                                        category.setProducts(productsList);
                                    }
                                } finally {
                                    // Released even when the request or the sort throws, so the
                                    // acquire below cannot wait forever.
                                    semaphore.release();
                                }
                            });
                            t.start();
                        } // Close for-each.
                        // Sort the categories.
                        Collections.sort(categoriesList);
                        // Blocks until every category thread has released, so every product list
                        // that could be fetched is assigned before the response goes back to the
                        // UI thread.
                        semaphore.acquire(); // Avoid that we get out of here too shortly.
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, the response built so far is still returned. It may be null, or it
            // may have categories without products.
            Log.e(TAG, "doInBackground: ", e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object response) {
        super.onPostExecute(response);

        // get Manager hosting this AsyncTask and set categories list
        SettingsPresenter manager = (SettingsPresenter) getAsyncTaskManager();
        // The host must be a SettingsPresenter. Anything other than a categories response,
        // including null, leaves its categories untouched.
        if (manager != null && response instanceof ProductCategoriesResponse) {
            manager.setCategories(((ProductCategoriesResponse) response).categories);
            if (manager.getContext() != null) {
                // update UI
                ((SettingsView) manager.getContext()).updatesLanguages();
                ((SettingsView) manager.getContext()).updatesCategories();
            }
        }

        // The client is dropped so this task instance does not keep it after finishing.
        client = null;
    }

}
