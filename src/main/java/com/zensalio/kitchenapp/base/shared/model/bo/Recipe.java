/*
 * Holds a recipe as Jackson reads it and as ORMLite stores it in the recipe table. It links to its
 * Product by a foreign id and owns eager collections of ingredient rows and preparation step rows.
 * The categories array has no column. For a parcel the product is left out, and the steps are
 * written in typed-list form with their recipe link cleared for the write. The Parcel constructor
 * then links each step back to the new recipe.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A recipe of a product. One row per recipeId and locale. Its ingredients and steps are rows of
 * their own tables; its categories arrive as ids and are stored as RecipeCategoryManyToMany rows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "recipe")
public class Recipe implements Parcelable {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String recipeId;
    @DatabaseField
    private String locale;
    @DatabaseField
    private String recipeTitle;
    @DatabaseField
    private String description;
    @DatabaseField
    private String notes;
    @DatabaseField
    private String nationality;
    @DatabaseField
    private String recipePeople;
    @DatabaseField
    private String preparationTimeLabel;
    @DatabaseField
    private String cookingTimeLabel;
    @DatabaseField
    private String totalTimeLabel;
    @DatabaseField
    private String caloriesLabel;
    @DatabaseField
    private String shareUrl;
    @DatabaseField
    private String videoUrl;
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
    /**
     * A stored flag with a setter, so callers can change it; it is parcelled as one byte.
     */
    @DatabaseField
    private boolean favorite;

    // RECIPE ----> PRODUCT
    @JsonIgnore
    @DatabaseField(foreign = true)
    private Product product;

    // RECIPE ----> INGREDIENTS / STEPS
    @ForeignCollectionField(eager = true)
    private Collection<RecipeIngredient> ingredients;
    /**
     * Eager like the ingredients. Each step also holds a reference back to this recipe, which is
     * why the parcel code clears that link while writing.
     */
    @ForeignCollectionField(eager = true)
    private Collection<RecipePreparationStep> preparationSteps;

    // Only from the server: ids of the recipe's categories.
    private String[] categories;

    public Recipe() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public String getLocale() {
        return locale;
    }

    public String getRecipeTitle() {
        return recipeTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getNotes() {
        return notes;
    }

    public String getNationality() {
        return nationality;
    }

    public String getRecipePeople() {
        return recipePeople;
    }

    public String getPreparationTimeLabel() {
        return preparationTimeLabel;
    }

    public String getCookingTimeLabel() {
        return cookingTimeLabel;
    }

    public String getTotalTimeLabel() {
        return totalTimeLabel;
    }

    public String getCaloriesLabel() {
        return caloriesLabel;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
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

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Collection<RecipeIngredient> getIngredients() {
        return ingredients;
    }

    public Collection<RecipePreparationStep> getPreparationSteps() {
        return preparationSteps;
    }

    /**
     * The category ids from the server; a recipe loaded from the table has null here, since no
     * column holds them.
     */
    public String[] getCategories() {
        return categories;
    }

    /** Implementazione Parcelable **/

    // COSTRUTTORE
    // The product stays out of the parcel. Each step parcels its recipe, so the steps are written
    // without it and linked back to this recipe here.
    protected Recipe(Parcel in) {
        id = in.readInt();
        recipeId = in.readString();
        locale = in.readString();
        recipeTitle = in.readString();
        description = in.readString();
        notes = in.readString();
        nationality = in.readString();
        recipePeople = in.readString();
        preparationTimeLabel = in.readString();
        cookingTimeLabel = in.readString();
        totalTimeLabel = in.readString();
        caloriesLabel = in.readString();
        shareUrl = in.readString();
        videoUrl = in.readString();
        imageUrl = in.readString();
        imageSize = in.readLong();
        imageTimeStamp = in.readLong();
        imageThumbUrl = in.readString();
        imageThumbSize = in.readLong();
        imageThumbTimeStamp = in.readLong();
        // A non-zero byte means true, matching the 1 or 0 that writeToParcel writes.
        favorite = in.readByte() != 0;
        categories = in.createStringArray();
        // The ingredients come back as an ArrayList with recipe null; unlike the steps, they are
        // not linked back.
        ingredients = in.readArrayList(RecipeIngredient.class.getClassLoader());
        // Reads the size written below, where -1 gives null. For each step it then reads a 1
        // marker followed by the step's own fields, using its CREATOR.
        ArrayList<RecipePreparationStep> steps = in.createTypedArrayList(RecipePreparationStep.CREATOR);
        if (steps != null) {
            // Each step gets this new Recipe as its owner, which restores the link that was
            // cleared when writing; with three steps, all three point at this object.
            for (RecipePreparationStep step : steps) {
                step.setRecipe(this);
            }
        }
        preparationSteps = steps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the constructor's reads one for one.
        dest.writeInt(id);
        dest.writeString(recipeId);
        dest.writeString(locale);
        dest.writeString(recipeTitle);
        dest.writeString(description);
        dest.writeString(notes);
        dest.writeString(nationality);
        dest.writeString(recipePeople);
        dest.writeString(preparationTimeLabel);
        dest.writeString(cookingTimeLabel);
        dest.writeString(totalTimeLabel);
        dest.writeString(caloriesLabel);
        dest.writeString(shareUrl);
        dest.writeString(videoUrl);
        dest.writeString(imageUrl);
        dest.writeLong(imageSize);
        dest.writeLong(imageTimeStamp);
        dest.writeString(imageThumbUrl);
        dest.writeLong(imageThumbSize);
        dest.writeLong(imageThumbTimeStamp);
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeStringArray(categories);
        // Copied into an ArrayList for writeList, which writes each ingredient with its class name
        // and then its fields.
        dest.writeList(ingredients != null ? new ArrayList<>(ingredients) : null);
        // Writes the same layout that Parcel.writeTypedList produces, so that createTypedArrayList
        // can read it: -1 for a null collection, otherwise the count and then, for each step, 1
        // followed by its fields.
        if (preparationSteps == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(preparationSteps.size());
            for (RecipePreparationStep step : preparationSteps) {
                // The step's recipe is cleared for the write and put back right after. This way no
                // step writes this recipe again inside itself, and the live object keeps its link.
                Recipe owner = step.getRecipe();
                step.setRecipe(null);
                // The 1 marks an entry that is not null; createTypedArrayList would read a 0 as
                // null and skip the step's fields.
                dest.writeInt(1);
                step.writeToParcel(dest, flags);
                step.setRecipe(owner);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Recipe> CREATOR = new Parcelable.Creator<Recipe>() {
        @Override
        public Recipe createFromParcel(Parcel in) {
            return new Recipe(in);
        }

        @Override
        public Recipe[] newArray(int size) {
            return new Recipe[size];
        }
    };
}
