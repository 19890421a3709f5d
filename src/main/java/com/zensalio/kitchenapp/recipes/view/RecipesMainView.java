/*
 * Receives the recipe list presenter's title, category label and list refresh.
 */
package com.zensalio.kitchenapp.recipes.view;

import com.telterel.base.BaseView;

public interface RecipesMainView extends BaseView{

    void setCategoryLabel(String text);
    void setTitle(String text);

    void refreshListViewRecipes();
}
