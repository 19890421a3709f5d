/*
 * Wraps a list of Recipe items in a BaseResponse, which can instead be built around an error, and
 * makes it Parcelable. The list is the only thing written to and read from the Parcel.
 */
package com.zensalio.kitchenapp.base.shared.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;

import java.util.ArrayList;

public class RecipesResponse extends BaseResponse implements Parcelable {

    public ArrayList<Recipe> recipes;

    public RecipesResponse() {
    }

    public RecipesResponse(Throwable error) {
        super(error);
    }

    /** Implementazione Parcelable **/

    //COSTRUTTORE
    protected RecipesResponse(Parcel in) {
        // The empty list is created first because readList adds into an existing list. Each Recipe
        // is rebuilt with its own class loader.
        recipes = new ArrayList<Recipe>();
        in.readList(recipes, Recipe.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes the element count followed by each recipe, which is the layout the
        // Parcel constructor reads back.
        dest.writeList(recipes);
    }

    public static final Parcelable.Creator<RecipesResponse> CREATOR = new Parcelable.Creator<RecipesResponse>() {
        @Override
        public RecipesResponse createFromParcel(Parcel in) {
            return new RecipesResponse(in);
        }

        @Override
        public RecipesResponse[] newArray(int size) {
            return new RecipesResponse[size];
        }
    };
}
