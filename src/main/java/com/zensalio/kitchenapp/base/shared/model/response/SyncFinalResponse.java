/*
 * Collects the result of a recipe sync. Sync code sets eight image URL lists and eight matching
 * size totals, and records each failure through addError. Only the error methods and writeToParcel
 * take the object lock, so addError from download callbacks and parcelling never interleave on the
 * error list. isValidResponse and getMessageLocalized combine that list with the base response's
 * own state. The Parcel constructor and writeToParcel move the errors, then the eight lists, then
 * the eight sizes, in one fixed order.
 */
package com.zensalio.kitchenapp.base.shared.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a recipe sync: the images still to download with their total sizes, and the errors
 * met on the way. Errors may be added from download callbacks while the sync thread runs; after
 * the first one the response is not valid. Unlike the other responses it parcels its errors too.
 */
public class SyncFinalResponse extends BaseResponse implements Parcelable {

    /**
     * The kind of failure; its name becomes the message only when addError gets a null exception.
     */
    public enum ErrorType {
        ERROR_DOWNLOAD_FILE,
        ERROR_GET_VERSIONS,
        ERROR_INIT_DB_TEMP,
        ERROR_NO_PRODUCT,
        ERROR_PARSING_FILE,
        ERROR_SQL_DELETE,
        ERROR_SQL_UPDATE
    }

    /**
     * Final and created here, so the Parcel constructor fills it in place rather than replacing
     * it. Messages keep the order in which they were added.
     */
    private final List<String> errorMessages = new ArrayList<>();

    /**
     * Each list stays null until its setter is called. The setters store the given list itself, so
     * later changes by the caller show here.
     */
    private List<String> recipeImageUrls;
    private List<String> recipeImageThumbUrls;
    private List<String> recipeCategoryImageUrls;
    private List<String> recipeCategoryImageThumbUrls;
    private List<String> productCategoryImageUrls;
    private List<String> productImageUrls;
    private List<String> productImageThumbUrls;
    private List<String> productImageCookNowUrls;

    /**
     * Totals start at 0 and are only what the setters store; nothing here adds them up from the
     * lists.
     */
    private long recipeCategoryImagesSize;
    private long recipeCategoryImageThumbsSize;
    private long recipeImagesSize;
    private long recipeImageThumbsSize;
    private long productImageSize;
    private long productImageThumbsSize;
    private long productCategoryImageSize;
    private long productImageCookNowSize;

    public SyncFinalResponse() {
    }

    /**
     * A null or message-less exception is recorded by its name or the type's, so the message is
     * never null.
     */
    public synchronized void addError(ErrorType type, Exception e) {
        // For example, an IOException with message "timeout" records "timeout". One with no
        // message records its toString, the class name such as "java.io.IOException". A null
        // exception with ERROR_GET_VERSIONS records "ERROR_GET_VERSIONS".
        String message = e != null ? e.getLocalizedMessage() : null;
        if (message == null) {
            message = e != null ? e.toString() : type.name();
        }
        // Appending keeps the first failure at index 0, which getMessageLocalized reports.
        errorMessages.add(message);
    }

    @Override
    public synchronized boolean isValidResponse() {
        // One recorded error makes the response invalid whatever the base response says; with no
        // errors the base decides.
        return errorMessages.isEmpty() && super.isValidResponse();
    }

    /**
     * The message of the first error.
     */
    @Override
    public synchronized String getMessageLocalized() {
        // With no errors the base response's message is returned unchanged.
        return errorMessages.isEmpty() ? super.getMessageLocalized() : errorMessages.get(0);
    }

    /**
     * Getters return the stored list itself, or null if it was never set.
     */
    public List<String> getRecipeImageUrls() {
        return recipeImageUrls;
    }

    public void setRecipeImageUrls(List<String> recipeImageUrls) {
        this.recipeImageUrls = recipeImageUrls;
    }

    public List<String> getRecipeImageThumbUrls() {
        return recipeImageThumbUrls;
    }

    public void setRecipeImageThumbUrls(List<String> recipeImageThumbUrls) {
        this.recipeImageThumbUrls = recipeImageThumbUrls;
    }

    public List<String> getRecipeCategoryImageUrls() {
        return recipeCategoryImageUrls;
    }

    public void setRecipeCategoryImageUrls(List<String> recipeCategoryImageUrls) {
        this.recipeCategoryImageUrls = recipeCategoryImageUrls;
    }

    public List<String> getRecipeCategoryImageThumbUrls() {
        return recipeCategoryImageThumbUrls;
    }

    public void setRecipeCategoryImageThumbUrls(List<String> recipeCategoryImageThumbUrls) {
        this.recipeCategoryImageThumbUrls = recipeCategoryImageThumbUrls;
    }

    public List<String> getProductCategoryImageUrls() {
        return productCategoryImageUrls;
    }

    public void setProductCategoryImageUrls(List<String> productCategoryImageUrls) {
        this.productCategoryImageUrls = productCategoryImageUrls;
    }

    public List<String> getProductImageUrls() {
        return productImageUrls;
    }

    public void setProductImageUrls(List<String> productImageUrls) {
        this.productImageUrls = productImageUrls;
    }

