/*
 * Wraps a list of ProductCategory items in a BaseResponse, which can instead be built around an
 * error, and makes it Parcelable. The list is the only thing written to and read from the Parcel.
 */
package com.zensalio.kitchenapp.base.shared.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;

import java.util.ArrayList;

public class ProductCategoriesResponse extends BaseResponse implements Parcelable {

    public ArrayList<ProductCategory> categories;

    public ProductCategoriesResponse() {
    }

    /**
     * Builds a failed response, and categories stays null.
     */
    public ProductCategoriesResponse(Throwable error) {
        super(error);
    }


    /** Implementazione Parcelable **/

    // COSTRUTTORE
    protected ProductCategoriesResponse(Parcel in) {
        // The empty list is created first because readList adds elements into an existing list.
        // Each element is rebuilt with ProductCategory's class loader.
        categories = new ArrayList<ProductCategory>();
        in.readList(categories, ProductCategory.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(categories);
    }


    public static final Parcelable.Creator<ProductCategoriesResponse> CREATOR = new Parcelable.Creator<ProductCategoriesResponse>() {
        @Override
        public ProductCategoriesResponse createFromParcel(Parcel in) {
            return new ProductCategoriesResponse(in);
        }

        @Override
        public ProductCategoriesResponse[] newArray(int size) {
            return new ProductCategoriesResponse[size];
        }
    };
}
