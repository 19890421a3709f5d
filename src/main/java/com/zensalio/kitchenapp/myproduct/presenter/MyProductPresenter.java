/*
 * Loads one product category and one product for the view and holds them for the view to read
 * through the two getters. On attach, the ids come from preferences and the language from the
 * locale manager, and both objects are fetched from the database manager. A failed lookup is only
 * logged. After attach the product is never null because it falls back to an empty Product, but
 * the category can stay null. Both objects can also be written to and rebuilt from a Parcel,
 * category first and then product.
 */
package com.zensalio.kitchenapp.myproduct.presenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.telterel.base.BasePresenter;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.myproduct.view.MyProductView;

public class MyProductPresenter extends BasePresenter<MyProductView> implements Parcelable {

    private static final String TAG = MyProductPresenter.class.getSimpleName();

    private ProductCategory mProductCategory;
    private Product mProduct;

    public MyProductPresenter(MyProductView view) {
        super(view);
    }

    @Override
    protected void onAttach(MyProductView view) {
        super.onAttach(view);

        // load() is called on each manager before its values are read by the lookups below.
        PrefManager prefManager = PrefManager.getInstance();
        prefManager.load();

        LocaleManager localeManager = LocaleManager.getInstance();
        localeManager.load();

        try {
            mProductCategory = DBManager.getInstance().getProductCategoryById(prefManager.getProductCategoryId(), localeManager.getAppLocale());
        }
        catch (Exception e) {
            Log.e(TAG, "onAttach: ", e);
        }

        try {
            // The product lookup is keyed by the category id as well as the product id, so a
            // product is only found within the stored category.
            mProduct = DBManager.getInstance().getProductById(prefManager.getProductCategoryId(), prefManager.getProductId(), localeManager.getAppLocale());
        }
        catch (Exception e) {
            Log.e(TAG, "onAttach: ", e);
        }

        // This covers both a lookup that threw and one that returned null, so callers of
        // getProduct() need no null check after attach.
        if (mProduct == null) {
            mProduct = new Product();
        }
    }

    protected MyProductPresenter(Parcel in) {
        // A presenter rebuilt from a Parcel has no view attached. The reads below must stay in the
        // same order as the writes in writeToParcel.
        super(null);
        mProductCategory = in.readParcelable(ProductCategory.class.getClassLoader());
        mProduct = in.readParcelable(Product.class.getClassLoader());
    }

    public ProductCategory getProductCategory() {
        return mProductCategory;
    }

    public Product getProduct() {
        return mProduct;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mProductCategory, flags);
        dest.writeParcelable(mProduct, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyProductPresenter> CREATOR = new Creator<MyProductPresenter>() {
        @Override
        public MyProductPresenter createFromParcel(Parcel in) {
            return new MyProductPresenter(in);
        }

        @Override
        public MyProductPresenter[] newArray(int size) {
            return new MyProductPresenter[size];
        }
    };
}
