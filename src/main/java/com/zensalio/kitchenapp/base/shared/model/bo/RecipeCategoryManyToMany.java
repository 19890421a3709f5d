/*
 * Stores one recipe and category pair as two foreign id columns, so a recipe can belong to several
 * categories and a category can hold several recipes.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row between a recipe and one of its categories.
 */
@DatabaseTable(tableName = "recipe_category_many_to_many")
public class RecipeCategoryManyToMany {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(foreign = true)
    private RecipeCategory recipeCategory;
    @DatabaseField(foreign = true)
    private Recipe recipe;

    /**
     * ORMLite needs this constructor to build rows it reads.
     */
    public RecipeCategoryManyToMany() {
    }

    public RecipeCategoryManyToMany(RecipeCategory recipeCategory, Recipe recipe) {
        this.recipeCategory = recipeCategory;
        this.recipe = recipe;
    }
}
