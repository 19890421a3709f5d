/*
 * Backs a settings flow in which the user picks a product category, a product and a language, then
 * saves them and starts a sync. loadCategoriesRequest sends a REST request through
 * CatEProdReqAsyncTask, and setCategories stores the category list. loadProductesRequest copies
 * the products of the category whose id matches mCategoryId into mProducts. The setters hold the
 * chosen ids, and the lookup and filter methods match those ids and locale strings against the two
 * lists. fireStartSync saves the chosen product and category, switches the app locale and asks the
 * view to start the sync. The selections and lists survive parceling: writeToParcel and the Parcel
 * constructor use the same field order.
 */
package com.zensalio.kitchenapp.settings.presenter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.telterel.app.BaseAsyncTask;
import com.telterel.app.progressalert.impl.ProgressAlertView;
import com.telterel.app.utils.Log;
import com.telterel.base.BasePresenter;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.network.RESTClientInterface;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.utils.AnayticsManager;
import com.zensalio.kitchenapp.base.utils.LocaleLoadingManager;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.activity.details.RecipeDetailsMainFragment;
import com.zensalio.kitchenapp.settings.presenter.asynctask.CatEProdReqAsyncTask;
import com.zensalio.kitchenapp.settings.view.SettingsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SettingsPresenter extends BasePresenter<SettingsView> {
    private static final String TAG = SettingsPresenter.class.getSimpleName();

    /**
     * Selection ids start as empty strings, not null, so the id lookups below match only an item
     * whose id is also empty until a setter runs.
     */
    private String mCurrentPage = "";
    private String mCategoryId = "";
    private String mProductId = "";
    private String mLanguage = "";

    private List<ProductCategory> mCategories;
    private List<Product> mProducts;

    private String mBaseUrl;

    /**
     * Set only by lockScreenOrientation or by restoring from a parcel, and null when the screen
     * size has no mapping.
     */
    private Integer mScreenOrientation;
    /**
     * Filled only by refreshProduct from the database, apart from the mCategories and mProducts
     * lists.
     */
    private ProductCategory mCurrentProductCategory;
    private Product mCurrentProduct;

    public SettingsPresenter(SettingsView view){
        super(view);
    }

    @Override
    protected void onAttach(SettingsView baseView) {
        super.onAttach(baseView);
    }

    /**
     * Stores the chosen constant as well as returning it, so getScreenOrientation reports the same
     * value later; for example, a large screen gives SCREEN_ORIENTATION_SENSOR_LANDSCAPE and an
     * undefined size gives null. The host must be a Context, or the cast fails.
     */
    public Integer lockScreenOrientation() {
        // Portrait on small/normal screens, landscape on large/xlarge screens
        Context context = (Context) getHost();
        // The mask keeps only the size bits of screenLayout and drops the other flags packed into
        // the same int.
        int layoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (layoutSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;

            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;

            default:
                mScreenOrientation = null;
                break;
        }
        return mScreenOrientation;
    }

    // Load Categories/Products List: from resources we define mBaseUrl
    public void loadCategoriesRequest() {
        mBaseUrl = getContext().getString(R.string.base_url);
        Bundle bundle = new Bundle();
        bundle.putString(RESTClientInterface.RESTParams.GET_COMPANY_ID.name(), getContext().getString(R.string.company_id));
        bundle.putString(RESTClientInterface.RESTParams.GET_GROUP_ID.name(), getContext().getString(R.string.group_id));
        // The locale string is language and country joined by an underscore, e.g. "it_IT"; a
        // locale with no country gives "it_" because getCountry returns an empty string.
        Locale appLocale = getContext().getResources().getConfiguration().locale;
        String localeValue = appLocale.getLanguage() + "_" + appLocale.getCountry();
        bundle.putString(RESTClientInterface.RESTParams.GET_LOCALE.name(), localeValue);

        BaseAsyncTask asyncTask = new CatEProdReqAsyncTask(this, mBaseUrl);
        // A failure while building the progress dialog is only logged, and the request is still
        // queued, just without the progress switch.
        try {
            //Optional add of the Progress dialog for the requet
            ProgressAlertView.Builder builder = new ProgressAlertView.Builder();
            builder.setIdResorcesToSwitch(R.id.fragment_selector_product_language_listview_progress,R.id.fragment_selector_language_listview, View.INVISIBLE);

            asyncTask.setProgressBuilder(builder);
        } catch (Exception ex) {
            Log.e(TAG, "loadCategoriesRequest: ", ex);
        }
        Log.d(TAG, "Params for loadCategoriesRequest: " + bundle.toString());
        // The task and the bundle of company id, group id and locale go together to the base
        // presenter.
        setAsyncTask(asyncTask, bundle);
    }

    /**
     * Needs mCategories loaded and mCategoryId set; when no category matches, mProducts keeps its
     * previous list, yet the view is still told to refresh.
     */
    public void loadProductesRequest(){
        ProductCategory productCategory = getProductCategoryObject();
        if (productCategory != null) {
            mProducts = productCategory.getProducts();
        }
        // The view can be detached, so each notification checks for it first.
        if(getBaseView() != null)
            getBaseView().updatesProducts();
    }

    public void loadLanguagesRequest(){
        if(getBaseView() != null)
            getBaseView().updatesLanguages();
    }

    // Update current product cat and product
    public void refreshProduct(PrefManager prefManager, LocaleManager locManager){
        // Each lookup has its own try, so a failed category lookup does not stop the product
        // lookup; a failure leaves the earlier value in place.
        try {
            if(prefManager.getProductCategoryId() != null)
                mCurrentProductCategory = DBManager.getInstance().getProductCategoryById(prefManager.getProductCategoryId(), locManager.getAppLocale());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(prefManager.getProductCategoryId() != null
                    && prefManager.getProductId()!=null) {
                mCurrentProduct = DBManager.getInstance().getProductById(prefManager.getProductCategoryId(), prefManager.getProductId(), locManager.getAppLocale());
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "refreshProduct: ", e);
        }
    }


    public Integer getScreenOrientation() {
        return mScreenOrientation;
    }

    public ProductCategory getCurrentProductCategory(){
        return mCurrentProductCategory;
    }

    public Product getCurrentProduct(){
        return mCurrentProduct;
    }

    /**
     * Expects a locale of the form language_country, or a language alone. The name is shown in the
     * app's locale with its first letter capitalised, e.g. "it_IT" with an English app locale gives
     * "Italian (Italy)" and "it" gives "Italian". Returns null with no product or an empty locale.
     */
    public String getCurrentLanguage(){
        if(mCurrentProduct != null
                && mCurrentProduct.getLocale() != null && mCurrentProduct.getLocale().length() >0){
            String locString = mCurrentProduct.getLocale();
            Locale locale = LocaleManager.getInstance().stringToLocale(locString);
            // Non-emptiness is checked on the name in the default locale, but the name returned is
            // built in the app locale.
            if(locale.getDisplayName() != null && locale.getDisplayName().length() > 0) {
                String locName = locale.getDisplayName(LocaleManager.getInstance().getAppLocaleObject(getContext()));
                return locName.substring(0, 1).toUpperCase() + locName.substring(1);
            }
        }
        return null;
    }

    /*
     * Filter product category list by related product's locale
     * => return categories having at least one product available in the locale
     */
    public List<ProductCategory> getProductCategoriesList(String locale) {
        // A null or empty locale returns the stored list itself rather than a copy, and that can
        // be null; a non-empty locale with no categories loaded gives an empty list.
        if(TextUtils.isEmpty(locale)){
            return mCategories;
        }

        List<ProductCategory> listToReturn = new ArrayList<>();
        if(mCategories!=null) {
            for (ProductCategory cat : mCategories) {
                if(cat.getProducts()!=null){
                    for(Product prod : cat.getProducts()){
                        if(prod.getRecipesAvailableLocales()!=null) {
                            boolean isAlreadyAdded = false;
                            for (String prodLoc : prod.getRecipesAvailableLocales()) {
                                // Matching is exact string equality, so "it" does not match a
                                // product that lists "it_IT".
                                if (prodLoc.equals(locale)) {
                                    listToReturn.add(cat);
                                    isAlreadyAdded = true;
                                    break;
                                }
                            }
                            // Leaves the product loop once a match is found, so each category is
                            // added at most once, in its original order.
                            if(isAlreadyAdded)
                                break;
                        }
                    }
                }
            }
        }

        return listToReturn;
    }

    public List<Product> getProductsList(String locale) {
        // Same rules as the category filter: an empty locale returns mProducts itself, possibly
        // null, and otherwise a new list.
        if(TextUtils.isEmpty(locale)){
            return mProducts;
        }

        List<Product> listToReturn = new ArrayList<>();
        if(mProducts != null) {
            for (Product product : mProducts) {
                if(product.getRecipesAvailableLocales()!=null) {
                    for (String prodLoc : product.getRecipesAvailableLocales()) {
                        // The break keeps a product that lists the same locale twice from being
                        // added twice.
                        if (prodLoc.equals(locale)) {
                            listToReturn.add(product);
                            break;
                        }
                    }
                }
            }
        }

        return listToReturn;
    }


    public String getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(String page) {
        Log.i(TAG, "Change page setting to " + page);
        mCurrentPage = page;
    }

    public String getCategory() {
        return mCategoryId;
    }

    public void setCategory(String id) {
        Log.i(TAG, "Category selected: " + id);
        mCategoryId = id;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String id) {
        Log.i(TAG, "Product selected: " + id);
        mProductId = id;
    }

    /**
     * Linear search in which the first product whose id equals mProductId wins; returns null when
     * products are not loaded or none matches.
     */
    public Product getProductObject() {
        if (mProducts == null) {
            return null;
        }
        for (Product product : mProducts) {
            if (product.getProductId() != null && product.getProductId().equals(mProductId)) {
                return product;
            }
        }
        return null;
    }

    public ProductCategory getProductCategoryObject() {
        if (mCategories == null) {
            return null;
        }
        for (ProductCategory category : mCategories) {
            if (category.getCategoryId() != null && category.getCategoryId().equals(mCategoryId)) {
                return category;
            }
        }
        return null;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String languageId) {
        Log.i(TAG, "Language selected: " + languageId);
        this.mLanguage = languageId;
    }

    public String[] getLanguagesList(String productId){
        return getSelectedProductLanguages(productId);
    }

    /**
     * Return the display names of the languages supported by the app for the product
     * (or for all products when productId is empty), sorted.
     * @param productId id of the product, or empty for all products
     * @return the sorted language names, or null if the product is not found
     */
    private String[] getSelectedProductLanguages(String productId) {

        // Stays null only on the product branch, when mProducts is null or no product has the
        // given id; the all-products branch always yields an array, possibly empty.
        String retListLanguagesIds[] = null;

        List<String> listLanguages = new ArrayList<>();

        // An empty id gathers locales from every product of every category, since the filter with
        // a null locale returns the whole list; the contains check drops duplicates.
        if(TextUtils.isEmpty(productId)){
            List<ProductCategory> listCategories = getProductCategoriesList(null);
            if (listCategories != null) {
                for (ProductCategory category : listCategories) {
                    if(category.getProducts() != null){
                        for (Product product : category.getProducts()) {
                            if( product.getRecipesAvailableLocales()!=null) {
                                for (String productLoc : product.getRecipesAvailableLocales()) {
                                    // Locales without an underscore are skipped; only the first
                                    // two parts of the split are used, so "pt_BR_x" is read as
                                    // language pt, country BR.
                                    if (productLoc.contains("_")) {
                                        Locale locale = new Locale(productLoc.split("_")[0], productLoc.split("_")[1]);
                                        if (LocaleLoadingManager.getInstance(getContext()).isLocaleSupported(locale)) {
                                            if(!listLanguages.contains(productLoc))
                                                listLanguages.add(productLoc);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            retListLanguagesIds = listLanguages.toArray(new String[listLanguages.size()]);
        } else if (mProducts != null) {
            for (Product product : mProducts) {
                if (product.getProductId() != null && product.getProductId().equals(productId)) {
                    if(product.getRecipesAvailableLocales()!=null) {
                        for (String productLoc : product.getRecipesAvailableLocales()) {
                            if(productLoc.contains("_")) {
                                Locale locale = new Locale(productLoc.split("_")[0], productLoc.split("_")[1]);
                                if (LocaleLoadingManager.getInstance(getContext()).isLocaleSupported(locale)) {
                                    listLanguages.add(productLoc);
                                }
                            }
                        }
                    }
                    // The array is created only inside the match, so an id that matches no product
                    // leaves the result null.
                    retListLanguagesIds = listLanguages.toArray(new String[listLanguages.size()]);
                    break;
                }
            }
        }

        if (retListLanguagesIds != null) {
            // Values to LanguageValue
            for(int i=0 ; i< retListLanguagesIds.length; i++) {
                if(retListLanguagesIds[i].contains("_")) {
                    Locale locale = new Locale(retListLanguagesIds[i].split("_")[0], retListLanguagesIds[i].split("_")[1]);
                    String locName = locale.getDisplayName(LocaleManager.getInstance().getAppLocaleObject(getContext()));
                    String locCapName = locName.substring(0, 1).toUpperCase() + locName.substring(1);
                    retListLanguagesIds[i] = locCapName;
                }
            }
            // Sorts the display names with String ordering, so the caller gets names
            // alphabetically rather than in source order.
            Arrays.sort(retListLanguagesIds);
        }

        if(retListLanguagesIds!=null)
            Log.d(TAG, "Languages: " + Arrays.toString(retListLanguagesIds));


        return retListLanguagesIds;
    }

    public void setFromSettingActivity(boolean fromSetting) {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and a 0x01 flag byte means
     * a list follows. The view is null, and mBaseUrl, mCurrentProductCategory and mCurrentProduct
     * are not parceled, so they come back null.
     */
    protected SettingsPresenter(Parcel in) {
        super(null);
        this.mCurrentPage = in.readString();
        this.mCategoryId = in.readString();
        this.mProductId = in.readString();
        this.mLanguage = in.readString();
        if (in.readByte() == 0x01) {
            mCategories = new ArrayList<>();
            in.readList(mCategories, ProductCategory.class.getClassLoader());
        } else {
            mCategories = null;
        }
        if (in.readByte() == 0x01) {
            mProducts = new ArrayList<>();
            in.readList(mProducts, Product.class.getClassLoader());
        } else {
            mProducts = null;
        }
        // Any flag other than 0x00 is taken to mean an int follows.
        if (in.readByte() == 0x00) {
            mScreenOrientation = null;
        } else {
            mScreenOrientation = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null list or orientation is written as a 0x00 flag byte with no value after it; any change
     * to this order must be matched in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCurrentPage);
        dest.writeString(mCategoryId);
        dest.writeString(mProductId);
        dest.writeString(mLanguage);
        if (mCategories == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mCategories);
        }
        if (mProducts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mProducts);
        }
        if (mScreenOrientation == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeInt(mScreenOrientation);
        }
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<SettingsPresenter> CREATOR = new Parcelable.Creator<SettingsPresenter>() {
        @Override
        public SettingsPresenter createFromParcel(Parcel in) {
            return new SettingsPresenter(in);
        }

        @Override
        public SettingsPresenter[] newArray(int size) {
            return new SettingsPresenter[size];
        }
    };

    /**
     * Keeps the caller's list itself, so later changes to that list show up in the filters and
     * lookups here.
     */
    public void setCategories(List<ProductCategory> list) {
        mCategories = list;
    }

    public void fireStartSync() {

        // Holds the message of the last failed save; a category failure overwrites a product
        // failure, and any failure stops the locale switch and the sync.
        String errorPersist = null;

        // Persist the selected product and track its page view
        if(getProductObject() != null){
            try {

                DBManager.getInstance().persistProduct(getProductObject());

                // The page name joins the product id and locale, e.g. id 42 with locale "it_IT"
                // gives "Product_42_it_IT"; the log tag is the name of the recipe details fragment
                // class.
                Log.d(RecipeDetailsMainFragment.class.toString(), "sending Product_" + getProductObject().getProductId() + "_" + getProductObject().getLocale());
                AnayticsManager.trackPageView("Product_" + getProductObject().getProductId() + "_" + getProductObject().getLocale());

            } catch (Exception e) {
                e.printStackTrace();
                errorPersist = e.getMessage();
            }
        }

        // Create or update product category
        if(getProductCategoryObject()!=null) {
            try {
                DBManager.getInstance().persistProductCategory(getProductCategoryObject());

            } catch (Exception e) {
                e.printStackTrace();
                errorPersist = e.getMessage();
            }
        }

        // Switch the app locale to the selected language, then start the sync
        if(errorPersist == null && getBaseView()!=null){

            LocaleManager locManager = LocaleManager.getInstance();

            // mLanguage comes from setLanguage as a locale string, which stringToLocale turns into
            // a Locale before the app locale is changed.
            if(mLanguage!=null && locManager!=null && getContext()!=null){
                locManager.load();

                Locale langLocale = locManager.stringToLocale(mLanguage);

                LocaleManager appLocManager = LocaleManager.getInstance();
                appLocManager.load();
                appLocManager.changeAppLocale(getContext(), langLocale, true);
            }

            // The sync starts even when the locale switch was skipped, as long as both saves
            // succeeded and the view is attached.
            getBaseView().startSync();
        }
    }
}
