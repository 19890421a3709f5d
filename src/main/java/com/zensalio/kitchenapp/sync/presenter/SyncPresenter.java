/*
 * Holds the sync choices (category, product, language and a force flag) that the host sets before
 * calling startSync, which turns them into a SYNC_RECIPES request whose reply comes back later as
 * an Intent for parseSyncResponseIntent. That method gathers the image URLs and their total size
 * into fields, which the getters expose and the view receives through onEndSync. After a sync,
 * saveSettings and changeAppLocale persist the same choices. The whole state is parcelable, so the
 * presenter can be rebuilt without its view, and the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.zensalio.kitchenapp.sync.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.app.utils.Log;
import com.telterel.base.BasePresenter;
import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.network.RESTClientInterface;
import com.zensalio.kitchenapp.base.network.RESTClientManager;
import com.zensalio.kitchenapp.base.shared.model.bo.SyncVersion;
import com.zensalio.kitchenapp.base.shared.model.response.SyncFinalResponse;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.sync.view.SyncView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the sync screen: it sends the SYNC_RECIPES request for the chosen category,
 * product and language, and keeps the images the last sync left to download.
 */
public class SyncPresenter extends BasePresenter<SyncView> {
    /**
     * Used as the log tag when the recipes version cannot be read from the DB.
     */
    private static final String TAG = SyncPresenter.class.getSimpleName();

    /**
     * The category, product and language are read only when startSync, saveSettings or
     * changeAppLocale runs, so the setters must be called first; until then they are null.
     */
    private String mCategoryId;
    private String mProductId;
    private String mLanguage;
    /**
     * When true, startSync skips the DB lookup and always sends version "0".
     */
    private boolean mForceSyncGlobal;

    /**
     * An Integer, not an int, so that null can mean "no orientation lock"; the parcel code writes
     * a presence byte for it.
     */
    private Integer mScreenOrientation;

    /**
     * Null until the first parseSyncResponseIntent, which replaces it with a new list on every
     * call.
     */
    private ArrayList<String> mLastSyncImagesUrlArray;
    /**
     * The sum of the eight size fields of the last SyncFinalResponse, or 0 after an error.
     */
    private long mLastSyncImagesDimension;

    public SyncPresenter(SyncView view) {
        super(view);
    }

