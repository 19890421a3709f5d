/*
 * Shows favorite recipes using the list screen inherited from RecipeMainFragment, with a
 * FavoritesPresenter created as its manager. onCreateView picks the action bar style from the
 * orientation reported by the main activity's presenter. Removing a list item, or undoing that
 * removal, writes the recipe's favorite flag through the presenter, which then reloads the
 * favorites list. The title is always the uppercased favorites label.
 */
package com.zensalio.kitchenapp.favorites.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.utils.ActionBarManager;
import com.zensalio.kitchenapp.favorites.presenter.FavoritesPresenter;
import com.zensalio.kitchenapp.favorites.view.FavoritesView;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.activity.RecipeMainFragment;

import java.util.List;
import java.util.Objects;

/**
 * Implementation of Fragment for Favorites
 *
 */
public class FavoritesFragment extends RecipeMainFragment implements FavoritesView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);//enable ActionBar options menu

        // Landscape gets the home-style bar and an options menu. Any other value, including a null
        // orientation, takes the back-style bar and turns the menu off again after the earlier
        // call.
        if (Objects.equals(getMainActivity().getPresenter().getScreenOrientation(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
            setHasOptionsMenu(true);
            ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_HOME, null);
        } else {
            setHasOptionsMenu(false);
            ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_WITH_BACK, null);
        }
		
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCurrentMenuSelectionHighlighted(R.id.bottom_menu_favorites, true);
    }

    @Override
    public List<Recipe> getRecipesList() {
        return getPresenter().getRecipesList();
    }

    @Override
    public void onRemoveObject(Object recipe){
        //Remove in favorites is false
        getPresenter().saveToFavorite((Recipe)recipe, false);
    }
    /**
     * Undo ignores the index. It sets the recipe's favorite flag back to true, saves it, and the
     * presenter reloads the list.
     */
    @Override
    public void onRemoveObjectReverted(int index, Object recipe){
        //Restore in favorites is true
        getPresenter().saveToFavorite((Recipe)recipe, true);
    }

    @Override
    public String getNavigationTag() {
        return FavoritesFragment.class.getName();
    }

    /**
     * The cast is implicit: getManager yields whatever onCreateManager made, which here is always
     * a FavoritesPresenter.
     */
    @Override
    public FavoritesPresenter getPresenter() {
        // getManager yields a FavoritesPresenter because onCreateManager always creates one.
        return getManager();
    }

	
    @Override public FavoritesPresenter onCreateManager() {
        return new FavoritesPresenter(this);
    }

    /**
     * The text argument is ignored. The title becomes the favorites label, uppercased with the
     * default locale.
     */
    @Override public void setTitle(String text) {
        super.setTitle(getString(R.string.bottom_menu_favorites).toUpperCase());
    }

    @Override
    public boolean isDeleteEnabled() {
        return true;
    }

}
