/*
 * Holds one ingredient's label and quantity, stored in recipe_ingredient with a foreign id column
 * that points at its Recipe. That column is what fills the recipe's eager ingredients collection.
 * Jackson reads the label and quantity from the server, but neither the id nor the recipe link.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One ingredient of a recipe: what and how much.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "recipe_ingredient")
public class RecipeIngredient implements Parcelable {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String label;
    /**
     * Kept as a String, so no unit or arithmetic is applied to it here.
     */
    @DatabaseField
    private String quantity;

    // INGREDIENT ----> RECIPE
    @JsonIgnore
    @DatabaseField(foreign = true)
    private Recipe recipe;

    public RecipeIngredient() {
    }

    public String getLabel() {
        return label;
    }

    public String getQuantity() {
        return quantity;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    /**
     * ORMLite writes the recipe's id into this row; with a null recipe, the ingredient belongs to
     * no recipe's collection.
     */
    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    /** Implementazione Parcelable **/

    // The recipe stays out of the parcel: the ingredient travels inside it.
    protected RecipeIngredient(Parcel in) {
        id = in.readInt();
        label = in.readString();
        quantity = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three values in the order the constructor reads them; nothing is written for the
        // recipe.
        dest.writeInt(id);
        dest.writeString(label);
        dest.writeString(quantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<RecipeIngredient> CREATOR = new Parcelable.Creator<RecipeIngredient>() {
        @Override
        public RecipeIngredient createFromParcel(Parcel in) {
            return new RecipeIngredient(in);
        }

        @Override
        public RecipeIngredient[] newArray(int size) {
            return new RecipeIngredient[size];
        }
    };
}