    /**
     * Same mapping as MainPresenter: landscape on large/xlarge screens, portrait on small/normal,
     * null otherwise.
     */
    public Integer lockScreenOrientation() {
        // Masking keeps only the size bits of screenLayout, so a LARGE screen gives
        // SENSOR_LANDSCAPE whatever other layout flags are set; the cast requires the host to be a
        // Context.
        int layoutSize = ((Context) getHost()).getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            default:
                mScreenOrientation = null;
        }
        return mScreenOrientation;
    }

    public void setCategory(String categoryId) {
        mCategoryId = categoryId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setForceSyncGlobal(boolean forceSyncGlobal) {
        mForceSyncGlobal = forceSyncGlobal;
    }

    /**
     * Sends the same request as MainActivity's background sync. The version is "0" (a global sync)
     * when forced or when the DB holds none for the language. The result comes back on "id_br_sr".
     */
    public void startSync() {
        // The view hears of the start before the DB lookup; the null check matters because a
        // presenter rebuilt from a Parcel has no view.
        if (getBaseView() != null) {
            getBaseView().onStartSync();
        }

        // Null here means "no known version" and is turned into "0" below.
        String currentRecipesVersion = null;
        if (!mForceSyncGlobal) {
            // A DB failure is only logged and falls back to a global sync instead of aborting it.
            try {
                SyncVersion currentRecipesSyncVersion = DBManager.getInstance().getCurrentRecipesSyncVersion(mLanguage);
                if (currentRecipesSyncVersion != null) {
                    currentRecipesVersion = String.valueOf(currentRecipesSyncVersion.getVersionNumber());
                }
            } catch (Exception e) {
                Log.e(TAG, "startSync: ", e);
            }
        }
        // For example, with mForceSyncGlobal true, with no SyncVersion row for the language, or
        // with an exception above, the request carries "0"; otherwise a stored version 12 gives
        // "12".
        if (currentRecipesVersion == null) {
            currentRecipesVersion = "0";
        }

        Context context = getContext();
        Bundle params = new Bundle();
        // The Bundle keys are the enum constant names; the ids left unset are put as null entries.
        params.putString(RESTClientInterface.RESTParams.GET_COMPANY_ID.name(), context.getString(R.string.company_id));
        params.putString(RESTClientInterface.RESTParams.GET_GROUP_ID.name(), context.getString(R.string.group_id));
        params.putString(RESTClientInterface.RESTParams.GET_PRODUCT_CATEGORY_ID.name(), mCategoryId);
        params.putString(RESTClientInterface.RESTParams.GET_LOCALE.name(), mLanguage);
        params.putString(RESTClientInterface.RESTParams.GET_PRODUCT_ID.name(), mProductId);
        params.putString(RESTClientInterface.RESTParams.GET_CURRENT_RECIPES_VERSION.name(), currentRecipesVersion);
        params.putString(RESTClientInterface.RESTParams.GET_DEVICE_TYPE.name(), context.getString(R.string.sync_gcm_device_id));

        // The call returns no result; the reply reaches the screen as an Intent, which is passed
        // to parseSyncResponseIntent.
        RESTClientManager.getInstance().performRequest(context.getApplicationContext(), "id_br_sr",
                RESTClientInterface.RESTAction.SYNC_RECIPES, params);
    }

    /**
     * Keeps the images of the response (all 8 lists and their total size) and hands them to the
     * view, with an error message when the response is missing or not valid.
     */
    public void parseSyncResponseIntent(Intent intent) {
        // A missing extra gives null, which is handled below as a failed sync with the generic
        // error message.
        final BaseResponse response = intent.getParcelableExtra("EXTRA_RESPONSE_RESULT");
        // Reset before anything else, so that even on error the view receives an empty list and 0,
        // never the previous sync's images.
        mLastSyncImagesUrlArray = new ArrayList<>();
        mLastSyncImagesDimension = 0;
        String errorMessage = null;

        // A valid response that is not a SyncFinalResponse leaves an empty list, a size of 0 and a
        // null message, so the view sees a success with nothing to download.
        if (response != null && response.isValidResponse()) {
            if (response instanceof SyncFinalResponse) {
                SyncFinalResponse syncResponse = (SyncFinalResponse) response;
                // The URLs keep this order (recipe images first, cook-now product images last) and
                // duplicates across lists are kept.
                addUrls(syncResponse.getRecipeImageUrls());
                addUrls(syncResponse.getRecipeImageThumbUrls());
                addUrls(syncResponse.getRecipeCategoryImageUrls());
                addUrls(syncResponse.getRecipeCategoryImageThumbUrls());
                addUrls(syncResponse.getProductCategoryImageUrls());
                addUrls(syncResponse.getProductImageUrls());
                addUrls(syncResponse.getProductImageThumbUrls());
                addUrls(syncResponse.getProductImageCookNowUrls());
                // For example, recipe images of 500, thumbs of 120 and all other sizes 0 give a
                // total of 620.
                mLastSyncImagesDimension = syncResponse.getRecipeImagesSize()
                        + syncResponse.getRecipeImageThumbsSize()
                        + syncResponse.getRecipeCategoryImagesSize()
                        + syncResponse.getRecipeCategoryImageThumbsSize()
                        + syncResponse.getProductCategoryImageSize()
                        + syncResponse.getProductImageSize()
                        + syncResponse.getProductImageThumbsSize()
                        + syncResponse.getProductImageCookNowSize();
            }
        } else {
            if (response != null) {
                // An invalid response that is not null supplies its own localized message, which
                // may still be null.
                errorMessage = response.getMessageLocalized();
            }
            // The view treats a null message as success, so an error always carries one.
            if (errorMessage == null) {
                errorMessage = getContext().getString(R.string.connection_generic_request_error);
            }
        }

        // Without a view the results are still kept in the fields and can be read through the
        // getters.
        if (getBaseView() != null) {
            getBaseView().onEndSync(mLastSyncImagesUrlArray, mLastSyncImagesDimension, errorMessage);
        }
    }

    /**
     * A null list is skipped, so a response that omits a category adds nothing for it.
     */
    private void addUrls(List<String> urls) {
        if (urls != null) {
            mLastSyncImagesUrlArray.addAll(urls);
        }
    }

    public long getLastSyncImagesDimension() {
        return mLastSyncImagesDimension;
    }

    /**
     * Returns the field itself, not a copy, so changes made by the caller change the presenter's
     * state.
     */
    public ArrayList<String> getLastSyncImagesUrlArray() {
        return mLastSyncImagesUrlArray;
    }

    /**
     * Stores the synced category and product and marks the setup as done.
     */
    public void saveSettings() {
        // The ids are written as held, including null if they were never set, and the setup flag
        // is written last.
        PrefManager prefManager = PrefManager.getInstance();
        prefManager.setProductCategoryId(mCategoryId);
        prefManager.setProductId(mProductId);
        prefManager.setSetupDone(true);
    }

    /**
     * Switches the app locale to the synced language and stores it.
     */
    public void changeAppLocale() {
        // With no language set, the locale is left unchanged.
        if (mLanguage != null) {
            LocaleManager localeManager = LocaleManager.getInstance();
            // The locale data is loaded before stringToLocale converts the language string on the
            // same instance.
            localeManager.load();
            localeManager.changeAppLocale(getContext(), localeManager.stringToLocale(mLanguage), true);
        }
    }

    //region PARCELABLE

    /**
     * Reads in the order writeToParcel writes; the view is null here.
     */
    protected SyncPresenter(Parcel in) {
        // The view is null, so every view call in this class is guarded.
        super(null);
        mCategoryId = in.readString();
        mProductId = in.readString();
        mLanguage = in.readString();
        mForceSyncGlobal = in.readByte() != 0x00;
        // The presence byte tells whether an int follows, mirroring writeToParcel.
        if (in.readByte() == 0x00) {
            mScreenOrientation = null;
        } else {
            mScreenOrientation = in.readInt();
        }
        // A null list written by writeStringList is read back as null.
        mLastSyncImagesUrlArray = in.createStringArrayList();
        mLastSyncImagesDimension = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCategoryId);
        dest.writeString(mProductId);
        dest.writeString(mLanguage);
        dest.writeByte((byte) (mForceSyncGlobal ? 0x01 : 0x00));
        if (mScreenOrientation == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(mScreenOrientation);
        }
        // The list and then the long must stay in the same order as the reads in the Parcel
        // constructor.
        dest.writeStringList(mLastSyncImagesUrlArray);
        dest.writeLong(mLastSyncImagesDimension);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    /**
     * Parcelable requires this CREATOR to rebuild the presenter through the Parcel constructor.
     */
    public static final Parcelable.Creator<SyncPresenter> CREATOR = new Parcelable.Creator<SyncPresenter>() {
        @Override
        public SyncPresenter createFromParcel(Parcel in) {
            return new SyncPresenter(in);
        }

        @Override
        public SyncPresenter[] newArray(int size) {
            return new SyncPresenter[size];
        }
    };

    //endregion
}
