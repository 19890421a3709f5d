/*
 * Holds a catalogue product as Jackson reads it from the server and as ORMLite stores it in the
 * product table. The attachments and documents load eagerly, CookNowDetails is auto-refreshed, and
 * the recipes and recipe categories load lazily. The category object and the available recipe
 * locales have no column and exist only on the object. Extending BaseResponse lets the same type
 * stand for a failed call through the error constructor. Products sort by title through
 * compareTitles, which ProductCategory reuses. A parcel carries every stored field plus category,
 * cookNowDetails, attachments and documents, in one fixed order.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.telterel.base.BaseResponse;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A product of the catalogue. One row per productId, categoryId and locale. It is also the body
 * of the getProduct call, so a failed call comes back as a Product that carries the error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "product")
public class Product extends BaseResponse implements Parcelable, Comparable<Product> {

    /**
     * The local generated key, kept out of JSON; productId holds the identifier that comes from
     * the JSON.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String productId;
    @DatabaseField
    private String categoryId;
    @DatabaseField
    private String locale;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    @DatabaseField
    private String shortDescription;
    @DatabaseField
    private String imageUrl;
    @DatabaseField
    private long imageSize;
    @DatabaseField
    private long imageTimeStamp;
    @DatabaseField
    private String imageThumbUrl;
    @DatabaseField
    private long imageThumbSize;
    @DatabaseField
    private long imageThumbTimeStamp;
    @DatabaseField
    private String manualUrl;
    @DatabaseField
    private long manualSize;
    @DatabaseField
    private long manualTimeStamp;
    @DatabaseField
    private String warrantyUrl;
    @DatabaseField
    private long warrantySize;
    @DatabaseField
    private long warrantyTimeStamp;
    @DatabaseField
    private String techicalDataUrl;
    @DatabaseField
    private String videoUrl;

    // Collegamenti con le altre tabelle
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private CookNowDetails cookNowDetails;
    /**
     * Eager: ORMLite fills this collection in the same query that loads the product, from the
     * attachment rows that point at this product's id.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Attachment> attachments;
    /**
     * Also eager, and filled from the document rows whose product column holds this product's id.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Document> documents;
    /**
     * Lazy and ignored by JSON: ORMLite only queries the recipe rows when the collection is
     * iterated, and setRecipes lets a caller put a plain collection here instead.
     */
    @JsonIgnore
    @ForeignCollectionField
    private Collection<Recipe> recipes;
    /**
     * Recipe categories load lazily in the same way, from rows whose product column holds this id.
     */
    @JsonIgnore
    @ForeignCollectionField
    private Collection<RecipeCategory> recipeCategories;

    // Only from the server: the category is stored in its own table, looked up by categoryId.
    private String[] recipesAvailableLocales;
    private ProductCategory category;

    public Product() {
    }

    /**
     * Builds the error form of the response; every product field keeps its default of null or 0.
     */
    public Product(Throwable error) {
        super(error);
    }

    /**
     * Boxes the int key, so the result is never null; it is 0 until ORMLite has created the row.
     */
    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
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

    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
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

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public long getImageThumbSize() {
        return imageThumbSize;
    }

    public long getImageThumbTimeStamp() {
        return imageThumbTimeStamp;
    }

    public String getManualUrl() {
        return manualUrl;
    }

    public long getManualSize() {
        return manualSize;
    }

    public long getManualTimeStamp() {
        return manualTimeStamp;
    }

    public String getWarrantyUrl() {
        return warrantyUrl;
    }

    public long getWarrantySize() {
        return warrantySize;
    }

    public long getWarrantyTimeStamp() {
        return warrantyTimeStamp;
    }

    public String getTechicalDataUrl() {
        return techicalDataUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public CookNowDetails getCookNowDetails() {
        return cookNowDetails;
    }

    public Collection<Attachment> getAttachments() {
        return attachments;
    }

    public Collection<Document> getDocuments() {
        return documents;
    }

    public Collection<Recipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(Collection<Recipe> recipes) {
        this.recipes = recipes;
    }

    public Collection<RecipeCategory> getRecipeCategories() {
        return recipeCategories;
    }

    public void setRecipeCategories(Collection<RecipeCategory> recipeCategories) {
        this.recipeCategories = recipeCategories;
    }

    public String[] getRecipesAvailableLocales() {
        return recipesAvailableLocales;
    }

    public ProductCategory getCategory() {
        return category;
    }

    public void setCategory(ProductCategory category) {
        this.category = category;
    }

    /**
     * By title, ignoring case; a null title goes last.
     */
    @Override
    public int compareTo(Product other) {
        return compareTitles(title, other.title);
    }

    /**
     * Product and ProductCategory both use this method. A null title sorts after any other:
     * compareTitles(null, "Oven") gives 1 and compareTitles("Oven", null) gives -1, and two nulls
     * are equal. Otherwise case is ignored, so "oven" against "Oven" gives 0 and "apple" comes
     * before "Banana".
     */
    static int compareTitles(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        return a.compareToIgnoreCase(b);
    }

    /** Implementazione Parcelable **/

    // COSTRUTTORE
    // Recipes and recipe categories stay in the database and do not travel.
    protected Product(Parcel in) {
        // The reads must follow writeToParcel field by field; adding or reordering a field on only
        // one side shifts every value after it.
        id = in.readInt();
        productId = in.readString();
        categoryId = in.readString();
        locale = in.readString();
        title = in.readString();
        description = in.readString();
        shortDescription = in.readString();
        imageUrl = in.readString();
        imageSize = in.readLong();
        imageTimeStamp = in.readLong();
        imageThumbUrl = in.readString();
        imageThumbSize = in.readLong();
        imageThumbTimeStamp = in.readLong();
        manualUrl = in.readString();
        manualSize = in.readLong();
        manualTimeStamp = in.readLong();
        warrantyUrl = in.readString();
        warrantySize = in.readLong();
        warrantyTimeStamp = in.readLong();
        techicalDataUrl = in.readString();
        videoUrl = in.readString();
        // createStringArray gives back null when writeStringArray was given null.
        recipesAvailableLocales = in.createStringArray();
        // The class loaders let readParcelable find ProductCategory and CookNowDetails by the
        // class name that writeParcelable stored; a null written there reads back as null.
        category = in.readParcelable(ProductCategory.class.getClassLoader());
        cookNowDetails = in.readParcelable(CookNowDetails.class.getClassLoader());
        // These come back as plain ArrayLists, not ORMLite collections, so a product read from a
        // parcel holds attachments and documents that are detached from the database.
        attachments = in.readArrayList(Attachment.class.getClassLoader());
        documents = in.readArrayList(Document.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(productId);
        dest.writeString(categoryId);
        dest.writeString(locale);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(shortDescription);
        dest.writeString(imageUrl);
        dest.writeLong(imageSize);
        dest.writeLong(imageTimeStamp);
        dest.writeString(imageThumbUrl);
        dest.writeLong(imageThumbSize);
        dest.writeLong(imageThumbTimeStamp);
        dest.writeString(manualUrl);
        dest.writeLong(manualSize);
        dest.writeLong(manualTimeStamp);
        dest.writeString(warrantyUrl);
        dest.writeLong(warrantySize);
        dest.writeLong(warrantyTimeStamp);
        dest.writeString(techicalDataUrl);
        dest.writeString(videoUrl);
        // The same order as the constructor's reads: the strings and longs, then the locale array,
        // the two parcelables and finally the two lists.
        dest.writeStringArray(recipesAvailableLocales);
        dest.writeParcelable(category, flags);
        dest.writeParcelable(cookNowDetails, flags);
        // The collections are copied to ArrayLists because writeList needs a List; null stays null
        // on the other side.
        dest.writeList(attachments != null ? new ArrayList<>(attachments) : null);
        dest.writeList(documents != null ? new ArrayList<>(documents) : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
