/*
 * Wraps a list of Product items in a BaseResponse, which can instead be built around an error, and
 * makes it Parcelable. The list is the only thing written to and read from the Parcel.
 */
package com.zensalio.kitchenapp.base.shared.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Jackson skips JSON properties that have no matching field instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductsResponse extends BaseResponse implements Parcelable {

    public ArrayList<Product> products;

    public ProductsResponse() {
    }

    public ProductsResponse(Throwable error) {
        super(error);
    }

    /** Impelemntazione interfaccia Parcelable **/

    // COSTRUTTORE
    protected ProductsResponse(Parcel in) {
        // readList appends into the list passed to it, so an empty list is made first. Products
        // are rebuilt with Product's class loader.
        products = new ArrayList<Product>();
        in.readList(products, Product.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(products);
    }


    public static final Parcelable.Creator<ProductsResponse> CREATOR = new Parcelable.Creator<ProductsResponse>() {
        @Override
        public ProductsResponse createFromParcel(Parcel in) {
            return new ProductsResponse(in);
        }

        @Override
        public ProductsResponse[] newArray(int size) {
            return new ProductsResponse[size];
        }
    };

}
