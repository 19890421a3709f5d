/*
 * Loads the chosen product and its category from the database for MainView, using the ids stored
 * in preferences and the app locale. It also works out an orientation lock from the host's screen
 * size. onAttach triggers loadProduct, so getProduct returns null until a host has been attached.
 * Only the orientation survives parcelling; the product is reloaded on the next attach.
 */
package com.zensalio.kitchenapp.main.presenter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BasePresenter;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.main.view.MainView;

public class MainPresenter extends BasePresenter<MainView> {

    private Product product;

    /**
     * Last value from lockScreenOrientation; null until that method is called, or when the screen
     * size is not recognised.
     */
    private Integer screenOrientation;

    public Product getProduct() {
        return product;
    }



    public MainPresenter(MainView host) {
        super(host);
    }

    public void goNext() {

    }

    public Integer lockScreenOrientation() {

        // The cast requires the MainView implementation to be a Context, such as an activity.
        Integer screenLayout = ((Context) getHost()).getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                screenLayout = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                screenLayout = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                screenLayout = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                break;
            default:
                screenLayout = null;
        }

        // Unlike SplashPageActivity, an unknown size yields null here with no landscape fallback,
        // and the result is cached in screenOrientation.
        return screenOrientation = screenLayout;
    }

    @Override
    protected void onAttach(MainView mainView) {
        super.onAttach(mainView);

        loadProduct();
    }

    /**
     * Loading preferences and locale first makes the ids and locale passed to DBManager current.
     */
    public void loadProduct(){
        PrefManager prefManager = PrefManager.getInstance();
        prefManager.load();

        LocaleManager localeManager = LocaleManager.getInstance();
        localeManager.load();

        // Failures are only printed. If the product lookup throws, product keeps its earlier
        // value. If it returns null, setCategory throws and product stays null. If the category
        // lookup throws, the product stays set without a category.
        try
        {
            product = DBManager.getInstance().getProductById(prefManager.getProductCategoryId(), prefManager.getProductId(), localeManager.getAppLocale());
            product.setCategory(DBManager.getInstance().getProductCategoryById(product.getCategoryId(), localeManager.getAppLocale()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Integer getScreenOrientation() {
        return screenOrientation;
    }

    /**
     * The orientation lockScreenOrientation picks on large screens, where the tablet layout is used.
     */
    public int getDefaultOrientationForLandscapeMode() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    //region PARCELABLE

    public static final Parcelable.Creator<MainPresenter> CREATOR = new Parcelable.Creator<MainPresenter>() {
        @Override
        public MainPresenter createFromParcel(Parcel in) {
            return new MainPresenter(in);
        }

        @Override
        public MainPresenter[] newArray(int size) {
            return new MainPresenter[size];
        }
    };

    protected MainPresenter(Parcel in) {
        // Rebuilt with a null host; only screenOrientation is read back, as writeToParcel wrote
        // it.
        super(null);
        screenOrientation = (Integer) in.readValue(Integer.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the orientation is saved, null included; product is rebuilt from preferences on
        // attach.
        dest.writeValue(screenOrientation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //endregion
}
