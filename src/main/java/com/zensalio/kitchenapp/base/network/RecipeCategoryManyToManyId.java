/*
 * Holds a Recipe together with a list of category id strings. Both are stored as passed, with no
 * copy of the list, and are returned by the getters.
 */
package com.zensalio.kitchenapp.base.network;

import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;

import java.util.List;

class RecipeCategoryManyToManyId {
    private Recipe recipe;
    private List<String> categoriesId;

    public RecipeCategoryManyToManyId(DBManager dbManager, String categories, Recipe recipe, List<String> categoriesId, String foreignKeyField) {

        this.recipe = recipe;
        this.categoriesId = categoriesId;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public List<String> getCategoriesId() {
        return categoriesId;
    }
}
