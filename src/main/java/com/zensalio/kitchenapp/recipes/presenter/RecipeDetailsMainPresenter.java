/*
 * Holds the recipe shown on a details page, read from the view's argument bundle under the key
 * "AR", and answers the view's questions about its title and favorite state. saveToFavorite
 * changes the flag on that recipe object and persists it through DBManager. Parcelable writes only
 * the recipe, so a rebuilt presenter carries the recipe but is built with a null view.
 */
package com.zensalio.kitchenapp.recipes.presenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.telterel.base.BasePresenter;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.recipes.view.details.RecipesDetailsMainPageView;

public class RecipeDetailsMainPresenter extends BasePresenter<RecipesDetailsMainPageView> implements Parcelable {
    private Recipe recipe;

    public RecipeDetailsMainPresenter(RecipesDetailsMainPageView view)
    {
        super(view);

        //LOAD RECIPE FROM THE VIEW ARGUMENTS
        recipe = (Recipe)getBaseView().getArguments().get("AR");

    }

    public Recipe getRecipe() {
        return recipe;
    }

    public boolean isFavoriteRecipe()
    {
        return recipe != null && recipe.isFavorite();
    }

    public String getTitle()
    {
        return recipe != null ? recipe.getRecipeTitle() : null;
    }

    public void saveToFavorite(boolean favorite)
    {
        // With no recipe loaded the call does nothing.
        if(recipe != null) {
            // The flag is set on the in-memory recipe first, so it stays changed even if
            // persisting throws. The error message is then shown as a short toast.
            recipe.setFavorite(favorite);

            try
            {
                DBManager.getInstance().persistRecipe(recipe);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_SHORT).show();

            }
        }
    }

    //region PARCELABLE

    protected RecipeDetailsMainPresenter(Parcel in) {
        super(null);
        // Reads the recipe with Recipe's class loader, matching the writeParcelable call in
        // writeToParcel.
        recipe = in.readParcelable(Recipe.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(recipe, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecipeDetailsMainPresenter> CREATOR = new Creator<RecipeDetailsMainPresenter>() {
        @Override
        public RecipeDetailsMainPresenter createFromParcel(Parcel in) {
            return new RecipeDetailsMainPresenter(in);
        }

        @Override
        public RecipeDetailsMainPresenter[] newArray(int size) {
            return new RecipeDetailsMainPresenter[size];
        }
    };

    //endregion
}
