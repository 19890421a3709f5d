/*
 * Feeds the favorites screen from the database. loadRecipeList reloads the preference and locale
 * singletons, then stores the favorite recipes for the current product and locale. After that it
 * sets the title, clears the category label and refreshes the view's list. saveToFavorite changes
 * one recipe's flag, persists it, and repeats the same favorites query, so the stored list follows
 * each change. The parcel constructor only delegates to the superclass.
 */
package com.zensalio.kitchenapp.favorites.presenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.favorites.view.FavoritesView;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.presenter.RecipeMainPresenter;

import java.util.List;

/**
 * Implementation of RecipeMainPresenter for Favorites recipe
 *
 */
public class FavoritesPresenter extends RecipeMainPresenter implements Parcelable{


    /**
     * TAG of log for this class
     */
    private static final String TAG = FavoritesPresenter.class.getSimpleName();


    /**
     * Constructor with parameter to call superclass
     *
     * @param host fragment or activity in which is instantiated
     */
    public FavoritesPresenter(FavoritesView host) {
        super(host);
    }


    @Override
    public void loadRecipeList(){
        String currentCategory = null;
        try {
            // This label becomes the screen title. It is fetched inside the try, so a failure
            // reaching the host's context is logged like any other.
            currentCategory = getHost().getContext().getString(R.string.recipe_list_mainCategory_all);

            PrefManager prefManager = PrefManager.getInstance();
            prefManager.load();
            LocaleManager localeManager = LocaleManager.getInstance();
            localeManager.load();
            String productId = prefManager.getProductId();
            String locale = localeManager.getAppLocale();

            setRecipesList(DBManager.getInstance().getAllFavoritesRecipes(productId, locale, true));

            if (currentCategory != null) {
                getBaseView().setTitle(currentCategory);
            }

            getBaseView().setCategoryLabel(null);
            // The refresh runs after setRecipesList, so the view redraws from the new list.
            getBaseView().refreshListViewRecipes();
        } catch (Exception e) {
            // A failure is only logged. Later steps are skipped, so the title or the list may stay
            // stale.
            Log.e(TAG, "loadRecipeList: ", e);
        }
    }


    /**
     * Get current list recipes of the category.
     *
     * @return list of recipes of category
     */
    @Override
    public List<Recipe> getRecipesList() {
        return super.getRecipesList();
    }


    public void saveToFavorite(Recipe r, boolean isFavorite){
        // A null recipe returns without touching the database or the list.
        if(r == null) return;
        r.setFavorite(isFavorite);
        try {
            // The flag is set before persisting so the saved row carries it. If persisting throws,
            // the in-memory recipe keeps the new flag and the list is not reloaded.
            DBManager.getInstance().persistRecipe(r);

            // These singletons are read without load(), so they hold whatever was loaded last, for
            // example by loadRecipeList.
            String productId = PrefManager.getInstance().getProductId();
            String locale = LocaleManager.getInstance().getAppLocale();

            setRecipesList(DBManager.getInstance().getAllFavoritesRecipes(productId, locale, true));

        }catch (Exception e){
            Log.e(TAG, "saveToFavorite: ", e);
            // The exception message is shown in a short toast, besides being logged.
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //Parcelable implementation

    public static final Parcelable.Creator<FavoritesPresenter> CREATOR = new Parcelable.Creator<FavoritesPresenter>() {
        @Override
        public FavoritesPresenter createFromParcel(Parcel source) {
            return new FavoritesPresenter(source);
        }

        @Override
        public FavoritesPresenter[] newArray(int size) {
            return new FavoritesPresenter[size];
        }
    };

    /**
     * All restored state comes from the superclass, because this class adds no fields of its own.
     */
    protected FavoritesPresenter(Parcel in) {
        super(in);
    }
}
