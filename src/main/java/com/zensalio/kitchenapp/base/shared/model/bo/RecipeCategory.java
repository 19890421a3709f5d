/*
 * Holds a recipe category as Jackson reads it and as ORMLite stores it in recipe_category. A
 * foreign id links it to its Product, and that link is what puts it in the product's lazy
 * recipeCategories collection. Recipes reach a category through RecipeCategoryManyToMany rows, not
 * through a field here. A parcel carries every stored field except the product link.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A category of recipes of a product. One row per categoryId and locale; type tells the home
 * section it belongs to and orderBy how its list is grouped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "recipe_category")
public class RecipeCategory implements Parcelable {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String categoryId;
    @DatabaseField
    private String locale;
    @DatabaseField
    private String title;
    /**
     * Stored as it arrives; this class checks no value of type, orderBy or color.
     */
    @DatabaseField
    private String type;
    @DatabaseField
    private String orderBy;
    @DatabaseField
    private String color;
    @DatabaseField
    private String imageUrl;
    @DatabaseField
    private long imageSize;
    @DatabaseField
    private long imageTimeStamp;

    // CATEGORY ----> PRODUCT
    @JsonIgnore
    @DatabaseField(foreign = true)
    private Product product;

    public RecipeCategory() {
    }

    public int getId() {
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

    public String getType() {
        return type;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getColor() {
        return color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getImageSize() {
        return imageSize;
    }

    public long getImageTimeStamp() {
        return imageTimeStamp;
    }

    /**
     * ORMLite writes the product's id into this row, and the product's recipeCategories collection
     * queries by that id.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    /** Implementazione Parcelable **/

    // The product stays out of the parcel.
    protected RecipeCategory(Parcel in) {
        // Reads one int, seven strings and two longs, in exactly the order writeToParcel writes
        // them; a new field must go to the same place on both sides.
        id = in.readInt();
        categoryId = in.readString();
        locale = in.readString();
        title = in.readString();
        type = in.readString();
        orderBy = in.readString();
        color = in.readString();
        imageUrl = in.readString();
        imageSize = in.readLong();
        imageTimeStamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(categoryId);
        dest.writeString(locale);
        dest.writeString(title);
        dest.writeString(type);
        dest.writeString(orderBy);
        dest.writeString(color);
        dest.writeString(imageUrl);
        dest.writeLong(imageSize);
        dest.writeLong(imageTimeStamp);
    }

    @Override
    public int describeContents() {
        // Returns 0 because every value written here is an int, a string or a long, and none of
        // them is a file descriptor.
        return 0;
    }

    /**
     * Lets a Parcel rebuild a RecipeCategory through the protected constructor; newArray supplies
     * a typed array of the given size.
     */
    public static final Parcelable.Creator<RecipeCategory> CREATOR = new Parcelable.Creator<RecipeCategory>() {
        @Override
        public RecipeCategory createFromParcel(Parcel in) {
            return new RecipeCategory(in);
        }

        @Override
        public RecipeCategory[] newArray(int size) {
            return new RecipeCategory[size];
        }
    };
}
