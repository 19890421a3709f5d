/*
 * Supplies the recipe list screen. For a chosen category id it loads the category and its recipes
 * from DBManager in the app locale; with no category it loads all recipes for the stored product
 * id. It then pushes a title, a category label and a list refresh to the view. Callers set
 * categoryId before loadRecipeList, and the view reads the result through getRecipesList.
 * loadCategory fetches only the category without touching the list or the view. Parcelable keeps
 * categoryId and the loaded category but not the recipe list.
 */
package com.zensalio.kitchenapp.recipes.presenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BasePresenter;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategory;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.view.RecipesMainView;

import java.util.List;

public class RecipeMainPresenter extends BasePresenter<RecipesMainView> implements Parcelable {
    /**
     * When this is null and no category has been loaded, loadRecipeList lists all recipes.
     */
    private String categoryId;
    private RecipeCategory recipeCategory;
    private List<Recipe> recipesList;

    public RecipeMainPresenter(RecipesMainView view) {
        super(view);
    }

    /**
     * The locale is reloaded on each call so the category and recipes come in the current app
     * language. Any exception is printed and swallowed, so the remaining view updates for that
     * call are skipped.
     */
    public void loadRecipeList() {
        try {
            LocaleManager.getInstance().load();
            String deviceLocale = LocaleManager.getInstance().getAppLocale();

            String newTitle = null;
            String newSubtitle = null;

            // If categoryId is null, a recipeCategory kept from an earlier load or from a parcel
            // is reused, so the category branch can still run.
            if(categoryId != null)
                recipeCategory = DBManager.getInstance().getRecipeCategory(deviceLocale, categoryId);

            if(recipeCategory != null) {
                // Categories whose orderBy matches the nationality group-by resource value get the
                // three-argument query; all others use the two-argument one.
                if (recipeCategory.getOrderBy() != null && recipeCategory.getOrderBy().equals(getContext().getString(R.string.recipe_list_groupby_value_nationality)))
                    recipesList = DBManager.getInstance().getRecipesLists(recipeCategory.getId(), true, true);
                else
                    recipesList = DBManager.getInstance().getRecipesLists(recipeCategory.getId(), true);

                String type = recipeCategory.getType();
                if(type != null) {
                    // Maps the stored type to a section heading. For example, a type equal to the
                    // recipe_category_specials string gives the home_section_specials title, while
                    // an unknown type such as "Soups" is shown as is.
                    if(type.equals(getContext().getString(R.string.recipe_category_dishes)))
                        newTitle = getContext().getString(R.string.home_section_dishes);
                    else if(type.equals(getContext().getString(R.string.recipe_category_specials)))
                        newTitle = getContext().getString(R.string.home_section_specials);
                    else if(type.equals(getContext().getString(R.string.recipe_category_ingredients)))
                        newTitle = getContext().getString(R.string.home_section_ingredients);
                    else
                        newTitle = type;
                }
                // The subtitle is the category's own title. It may be null and is still passed to
                // setCategoryLabel.
                newSubtitle = recipeCategory.getTitle();
            }
            else
            {
                // With no category, the same "all" string serves as both the title and the label.
                newTitle = getBaseView().getContext().getString(R.string.recipe_list_mainCategory_all);
                PrefManager.getInstance().load();
                String productId = PrefManager.getInstance().getProductId();
                recipesList = DBManager.getInstance().getAllRecipes(productId, deviceLocale, true);
                newSubtitle = newTitle;

            }

            // A null title, from a category with no type, leaves the view's current title in
            // place.
            if(newTitle != null)
                getBaseView().setTitle(newTitle);

            getBaseView().setCategoryLabel(newSubtitle);
            getBaseView().refreshListViewRecipes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearchText(String query) {
    }

    /**
     * Looks up the product category from the stored preferences in the app locale, and returns
     * null if the query throws.
     */
    public ProductCategory getProductCategory()
    {
        PrefManager pm = PrefManager.getInstance();
        pm.load();

        LocaleManager lm = LocaleManager.getInstance();
        lm.load();
        ProductCategory productCategory = null;

        try {
            productCategory = DBManager.getInstance().getProductCategoryById(pm.getProductCategoryId(), lm.getAppLocale());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productCategory;
    }

    public RecipeCategory getRecipeCategory() {
        return recipeCategory;
    }

    public void setRecipesList(List<Recipe> recipesList) {
        this.recipesList = recipesList;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public List<Recipe> getRecipesList()
    {
        return recipesList;
    }

    /**
     * Rebuilds the presenter with a null view and no recipe list, reading the fields in the same
     * order writeToParcel writes them.
     */
    protected RecipeMainPresenter(Parcel in) {
        super(null);
        categoryId = in.readString();
        recipeCategory = in.readParcelable(RecipeCategory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeParcelable(recipeCategory, flags);
    }

    /**
     * Unlike loadRecipeList, this lets exceptions reach the caller. It leaves recipeCategory as it
     * was when categoryId is null.
     */
    public void loadCategory() throws Exception {
        LocaleManager.getInstance().load();
        String deviceLocale = LocaleManager.getInstance().getAppLocale();

        if(categoryId != null)
            recipeCategory = DBManager.getInstance().getRecipeCategory(deviceLocale, categoryId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecipeMainPresenter> CREATOR = new Creator<RecipeMainPresenter>() {
        @Override
        public RecipeMainPresenter createFromParcel(Parcel in) {
            return new RecipeMainPresenter(in);
        }

        @Override
        public RecipeMainPresenter[] newArray(int size) {
            return new RecipeMainPresenter[size];
        }
    };
}
