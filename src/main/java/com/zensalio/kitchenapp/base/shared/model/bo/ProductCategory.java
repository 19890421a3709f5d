/*
 * Holds a product category as Jackson reads it and as ORMLite stores it in product_category, with
 * a generated local key. The products list has no column, so a category loaded from the table has
 * products null until a caller sets the list. Categories sort by title through
 * Product.compareTitles. A parcel carries every stored field plus the products list.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * A category of products. One row per categoryId and locale. The product list is filled by the
 * settings request only and is not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "product_category")
public class ProductCategory implements Parcelable, Comparable<ProductCategory> {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String categoryId;
    @DatabaseField
    private String locale;
    @DatabaseField
    private String title;
    @DatabaseField
    private String image;
    @DatabaseField
    private long imageSize;
    @DatabaseField
    private long imageTimeStamp;

    /**
     * A plain list, not an ORMLite collection: no product row points at this table's id, because
     * products find their category by categoryId.
     */
    private List<Product> products;

    public ProductCategory() {
    }

    /**
     * Boxed from the int key, so it is never null.
     */
    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getLocale() {
        return locale;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public long getImageSize() {
        return imageSize;
    }

    public long getImageTimeStamp() {
        return imageTimeStamp;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * By title, ignoring case; a null title goes last.
     */
    @Override
    public int compareTo(ProductCategory other) {
        // The same rule as for products: titles are compared ignoring case, and a null title sorts
        // after "Ovens".
        return Product.compareTitles(title, other.title);
    }

    /** Implementazione Parcelable **/

    protected ProductCategory(Parcel in) {
        id = in.readInt();
        categoryId = in.readString();
        locale = in.readString();
        title = in.readString();
        image = in.readString();
        imageSize = in.readLong();
        imageTimeStamp = in.readLong();
        // Rebuilds the products as an ArrayList using Product's class loader; a null list reads
        // back as null.
        products = in.readArrayList(Product.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the constructor's reads.
        dest.writeInt(id);
        dest.writeString(categoryId);
        dest.writeString(locale);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeLong(imageSize);
        dest.writeLong(imageTimeStamp);
        // Written directly because the field is already a List, and each Product goes through its
        // own writeToParcel.
        dest.writeList(products);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProductCategory> CREATOR = new Parcelable.Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel in) {
            return new ProductCategory(in);
        }

        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };
}
