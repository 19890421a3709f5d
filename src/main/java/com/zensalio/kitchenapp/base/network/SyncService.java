/*
 * Runs one recipe synchronization for a product inside a REST service and reports the result as a
 * SyncFinalResponse. onHandleRequest creates the response and asks DBManager for a temporary
 * database; once it is ready, startSync fetches the product, the list of recipe versions and each
 * version file, then parses those files into that database. Version files arrive through
 * asynchronous callbacks that update downloadFilesCounter and filesToSync, while startSync polls
 * those counters until every version has been answered. Images whose cached copy is missing or has
 * a different length are collected as URLs, with their declared byte sizes summed per kind in
 * headersFilesCounter. Errors are added to the response instead of being thrown.
 */
package com.zensalio.kitchenapp.base.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.gcm.GCMUtils;
import com.zensalio.kitchenapp.base.network.base.RESTClient;
import com.zensalio.kitchenapp.base.network.base.RESTService;
import com.zensalio.kitchenapp.base.network.client.HttpClient;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategory;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategoryManyToMany;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeIngredient;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipePreparationStep;
import com.zensalio.kitchenapp.base.shared.model.bo.SyncFile;
import com.zensalio.kitchenapp.base.shared.model.bo.SyncVersion;
import com.zensalio.kitchenapp.base.shared.model.response.SyncFinalResponse;
import com.zensalio.kitchenapp.base.shared.model.response.SyncFinalResponse.ErrorType;
import com.zensalio.kitchenapp.base.shared.model.response.SyncRecipeVersionsResponse;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.prod.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncService extends RESTService {

    /**
     * Version-download counters under the keys filesTotal, filesRequested, filesDownloadCompleted
     * and filesDownloadInError; callbacks update them while startSync polls filesRequested, hence
     * the concurrent map. downloadFiles resets all four keys before any request is sent.
     */
    private ConcurrentHashMap<String, Integer> downloadFilesCounter = new ConcurrentHashMap<>(4);

    /**
     * Running byte totals, one key per image kind, reset to 0 at the start of startSync; each
     * image queued for download adds its declared size to its key, and the totals are copied into
     * the response only after the size wait succeeds.
     */
    private HashMap<String, Long> headersFilesCounter = new HashMap<>();

    /**
     * Pairs each downloaded version file with its version number; callbacks add to it and
     * parseFiles sorts and reads it, both inside a synchronized block on this same list.
     */
    private final List<FileToSync> filesToSync = Collections.synchronizedList(new ArrayList<FileToSync>());
    /**
     * URL lists per image kind; each list object itself is handed to syncResponse, so entries
     * added after the setter call are still part of that list.
     */
    private final List<String> productImageUrls = new ArrayList<>();
    private final List<String> productImageThumbUrls = new ArrayList<>();
    private final List<String> productImageCategoryUrls = new ArrayList<>();
    private final List<String> recipeCategoryImageUrls = new ArrayList<>();
    private final List<String> recipeCategoryImageThumbUrls = new ArrayList<>();
    private final List<String> recipeImageUrls = new ArrayList<>();
    private final List<String> recipeImageThumbUrls = new ArrayList<>();
    private final List<String> productImageCookNowUrls = new ArrayList<>();

    private String baseUrl;
    private String locale;
    /**
     * Static handle to the temporary database, assigned only when its creation completes and used
     * by every persistence step; onDestroy frees its resources.
     */
    private static DBManager tempManager = null;
    SyncFinalResponse syncResponse;
    /**
     * Staging lists for one sync run: ids gathered while parsing deleted and added sections are
     * resolved to entities in updateRecipeCategoryManyToMany and used by updateProduct, which then
     * sets the entity lists to null.
     */
    private List<RecipeCategoryManyToManyId> recipesToAddId = new ArrayList<>();
    private List<Recipe> recipesToAdd = new ArrayList<>();
    private List<RecipeCategory> recipeCategoriesToAdd = new ArrayList<>();
    private List<String> recipesToDeleteId = new ArrayList<>();
    private List<Recipe> recipesToDelete = new ArrayList<>();
    private List<String> recipeCategoriesToDeleteId = new ArrayList<>();
    private List<RecipeCategory> recipeCategoriesToDelete = new ArrayList<>();

    @Override
    public BaseResponse onHandleRequest(String actionName, Bundle params) {
        // An action name that matches no RESTAction makes valueOf throw IllegalArgumentException
        // before any response is created.
        RESTClientInterface.RESTAction action = RESTClientInterface.RESTAction.valueOf(actionName);
        syncResponse = new SyncFinalResponse();
        // Prefix for every attachment URL built by getFileUrl and for the cache lookups done with
        // AQuery.
        this.baseUrl = getString(R.string.base_attachments_url);

        if (action == RESTClientInterface.RESTAction.SYNC_RECIPES) {
            Log.d("SyncService", "******************** START SYNC ********************");

            boolean isSetupDone = PrefManager.getInstance().isSetupDone();

            // The sync itself starts from DBManager's completion callback, so what it writes into
            // syncResponse appears in the returned object only if that callback has run by the
            // time this call returns.
            initTempDB(params);
            Log.d("SyncService", "******************** END SYNC ********************");
        }

        // Runs for every action, removing the sync notification and leaving foreground mode.
        dissmissNotificationIcon();
        return syncResponse;
    }

    /**
     * Reuses the registration id stored by GCMUtils; only when none is stored does it block on
     * Tasks.await for a Firebase token and store it. A failed token task makes Tasks.await throw,
     * and startSync catches that.
     */
    public String registerDeviceToGCM() throws Exception {
        Context context = getApplicationContext();
        SharedPreferences prefs = PrefManager.getInstance().getSharedPreferences();
        String registrationId = GCMUtils.getRegistrationId(context, PrefManager.getInstance().getSharedPreferences());
        if (registrationId == null || registrationId.isEmpty()) {

            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            Task<String> token = fm.getToken();
            registrationId = Tasks.await(token);

            GCMUtils.register(context, prefs, registrationId);
        }
        return registrationId;
    }

    NotificationManagerCompat mNotifyManager;
    NotificationCompat.Builder mBuilder;


    /**
     * mNotifyManager is assigned before dissmissNotificationIcon is called so that an earlier sync
     * notification is actually cancelled; the builder is then set up on MainApplication.CHANNEL_ID
     * as an ongoing, alert-once notification.
     */
    private void initNotificationIcon() {

        mNotifyManager = NotificationManagerCompat.from(this);
        dissmissNotificationIcon();//removed previous notification
        mBuilder = new NotificationCompat.Builder(this, MainApplication.CHANNEL_ID);

        mBuilder.setOngoing(true);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(getString(R.string.notification_sync_title));
        mBuilder.setContentText(getString(R.string.notification_sync_message));
        mBuilder.setSmallIcon(android.R.drawable.ic_popup_sync);

    }

    /**
     * Marks the progress bar as indeterminate, which makes the max and progress values irrelevant,
     * and moves the service to the foreground with notification id 1. Any exception from
     * startForeground is printed and the sync continues.
     */
    private void publishProgress() {


        if (mBuilder != null) {

            // Sets an indeterminate progress indicator
            mBuilder.setProgress(2, 1, true);
        }
        if (mNotifyManager != null) {

            try {

                if (mBuilder != null)
                    startForeground(1, mBuilder.build());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until initNotificationIcon has created the manager; afterwards it cancels both
     * notification ids and stops foreground mode, removing its notification.
     */
    private void dissmissNotificationIcon() {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(0);
            mNotifyManager.cancel(98340);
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
     * Set by getRecipeVersions when a full reload is chosen; it makes startSync clear the recipe
     * tables and changes the order of steps in parseRecipeVersionFile and what persistRecipe and
     * updateRecipeCategoryManyToMany do.
     */
    boolean isInGlobalMode = false;
    String regId;

    /**
     * Runs inside the temporary-database callback and must follow initTempDB, because every
     * persistence call goes through tempManager. Order: product, product images, versions,
     * downloads, parsing, relations, product update, then the image-size wait.
     */
    public void startSync(Bundle params) {

        // AQuery here only looks up cached files for the download-or-skip decisions.
        aq = new AQuery(this);

        // All eight size keys must exist before any addition below, since each addition unboxes
        // the current value of its key.
        headersFilesCounter.put("recipeCategoryImagesSize", 0L);
        headersFilesCounter.put("recipeCategoryThumbsImagesSize", 0L);
        headersFilesCounter.put("recipeImagesSize", 0L);
        headersFilesCounter.put("recipeImagesThumbsSize", 0L);
        headersFilesCounter.put("productImagesSize", 0L);
        headersFilesCounter.put("productImagesThumbsSize", 0L);
        headersFilesCounter.put("productCategoryImagesSize", 0L);
        headersFilesCounter.put("productImageCookNowSize", 0L);

        initNotificationIcon();
        publishProgress();

        // A failed registration is only printed; regId then stays null and getRecipeVersions sends
        // an empty token.
        try {
            regId = registerDeviceToGCM();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // With null params the getString lookups further down throw, and the outer catch
            // records ERROR_GET_VERSIONS.
            if (params != null) {
                this.locale = params.getString(RESTClientInterface.RESTParams.GET_LOCALE.name());
            }

            Product product = getProduct(params);


            // The category is persisted before the product that refers to it.
            if (product != null && product.isValidResponse()) {


                if (product.getCategory() != null)
                    tempManager.persistProductCategory(product.getCategory());

                tempManager.persistProduct(product);
            }


            String productCategoryId = params.getString(RESTClientInterface.RESTParams.GET_PRODUCT_CATEGORY_ID.name());
            String productId = params.getString(RESTClientInterface.RESTParams.GET_PRODUCT_ID.name());

            // Product and category are read back from the temporary database by id and locale, so
            // later steps work with the stored rows, including a product already stored there when
            // the server response was not valid.
            Product realProduct = tempManager.getProductById(productCategoryId, productId, this.locale);
            ProductCategory realProductCategory = tempManager.getProductCategoryById(productCategoryId, this.locale);


            // Only a non-empty image path is checked; null or empty paths add nothing to the URL
            // list or the totals.
            if (realProductCategory != null && realProductCategory.getImage() != null && realProductCategory.getImage().length() > 0) {

                String imageCategoryURL = baseUrl + realProductCategory.getImage();
                File imageCategory = aq.getCachedFile(imageCategoryURL);


                // An image is queued when it is not cached or the cached length differs from the
                // declared size; for example, a declared size of 20480 with a 20000-byte cached
                // file queues the URL and adds 20480 to productCategoryImagesSize.
                if (imageCategory == null || (imageCategory != null && imageCategory.length() != realProductCategory.getImageSize())) {
                    productImageCategoryUrls.add(getFileUrl(realProductCategory.getImage()));

                    headersFilesCounter.put("productCategoryImagesSize", headersFilesCounter.get("productCategoryImagesSize") + realProductCategory.getImageSize());
                }

            }
            // Set even when the list is empty, so the response always carries a category-image
            // list once this point is reached.
            this.syncResponse.setProductCategoryImageUrls(productImageCategoryUrls);


            if (realProduct != null) {

                if (realProduct.getImageUrl() != null && realProduct.getImageUrl().length() > 0) {


                    String imageURL = baseUrl + realProduct.getImageUrl();
                    File image = aq.getCachedFile(imageURL);


                    if (image == null || (image != null && image.length() != realProduct.getImageSize())) {
                        productImageUrls.add(getFileUrl(realProduct.getImageUrl()));

                        headersFilesCounter.put("productImagesSize", headersFilesCounter.get("productImagesSize") + realProduct.getImageSize());
                    }
                }


                this.syncResponse.setProductImageUrls(productImageUrls);


                if (realProduct.getImageThumbUrl() != null && realProduct.getImageThumbUrl().length() > 0) {

                    String imageThumbURL = baseUrl + realProduct.getImageThumbUrl();
                    File imageThumb = aq.getCachedFile(imageThumbURL);


                    if (imageThumb == null || (imageThumb != null && imageThumb.length() != realProduct.getImageThumbSize())) {
                        productImageThumbUrls.add(getFileUrl(realProduct.getImageThumbUrl()));

                        headersFilesCounter.put("productImagesThumbsSize", headersFilesCounter.get("productImagesThumbsSize") + realProduct.getImageThumbSize());
                    }

                }
                this.syncResponse.setProductImageThumbUrls(productImageThumbUrls);


                if (realProduct.getCookNowDetails() != null && realProduct.getCookNowDetails().getImageURL() != null && realProduct.getCookNowDetails().getImageURL().length() > 0) {

                    // Built from the same resource string that onHandleRequest stores in baseUrl.
                    String imageCookNowURL = getString(R.string.base_attachments_url) + realProduct.getCookNowDetails().getImageURL();
                    File imageCookNow = aq.getCachedFile(imageCookNowURL);


                    if (imageCookNow == null || (imageCookNow != null && imageCookNow.length() != realProduct.getCookNowDetails().getImageSize())) {
                        productImageCookNowUrls.add(getFileUrl(realProduct.getCookNowDetails().getImageURL()));

                        headersFilesCounter.put("productImageCookNowSize", headersFilesCounter.get("productImageCookNowSize") + realProduct.getCookNowDetails().getImageSize());
                    }

                }


                this.syncResponse.setProductImageCookNowUrls(productImageCookNowUrls);


                // getRecipeVersions also chooses between global and incremental mode and adds the
                // token and sync type to params.
                SyncRecipeVersionsResponse versions = getRecipeVersions(params);
                if (versions.isValidResponse()) {
                    // With no pending versions nothing else runs, and the response carries only
                    // the product image data.
                    if (versions.getVersions().size() != 0) {
                        if (isInGlobalMode) {
                            // A global sync rebuilds the recipe tables from scratch, so they are
                            // emptied before any version file is parsed.
                            tempManager.clearAllRecipeTables();//clear all table before
                        }
                        Log.d("SyncService", "---> Versions available: " + versions.getVersions().size());//Recipe versions downloaded
                        downloadFiles(versions.getVersions());
                        // Polls every 200 ms until every version has been counted; callbacks count
                        // downloaded or failed files, and a version without a link is counted at
                        // once by downloadFiles. With 3 versions, one of them without a link, the
                        // count starts at 1 and the two callbacks bring it to 3.
                        if (downloadFilesCounter != null)
                            while (downloadFilesCounter.get("filesRequested") < versions.getVersions().size()) {
                                try {

                                    Thread.sleep(200);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        Log.d("SyncService", "---> Download version finished."); //Download versions recipe finished

                        // Parsing only happens when no download failed; a single failure skips
                        // parsing for every version.
                        if (downloadFilesCounter.get("filesDownloadInError") == 0) {
                            downloadFilesCounter = null;//all files downladed

                            // The order matters: parsing gathers the ids that
                            // updateRecipeCategoryManyToMany resolves, and updateProduct removes
                            // the entities resolved there.
                            parseFiles(realProduct);//parse file recipes
                            updateRecipeCategoryManyToMany();//update manytomany
                            updateProduct(realProduct);//update product

                            if (!isInGlobalMode) {//incremental sync
                                calculateAllegatiSize();
                            }

                            if (headersFilesCounter != null) {


                                // Counts seconds, giving HttpClient's active threads up to 60
                                // one-second waits to finish.
                                long timeout = 60;

                                if (HttpClient.getInstance().getActiveThreads() > 0)
                                    Log.d("SyncService", "Waiting for calcualting image size ends ...");

                                while (HttpClient.getInstance().getActiveThreads() > 0 && timeout > 0) {
                                    try {

                                        Thread.sleep(1000);

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    timeout--;
                                }

                                // Zero means all 60 waits ran out; the size totals are then not
                                // copied into the response and the sync reports an error instead.
                                if (timeout == 0) {
                                    Log.d("SyncService", "Calculating image size in timeout ...");

                                    this.syncResponse.addError(ErrorType.ERROR_GET_VERSIONS, new Exception(getString(R.string.error_sync_files_unavailable)));
                                    downloadFilesCounter = null;

                                } else {
                                    // Copies each per-kind total into the response once the size
                                    // wait has ended in time.
                                    this.syncResponse.setRecipeCategoryImagesSize(headersFilesCounter.get("recipeCategoryImagesSize"));
                                    this.syncResponse.setRecipeCategoryImageThumbsSize(headersFilesCounter.get("recipeCategoryThumbsImagesSize"));
                                    this.syncResponse.setRecipeImagesSize(headersFilesCounter.get("recipeImagesSize"));
                                    this.syncResponse.setRecipeImageThumbsSize(headersFilesCounter.get("recipeImagesThumbsSize"));
                                    this.syncResponse.setProductImageSize(headersFilesCounter.get("productImagesSize"));
                                    this.syncResponse.setProductImageThumbsSize(headersFilesCounter.get("productImagesThumbsSize"));
                                    this.syncResponse.setProductCategoryImageSize(headersFilesCounter.get("productCategoryImagesSize"));
                                    this.syncResponse.setProductImageCookNowSize(headersFilesCounter.get("productImageCookNowSize"));

                                    // The shared executor is shut down here after a successful
                                    // wait, and again in onDestroy; exceptions from either call
                                    // are only printed.
                                    try {
                                        HttpClient.getInstance().shutdownExecutor();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Log.d("SyncService", "End calculating image size image size ");
                                }

                            }

                        } else {
                            //at least one file downloaded in error

                            Log.e("SyncService", downloadFilesCounter.get("filesDownloadInError").toString(), null);

                            // Each failed file has already been added as ERROR_DOWNLOAD_FILE by
                            // its callback; this adds one summary error with the failure count.
                            this.syncResponse.addError(ErrorType.ERROR_GET_VERSIONS, new Exception(getString(R.string.error_sync_files_unavailable) + " : " + downloadFilesCounter.get("filesDownloadInError")));
                            downloadFilesCounter = null;


                        }
                    }
                } else {
                    // The server answered but the versions response was not valid; its localized
                    // message becomes the error.
                    this.syncResponse.addError(ErrorType.ERROR_GET_VERSIONS, new Exception(versions.getMessageLocalized()));

                }


            } else {
                // Reached when the stored product for the requested ids is not found, even if the
                // server response was persisted.
                this.syncResponse.addError(ErrorType.ERROR_NO_PRODUCT, new Exception(getString(R.string.error_sync_product_unavailable)));
            }
        } catch (Exception e) {
            // Any exception not caught deeper, such as a null lookup result, ends the sync as
            // ERROR_GET_VERSIONS.
            this.syncResponse.addError(ErrorType.ERROR_GET_VERSIONS, e);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Releases the HTTP executor, the foreground notification and the temporary database when the
     * service is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            HttpClient.getInstance().shutdownExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dissmissNotificationIcon();

        if (tempManager != null)
            tempManager.freeResources();
    }

    AQuery aq;

    /**
     * Prefixes the attachment path with baseUrl; a null path gives null and an empty path gives
     * baseUrl itself.
     */
    private String getFileUrl(String file) {
        return (file != null) ? baseUrl + file : null;
    }

    private void calculateAllegatiSize() {
    }

    /**
     * A current version of "0" means nothing is stored yet, so a global list is requested
     * directly. Otherwise an incremental list is requested; if it holds more than one version, for
     * example 13 and 14 after current version 12, a second request is sent with SYNC_TYPE set to
     * global. Both requests use the caller's params bundle, which this method modifies.
     */
    private SyncRecipeVersionsResponse getRecipeVersions(Bundle params) {
        // The token is always present in the request, as the registration id or as an empty
        // string.
        if (regId != null && !regId.isEmpty()) {
            params.putString(RESTClientInterface.RESTParams.GET_TOKEN.name(), regId);
        } else {
            params.putString(RESTClientInterface.RESTParams.GET_TOKEN.name(), "");
        }

        SyncRecipeVersionsResponse versions;
        // A missing GET_CURRENT_RECIPES_VERSION entry makes this equals call throw, and startSync
        // records ERROR_GET_VERSIONS.
        if (params.getString(RESTClientInterface.RESTParams.GET_CURRENT_RECIPES_VERSION.name()).equals("0")) {
            isInGlobalMode = true;
            params.putString(RESTClientInterface.RESTParams.SYNC_TYPE.name(), "global");
            RESTClientInterface client = RESTClient.getInstance(getApplicationContext(), getString(R.string.base_url));
            versions = (SyncRecipeVersionsResponse) client.getResponse(RESTClientInterface.RESTAction.GET_RECIPE_VERSIONS, params);
        } else {
            params.putString(RESTClientInterface.RESTParams.SYNC_TYPE.name(), "incremental");
            RESTClientInterface client = RESTClient.getInstance(getApplicationContext(), getString(R.string.base_url));
            versions = (SyncRecipeVersionsResponse) client.getResponse(RESTClientInterface.RESTAction.GET_RECIPE_VERSIONS, params);

            // more than one pending version: switch to a global sync
            if (versions != null && versions.isValidResponse() && versions.getVersions().size() > 1) {
                isInGlobalMode = true;
                params.putString(RESTClientInterface.RESTParams.SYNC_TYPE.name(), "global");
                RESTClientInterface globalClient = RESTClient.getInstance(getApplicationContext(), getString(R.string.base_url));
                versions = (SyncRecipeVersionsResponse) globalClient.getResponse(RESTClientInterface.RESTAction.GET_RECIPE_VERSIONS, params);
            }
        }
        return versions;
    }

    /**
     * The product request uses the caller's params unchanged; the cast assumes the client returns
     * a Product for GET_PRODUCT.
     */
    private Product getProduct(Bundle params) {
        RESTClientInterface client = RESTClient.getInstance(getApplicationContext(), getString(R.string.base_url));
        return (Product) client.getResponse(RESTClientInterface.RESTAction.GET_PRODUCT, params);
    }

    /**
     * Resets the four counters and then, for each version, persists the sync version and starts an
     * asynchronous download of its file. The method returns as soon as the requests are sent, and
     * startSync waits on filesRequested for the answers.
     */
    private void downloadFiles(ArrayList<SyncVersion> versions) throws Exception {
        downloadFilesCounter.put("filesTotal", versions.size());
        downloadFilesCounter.put("filesRequested", 0);//files asked
        downloadFilesCounter.put("filesDownloadCompleted", 0);
        downloadFilesCounter.put("filesDownloadInError", 0);


        for (final SyncVersion version : versions) {

            final String url = getFileUrl(version.getFileLink());

            // A version without a file link is reported as ERROR_DOWNLOAD_FILE. It is not
            // persisted or requested, and counts as answered so the wait for the files ends.
            if (url != null && !url.equals("")) {
                // The version row is stored before its file is requested, so it stays stored even
                // if the download later fails.
                tempManager.persistRecipeSyncVersion(version);

                Log.d("SyncService", "Version file download started [v: " + version.getVersionNumber() + ", url: " + url + "]");

                final AjaxCallback<File> cb = new AjaxCallback<File>() {

                    @Override
                    public void callback(String callbackUrl, File file, AjaxStatus status) {

                        // A null file means the download failed; the error includes the status
                        // code, version number and URL.
                        if (file != null) {
                            //file correctly downloaded
                            downloadFilesCounter.put("filesDownloadCompleted", downloadFilesCounter.get("filesDownloadCompleted") + 1);
                            synchronized (filesToSync) {
                                filesToSync.add(new FileToSync(version.getVersionNumber(), file));
                            }
                        } else {
                            downloadFilesCounter.put("filesDownloadInError", downloadFilesCounter.get("filesDownloadInError") + 1);
                            syncResponse.addError(ErrorType.ERROR_DOWNLOAD_FILE, new Exception(status.getCode() + " - Version file download [v: " + version.getVersionNumber() + ", url: " + url + "]"));
                        }

                        Log.d("SyncService", "--- CALLBACK VERSION FILE DOWNLOAD ---");
                        Log.d("SyncService", status.getCode() + " [v: " + version.getVersionNumber() + ", url: " + url + "]");
                        Log.d("SyncService", "Downloaded files: " + (downloadFilesCounter.get("filesRequested") + 1) + " of " + downloadFilesCounter.get("filesTotal"));
                        Log.d("SyncService", "--------------------------------------");

                        // filesRequested is updated last, after the file has been added to
                        // filesToSync, so once startSync sees the full count every successful file
                        // is already in the list.
                        downloadFilesCounter.put("filesRequested", downloadFilesCounter.get("filesRequested") + 1);
                    }
                };

                // Each request gets its own bundle carrying only the file URL.
                Bundle params = new Bundle();
                params.putString(RESTClientInterface.RESTParams.GET_RECIPE_VERSION_FILE_URL.name(), url);
                RESTClientInterface client = RESTClient.getInstance(getApplicationContext(), getString(R.string.base_url));
                client.getResponse(RESTClientInterface.RESTAction.GET_RECIPE_VERSION_FILE, params, cb);
            } else {
                this.syncResponse.addError(ErrorType.ERROR_DOWNLOAD_FILE, new Exception("Link of version " + version.getVersionNumber() + " not present."));
                downloadFilesCounter.put("filesRequested", downloadFilesCounter.get("filesRequested") + 1);
            }
        }
    }

    /**
     * Files are sorted with VersionSorter before parsing, so they are applied in the order it
     * defines and not in the order the downloads finished; the lock keeps callbacks from changing
     * the list meanwhile.
     */
    private void parseFiles(Product product) {
        synchronized (filesToSync) {
            Collections.sort(filesToSync, new VersionSorter());
            Log.d("SyncService", "Start file parsing. Versions to sync:\n");

            for (FileToSync fileToSync : filesToSync) {
                Log.d("SyncService", String.valueOf(fileToSync.getVersionNumber()));
            }

            for (FileToSync fileToSync : filesToSync) {
                Log.d("SyncService", "Starting parsing of file with version " + fileToSync.getVersionNumber());
                parseRecipeVersionFile(product, fileToSync.getFileJSON());
            }
        }
    }

    /**
     * Each file is read into a SyncFile with Jackson. An incremental sync applies deletions before
     * insertions and collects images last; a global sync, whose tables were already cleared,
     * collects images first and then inserts. A read or parse failure records ERROR_PARSING_FILE
     * for this file only, and the remaining files are still parsed.
     */
    private void parseRecipeVersionFile(Product product, File file) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            SyncFile syncFile = mapper.readValue(file, SyncFile.class);
            if (syncFile != null) {
                if (!isInGlobalMode) {
                    deleteRecipeCategories(syncFile);
                    deleteRecipes(syncFile);
                    persistRecipeCategories(product, syncFile);
                    persistRecipe(product, syncFile);
                    findAllegati(syncFile);
                } else {
                    findAllegati(syncFile);
                    calculateAllegatiSize();
                    persistRecipeCategories(product, syncFile);
                    persistRecipe(product, syncFile);
                }
            }
        } catch (Exception e) {
            this.syncResponse.addError(ErrorType.ERROR_PARSING_FILE, e);
        }
    }

    /**
     * Links every category to the product before persisting them as a batch; a database failure is
     * recorded as ERROR_SQL_UPDATE and does not stop the other steps.
     */
    private void persistRecipeCategories(Product product, SyncFile file) {
        try {
            if (file.getCategories() != null && file.getCategories().length != 0) {
                Log.d("SyncService", "Persisting recipe categories on DB...");
                ArrayList<RecipeCategory> categoriesToAdd = new ArrayList<>(Arrays.asList(file.getCategories()));

                for (RecipeCategory category : categoriesToAdd) {
                    category.setProduct(product);
                }
                tempManager.persistRecipeCategories(categoriesToAdd);
            } else {
                Log.d("SyncService", "No recipe categories to persist on DB!!!");
            }

        } catch (Exception e) {
            this.syncResponse.addError(ErrorType.ERROR_SQL_UPDATE, e);
        }
    }

    /**
     * In an incremental sync an updated recipe keeps the favorite flag of its stored copy, and
     * that copy's ingredients and steps are deleted before the new ones are stored. Ingredients
     * and steps are persisted before the recipes, and the recipes are staged for the category
     * links.
     */
    private void persistRecipe(Product product, SyncFile file) {
        try {
            if (file.getRecipes() != null && file.getRecipes().length != 0) {
                Log.d("SyncService", "Persisting recipe on DB...");
                ArrayList<Recipe> recipesToAdd = new ArrayList<Recipe>(Arrays.asList(file.getRecipes()));
                //find favorite
                Collection<RecipeIngredient> ingredients = new ArrayList<RecipeIngredient>();
                Collection<RecipePreparationStep> steps = new ArrayList<RecipePreparationStep>();
                for (Recipe recipe : recipesToAdd) {
                    if (!isInGlobalMode) {
                        Recipe oldRecipe;
                        oldRecipe = tempManager.getRecipeById(this.locale, recipe.getRecipeId());
                        if (oldRecipe != null) {
                            recipe.setFavorite(oldRecipe.isFavorite());
                            //remove old ingredients and steps
                            tempManager.deleteRecipesIngredients(oldRecipe.getId());
                            tempManager.deleteRecipesPreparationSteps(oldRecipe.getId());
                        }
                    }

                    recipe.setProduct(product);
                    // If a recipe's step or ingredient collection is null, this loop throws and
                    // the catch records ERROR_SQL_UPDATE, so none of this file's recipes are
                    // persisted.
                    for (RecipePreparationStep step : recipe.getPreparationSteps()) {
                        step.setRecipe(recipe);
                    }
                    for (RecipeIngredient ingredient : recipe.getIngredients()) {
                        ingredient.setRecipe(recipe);
                    }

                    ingredients.addAll(recipe.getIngredients());
                    steps.addAll(recipe.getPreparationSteps());
                }

                tempManager.persistRecipesIngredients(ingredients);
                tempManager.persistRecipesPreparationSteps(steps);

                setTempRecipesAndRecipeCategoriesToAdd(recipesToAdd);
                tempManager.persistRecipes(recipesToAdd);
            } else {
                Log.d("SyncService", "No recipes to persist on DB!!!");
            }
        } catch (Exception e) {
            this.syncResponse.addError(ErrorType.ERROR_SQL_UPDATE, e);
        }
    }

    /**
     * Adds one entry per recipe, with its category ids, to recipesToAddId; the list grows across
     * all parsed files until updateRecipeCategoryManyToMany reads it.
     */
    private void setTempRecipesAndRecipeCategoriesToAdd(ArrayList<Recipe> addedRecipes) {
        for (Recipe recipe : addedRecipes) {
            RecipeCategoryManyToManyId rc = new RecipeCategoryManyToManyId(tempManager, recipe.getRecipeId(), recipe, Arrays.asList(recipe.getCategories()), locale);
            recipesToAddId.add(rc);
        }
    }

    /**
     * In an incremental sync, the deleted ids gathered from every file are resolved to entities
     * and their category links are removed; the entity lists are kept for updateProduct. Then a
     * link is built for each staged recipe and each of its category ids found among this locale's
     * categories.
     */
    private void updateRecipeCategoryManyToMany() throws Exception {
        Log.d("SyncService", "Updating categories relations on DB");

        if (!isInGlobalMode) {
            if (recipesToDeleteId != null && recipesToDeleteId.size() != 0) {

                recipesToDelete = tempManager.getRecipesByIdList(this.locale, recipesToDeleteId);
                if (recipesToDelete != null && recipesToDelete.size() > 0) {
                    tempManager.deleteRecipeCategoryManyToManyByRecipe(recipesToDelete);
                }
            }

            if (recipeCategoriesToDeleteId != null && recipeCategoriesToDeleteId.size() != 0) {

                recipeCategoriesToDelete = tempManager.getRecipeCategoriesByIdList(this.locale, recipeCategoriesToDeleteId);
                if (recipeCategoriesToDelete != null && recipeCategoriesToDelete.size() > 0) {
                    tempManager.deleteRecipeCategoryManyToManyByRecipeCategory(recipeCategoriesToDelete);
                }
            }
        }

        Map<String, RecipeCategory> locCategories = tempManager.getRecipeCategoriesHashmapByLocale(this.locale);

        if (recipesToAddId != null && recipesToAddId.size() != 0) {
            List<RecipeCategoryManyToMany> rcmm = new ArrayList<>();
            for (RecipeCategoryManyToManyId item : recipesToAddId) {
                Recipe recipe = item.getRecipe();
                recipesToAdd.add(recipe);
                // Ids missing from the locale map are skipped; a recipe with categories a and b,
                // where only a is stored, gets one link, and an empty map gives no links at all.
                if (locCategories != null && locCategories.size() > 0) {
                    for (String cat : item.getCategoriesId()) {
                        if (locCategories.containsKey(cat)) {
                            RecipeCategory category = locCategories.get(cat);
                            recipeCategoriesToAdd.add(category);
                            rcmm.add(new RecipeCategoryManyToMany(category, recipe));
                        }
                    }
                }
            }

            tempManager.persistRecipeCategoryManyToMany(rcmm);
            // The id lists are set to null only when recipes were staged; with none staged they
            // keep their contents.
            recipesToDeleteId = null;
            recipeCategoriesToDeleteId = null;

        }
    }

    /**
     * Removes deleted recipes and categories from the product's collections, then persists the
     * product. removeAll matches by the equals method of Recipe and RecipeCategory, so it removes
     * only entries equal to the resolved entities.
     */
    private void updateProduct(Product product) throws Exception {
        Log.d("SyncService", "Updating products on DB");
        Collection<Recipe> recipes = product.getRecipes();
        Collection<RecipeCategory> categories = product.getRecipeCategories();
        if (recipes != null && recipes.size() != 0) {
            if (recipesToDelete != null && recipesToDelete.size() != 0) {
                recipes.removeAll(recipesToDelete);
            }
        }

        if (categories != null && categories.size() != 0) {
            if (recipeCategoriesToDelete != null && recipeCategoriesToDelete.size() != 0) {
                categories.removeAll(recipeCategoriesToDelete);
            }
        }

        product.setRecipes(recipes);
        product.setRecipeCategories(categories);

        tempManager.persistProduct(product);

        // These staging lists are not used again during this sync once the product has been saved.
        recipesToDelete = null;
        recipesToAdd = null;
        recipeCategoriesToDelete = null;
        recipeCategoriesToAdd = null;
    }

    /**
     * Applies the same cache rule as for product images to each category image and each recipe
     * image and thumbnail in the file, queuing the URL and adding the declared size when the
     * cached copy is missing or its length differs. The lists build up across files and are set on
     * the response each time.
     */
    private void findAllegati(SyncFile file) {
        Log.d("SyncService", "Start find url allegati...");

        if (file.getCategories() != null && file.getCategories().length != 0) {
            for (RecipeCategory category : file.getCategories()) {
                if (category.getImageUrl() != null && !category.getImageUrl().equals("")) {

                    String imageCategoryURL = baseUrl + category.getImageUrl();
                    File imageCategory = aq.getCachedFile(imageCategoryURL);

                    if (imageCategory == null || (imageCategory != null && imageCategory.length() != category.getImageSize())) {
                        recipeCategoryImageUrls.add(getFileUrl(category.getImageUrl()));

                        headersFilesCounter.put("recipeCategoryImagesSize", headersFilesCounter.get("recipeCategoryImagesSize") + category.getImageSize());
                    }
                }
            }
        }

        if (file.getRecipes() != null && file.getRecipes().length != 0) {
            for (Recipe recipe : file.getRecipes()) {
                if (recipe.getImageUrl() != null && !recipe.getImageUrl().equals("")) {

                    String imageURL = baseUrl + recipe.getImageUrl();
                    File image = aq.getCachedFile(imageURL);

                    if (image == null || (image != null && image.length() != recipe.getImageSize())) {
                        recipeImageUrls.add(getFileUrl(recipe.getImageUrl()));

                        headersFilesCounter.put("recipeImagesSize", headersFilesCounter.get("recipeImagesSize") + recipe.getImageSize());
                    }

                }

                if (recipe.getImageThumbUrl() != null && !recipe.getImageThumbUrl().equals("")) {

                    String imageThumbURL = baseUrl + recipe.getImageThumbUrl();
                    File imageThumb = aq.getCachedFile(imageThumbURL);


                    if (imageThumb == null || (imageThumb != null && imageThumb.length() != recipe.getImageThumbSize())) {
                        recipeImageThumbUrls.add(getFileUrl(recipe.getImageThumbUrl()));

                        headersFilesCounter.put("recipeImagesThumbsSize", headersFilesCounter.get("recipeImagesThumbsSize") + recipe.getImageThumbSize());
                    }

                }
            }
        }

        if (recipeCategoryImageUrls != null) {
            this.syncResponse.setRecipeCategoryImageUrls(recipeCategoryImageUrls);
        }

        if (recipeCategoryImageThumbUrls != null) {
            this.syncResponse.setRecipeCategoryImageThumbUrls(recipeCategoryImageThumbUrls);
        }

        if (recipeImageUrls != null) {
            this.syncResponse.setRecipeImageUrls(recipeImageUrls);
        }

        if (recipeImageThumbUrls != null) {
            this.syncResponse.setRecipeImageThumbUrls(recipeImageThumbUrls);
        }

        Log.d("SyncService", "End find url allegati...");
    }

    /**
     * Adds this file's category ids to the accumulated list, removes the category links for every
     * accumulated id, including those from earlier files, and only then deletes this file's
     * categories. A failure records ERROR_SQL_DELETE.
     */
    private void deleteRecipeCategories(SyncFile file) {
        try {
            if (file.getCategoriesDeleted() != null && file.getCategoriesDeleted().length != 0) {

                Log.d("SyncService", "Deleting recipe categories on DB...");
                ArrayList<String> categoriesIdToDelete = new ArrayList<>(Arrays.asList(file.getCategoriesDeleted()));

                setTempRecipeCategoriesToDelete(categoriesIdToDelete);

                if (recipeCategoriesToDeleteId != null && recipeCategoriesToDeleteId.size() != 0) {
                    final List<RecipeCategory> mappedCategories = tempManager.getRecipeCategoriesByIdList(this.locale, recipeCategoriesToDeleteId);
                    if (mappedCategories != null && mappedCategories.size() > 0) {
                        tempManager.deleteRecipeCategoryManyToManyByRecipeCategory(mappedCategories);
                    }
                }

                tempManager.deleteRecipeCategories(categoriesIdToDelete);
            } else {
                Log.d("SyncService", "No recipe categories to delete on DB!!!");
            }
        } catch (Exception e) {
            this.syncResponse.addError(ErrorType.ERROR_SQL_DELETE, e);
        }
    }

    /**
     * Same order as for categories: ids are accumulated, links for all accumulated recipes are
     * removed, then this file's recipes are deleted; a failure records ERROR_SQL_DELETE.
     */
    private void deleteRecipes(SyncFile file) {
        try {
            if (file.getRecipesDeleted() != null && file.getRecipesDeleted().length != 0) {
                Log.d("SyncService", "Deleting recipe on DB...");
                ArrayList<String> recipesToDelete = new ArrayList<>(Arrays.asList(file.getRecipesDeleted()));
                setTempRecipesToDelete(recipesToDelete);
                if (recipesToDeleteId != null && recipesToDeleteId.size() != 0) {
                    final List<Recipe> mappedRecipes = tempManager.getRecipesByIdList(this.locale, recipesToDeleteId);
                    if (mappedRecipes != null && mappedRecipes.size() > 0) {
                        tempManager.deleteRecipeCategoryManyToManyByRecipe(mappedRecipes);
                    }
                }
                tempManager.deleteRecipes(recipesToDelete);
            } else {
                Log.d("SyncService", "No recipes to delete on DB!!!");
            }
        } catch (Exception e) {
            this.syncResponse.addError(ErrorType.ERROR_SQL_DELETE, e);
        }
    }

    /**
     * Appends without removing duplicates, so an id deleted in two files appears twice.
     */
    private void setTempRecipeCategoriesToDelete(ArrayList<String> deletedCategories) {
        recipeCategoriesToDeleteId.addAll(deletedCategories);
    }

    private void setTempRecipesToDelete(ArrayList<String> deletedRecipes) {
        recipesToDeleteId.addAll(deletedRecipes);
    }

    /**
     * Creates the temporary database through DBManager; on completion the new manager is stored in
     * the static field and the sync starts, and on failure only ERROR_INIT_DB_TEMP is recorded and
     * no sync runs.
     */
    private void initTempDB(final Bundle params) {


        DBManager.onInitTempDatabaseListener listener = new DBManager.onInitTempDatabaseListener() {

            @Override
            public void onInitError(Context context, String dbName, Exception e) {
                syncResponse.addError(ErrorType.ERROR_INIT_DB_TEMP, e);
            }

            @Override
            public void onInitCompleted(Context context, String dbName) {
                tempManager = new DBManager(context, dbName);
                startSync(params);
            }
        };

        DBManager.createTempInstance(SyncService.this, listener);

    }
}
