/*
 * Marks the favorites screen view as having the recipes main-screen contract.
 */
package com.zensalio.kitchenapp.favorites.view;

import com.zensalio.kitchenapp.recipes.view.RecipesMainView;

public interface FavoritesView extends RecipesMainView {

}
