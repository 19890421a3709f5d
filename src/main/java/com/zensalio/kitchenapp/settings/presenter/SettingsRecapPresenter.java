/*
 * Loads the saved product category and product from the database for a recap screen and gives the
 * language name of the product. refreshProduct must run before the getters or
 * getLanguageFromLocale have anything to return. Both objects are written to and read back from a
 * Parcel as Parcelable values.
 */
package com.zensalio.kitchenapp.settings.presenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BasePresenter;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.settings.view.SettingsRecapView;

import java.util.Locale;

public class SettingsRecapPresenter extends BasePresenter<SettingsRecapView> {

    private ProductCategory productCategory;
    private Product product;


    @Override
    protected void onAttach(SettingsRecapView baseView) {
        super.onAttach(baseView);
    }

    /**
     * Looks up both objects with the ids from PrefManager and the app locale. Each lookup has its
     * own try, so one failure does not block the other, and a failed lookup keeps the earlier
     * value.
     */
    public void refreshProduct(PrefManager prefManager, LocaleManager locManager) {

        try {
            productCategory = DBManager.getInstance().getProductCategoryById(prefManager.getProductCategoryId(), locManager.getAppLocale());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            product = DBManager.getInstance().getProductById(prefManager.getProductCategoryId(), prefManager.getProductId(), locManager.getAppLocale());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SettingsRecapPresenter(SettingsRecapView view) {
        super(view);
    }

    public ProductCategory getProductCategory() {
        return productCategory;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Requires a loaded product with a language_country locale or a language alone. The no-argument
     * getDisplayName uses the device default locale, e.g. "fr_FR" gives "French (France)" on an
     * English device.
     */
    public String getLanguageFromLocale(){
        String locString = this.product.getLocale();
        Locale locale = LocaleManager.getInstance().stringToLocale(locString);
        String locName = locale.getDisplayName();
        return locName.substring(0, 1).toUpperCase() + locName.substring(1);
    }

    //Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the Parcel constructor.
        dest.writeParcelable(productCategory, flags);
        dest.writeParcelable(product, flags);
    }

    /**
     * Restores the two objects without a view, in the order writeToParcel wrote them.
     */
    public SettingsRecapPresenter(Parcel in) {
        super(null);
        this.productCategory = in.readParcelable(ProductCategory.class.getClassLoader());
        this.product = in.readParcelable(Product.class.getClassLoader());
    }

    public static final Parcelable.Creator<SettingsRecapPresenter> CREATOR = new Parcelable.Creator<SettingsRecapPresenter>() {
        @Override
        public SettingsRecapPresenter createFromParcel(Parcel in) {
            return new SettingsRecapPresenter(in);
        }

        @Override
        public SettingsRecapPresenter[] newArray(int size) {
            return new SettingsRecapPresenter[size];
        }
    };
}
