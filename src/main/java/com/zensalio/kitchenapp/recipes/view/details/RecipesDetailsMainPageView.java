/*
 * Declares what a recipe details page exposes: the recipe's ingredients, steps, times, servings,
 * calories, texts, favorite state, and media and share links. It also exposes its argument bundle,
 * from which the presenter reads the recipe, plus menu highlighting by position and the share and
 * favorite actions.
 */
package com.zensalio.kitchenapp.recipes.view.details;

import android.os.Bundle;

import com.telterel.base.BaseView;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeIngredient;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipePreparationStep;

import java.util.Collection;

public interface RecipesDetailsMainPageView extends BaseView{
    Collection<RecipeIngredient> getRecipeIngredients();
    Collection<RecipePreparationStep> getRecipePreparationSteps();
    String getRecipeTotalTime();
    String getRecipeCookingTime();
    String getRecipePreparationTime();
    String getRecipePeople();
    String getRecipeCalories();
    String getRecipeDescription();
    String getRecipeNotes();
    boolean isFavoriteRecipe();
    String getRecipeVideoUrl();
    String getRecipeShareUrl();
    String getRecipeImageUrl();
    Bundle getArguments();
    void setCurrentRecipeMenuSelectionHighlighted(int position, boolean highlighted);

    void share();
    void addToFavorites();
    void removeFromFavorites();
}
