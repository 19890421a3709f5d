/*
 * Holds one downloaded version file as four arrays. Jackson fills them through the no-argument
 * constructor and skips keys it does not know. The Parcel constructor and writeToParcel handle the
 * same four fields in one fixed order, and a null array comes back as null.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Content of one version file: the recipe categories and recipes to add or replace, and the ids
 * of those to delete. Any of the four may be missing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncFile implements Parcelable {

    /**
     * Null when the file has no such key, so each array needs a null check before it is looped
     * over.
     */
    private RecipeCategory[] categories;
    private String[] categoriesDeleted;
    private Recipe[] recipes;
    private String[] recipesDeleted;

    public SyncFile() {
    }

    public RecipeCategory[] getCategories() {
        return categories;
    }

    public String[] getCategoriesDeleted() {
        return categoriesDeleted;
    }

    public Recipe[] getRecipes() {
        return recipes;
    }

    public String[] getRecipesDeleted() {
        return recipesDeleted;
    }

    /** Implementazione Parcelable **/

    protected SyncFile(Parcel in) {
        // Reads in the order writeToParcel writes: categories, deleted category ids, recipes,
        // deleted recipe ids. Moving a line on one side only shifts every later field.
        categories = in.createTypedArray(RecipeCategory.CREATOR);
        categoriesDeleted = in.createStringArray();
        recipes = in.createTypedArray(Recipe.CREATOR);
        recipesDeleted = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to each element's own writeToParcel.
        dest.writeTypedArray(categories, flags);
        dest.writeStringArray(categoriesDeleted);
        dest.writeTypedArray(recipes, flags);
        dest.writeStringArray(recipesDeleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SyncFile> CREATOR = new Parcelable.Creator<SyncFile>() {
        @Override
        public SyncFile createFromParcel(Parcel in) {
            return new SyncFile(in);
        }

        @Override
        public SyncFile[] newArray(int size) {
            return new SyncFile[size];
        }
    };
}