    public List<String> getProductImageThumbUrls() {
        return productImageThumbUrls;
    }

    public void setProductImageThumbUrls(List<String> productImageThumbUrls) {
        this.productImageThumbUrls = productImageThumbUrls;
    }

    public List<String> getProductImageCookNowUrls() {
        return productImageCookNowUrls;
    }

    public void setProductImageCookNowUrls(List<String> productImageCookNowUrls) {
        this.productImageCookNowUrls = productImageCookNowUrls;
    }

    /**
     * Returns 0 when the setter was never called.
     */
    public long getRecipeCategoryImagesSize() {
        return recipeCategoryImagesSize;
    }

    public void setRecipeCategoryImagesSize(long recipeCategoryImagesSize) {
        this.recipeCategoryImagesSize = recipeCategoryImagesSize;
    }

    public long getRecipeCategoryImageThumbsSize() {
        return recipeCategoryImageThumbsSize;
    }

    public void setRecipeCategoryImageThumbsSize(long recipeCategoryImageThumbsSize) {
        this.recipeCategoryImageThumbsSize = recipeCategoryImageThumbsSize;
    }

    public long getRecipeImagesSize() {
        return recipeImagesSize;
    }

    public void setRecipeImagesSize(long recipeImagesSize) {
        this.recipeImagesSize = recipeImagesSize;
    }

    public long getRecipeImageThumbsSize() {
        return recipeImageThumbsSize;
    }

    public void setRecipeImageThumbsSize(long recipeImageThumbsSize) {
        this.recipeImageThumbsSize = recipeImageThumbsSize;
    }

    public long getProductImageSize() {
        return productImageSize;
    }

    public void setProductImageSize(long productImageSize) {
        this.productImageSize = productImageSize;
    }

    public long getProductImageThumbsSize() {
        return productImageThumbsSize;
    }

    public void setProductImageThumbsSize(long productImageThumbsSize) {
        this.productImageThumbsSize = productImageThumbsSize;
    }

    public long getProductCategoryImageSize() {
        return productCategoryImageSize;
    }

    public void setProductCategoryImageSize(long productCategoryImageSize) {
        this.productCategoryImageSize = productCategoryImageSize;
    }

    public long getProductImageCookNowSize() {
        return productImageCookNowSize;
    }

    public void setProductImageCookNowSize(long productImageCookNowSize) {
        this.productImageCookNowSize = productImageCookNowSize;
    }

    /** Implementazione Parcelable **/

    protected SyncFinalResponse(Parcel in) {
        // The list is final, so readStringList fills it in place. The read order must match
        // writeToParcel exactly: errors, the eight URL lists, then the eight sizes.
        in.readStringList(errorMessages);
        // createStringArrayList returns null for a list written as null, so an unset list stays
        // null after restore.
        recipeImageUrls = in.createStringArrayList();
        recipeImageThumbUrls = in.createStringArrayList();
        recipeCategoryImageUrls = in.createStringArrayList();
        recipeCategoryImageThumbUrls = in.createStringArrayList();
        productCategoryImageUrls = in.createStringArrayList();
        productImageUrls = in.createStringArrayList();
        productImageThumbUrls = in.createStringArrayList();
        productImageCookNowUrls = in.createStringArrayList();
        // Sizes follow the same order as the writes below; swapping two lines on one side silently
        // swaps their values.
        recipeCategoryImagesSize = in.readLong();
        recipeCategoryImageThumbsSize = in.readLong();
        recipeImagesSize = in.readLong();
        recipeImageThumbsSize = in.readLong();
        productImageSize = in.readLong();
        productImageThumbsSize = in.readLong();
        productCategoryImageSize = in.readLong();
        productImageCookNowSize = in.readLong();
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // Holding the lock keeps addError from changing the error list while it is being written.
        dest.writeStringList(errorMessages);
        dest.writeStringList(recipeImageUrls);
        dest.writeStringList(recipeImageThumbUrls);
        dest.writeStringList(recipeCategoryImageUrls);
        dest.writeStringList(recipeCategoryImageThumbUrls);
        dest.writeStringList(productCategoryImageUrls);
        dest.writeStringList(productImageUrls);
        dest.writeStringList(productImageThumbUrls);
        dest.writeStringList(productImageCookNowUrls);
        dest.writeLong(recipeCategoryImagesSize);
        dest.writeLong(recipeCategoryImageThumbsSize);
        dest.writeLong(recipeImagesSize);
        dest.writeLong(recipeImageThumbsSize);
        dest.writeLong(productImageSize);
        dest.writeLong(productImageThumbsSize);
        dest.writeLong(productCategoryImageSize);
        dest.writeLong(productImageCookNowSize);
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are set.
        return 0;
    }

    public static final Parcelable.Creator<SyncFinalResponse> CREATOR = new Parcelable.Creator<SyncFinalResponse>() {
        @Override
        public SyncFinalResponse createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the fields back in the order they
            // were written.
            return new SyncFinalResponse(in);
        }

        @Override
        public SyncFinalResponse[] newArray(int size) {
            return new SyncFinalResponse[size];
        }
    };
}
