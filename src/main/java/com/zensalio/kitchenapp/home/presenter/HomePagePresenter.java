/*
 * Loads the product and product category selected in preferences, in the app locale, through
 * DBManager, then turns each type's recipe categories into image items for the home view. The view
 * pulls these per type through getRecipeCategoriesList after initRecipeCategoriesList has run.
 * Parcelling keeps only the product and category, so a restored presenter has no lists until the
 * loader runs again.
 */
package com.zensalio.kitchenapp.home.presenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BasePresenter;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategory;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.home.view.HomePageView;
import com.zensalio.kitchenapp.prod.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomePagePresenter extends BasePresenter<HomePageView> {

    /**
     * Required by Parcelable to rebuild presenters; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<HomePagePresenter> CREATOR = new Parcelable.Creator<HomePagePresenter>() {
        @Override
        public HomePagePresenter createFromParcel(Parcel in) {
            return new HomePagePresenter(in);
        }

        @Override
        public HomePagePresenter[] newArray(int size) {
            return new HomePagePresenter[size];
        }
    };

    /**
     * Holds an entry only for types whose database query returned a list; a type that failed or
     * had no product is absent.
     */
    HashMap<HomePageView.ImageType, List<HomePageView.Image>> recipeCategoriesImageMaps;
    Product currentProduct;
    ProductCategory currentProductCategory;

    public HomePagePresenter(HomePageView view) {
        super(view);
        // Builds lists immediately; this calls the view's main activity for category type strings,
        // so the view must already have one.
        initRecipeCategoriesList();
    }

    public void initRecipeCategoriesList() {
        // A fresh map each time, so lists from a previous load never remain for a type that now
        // fails.
        recipeCategoriesImageMaps = new HashMap<>();
        PrefManager prefManager = PrefManager.getInstance();
        prefManager.load();
        LocaleManager localeManager = LocaleManager.getInstance();
        localeManager.load();

        try {
            // If this lookup throws, the error is only printed and currentProductCategory keeps
            // its previous value.
            currentProductCategory = DBManager.getInstance().getProductCategoryById(prefManager.getProductCategoryId(), localeManager.getAppLocale());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Looked up by both category id and product id; on failure the previous currentProduct
            // is kept.
            currentProduct = DBManager.getInstance().getProductById(prefManager.getProductCategoryId(), prefManager.getProductId(), localeManager.getAppLocale());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called in a fixed order, but each type writes only its own map entry, so the order does
        // not change the result.
        initRecipeCategoriesList(HomePageView.ImageType.DISHES);
        initRecipeCategoriesList(HomePageView.ImageType.INGREDIENTS);
        initRecipeCategoriesList(HomePageView.ImageType.SPECIALS);
    }

    public void initRecipeCategoriesList(HomePageView.ImageType type) {
        List<RecipeCategory> rcs = null;
        // Without a product no query runs, rcs stays null and this type gets no entry.
        if (currentProduct != null) {
            if (type.equals(HomePageView.ImageType.SPECIALS)) {
                try {
                    // The category type passed to the database is a localized resource string, so
                    // it must match the values stored there.
                    rcs = DBManager.getInstance().getRecipeCategoriesByType(currentProduct, getBaseView().getMainActivity().getString(R.string.recipe_category_specials));

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if (type.equals(HomePageView.ImageType.DISHES)) {
                try{
                    rcs = DBManager.getInstance().getRecipeCategoriesByType(currentProduct, getBaseView().getMainActivity().getString(R.string.recipe_category_dishes));

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if (type.equals(HomePageView.ImageType.INGREDIENTS)) {
                try {
                    rcs = DBManager.getInstance().getRecipeCategoriesByType(currentProduct, getBaseView().getMainActivity().getString(R.string.recipe_category_ingredients));

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        // An empty list from the database still creates an entry, which the view counts as zero
        // items.
        if (rcs != null) {
            List<HomePageView.Image> images = new ArrayList<>();
            // Each category becomes one Image; two categories give two items, copying image URL,
            // title, color and category id.
            for (RecipeCategory rc : rcs) {
                WeakReference<RecipeCategory> rcWeak = new WeakReference<>(rc);

                HomePageView.Image image = new HomePageView.Image();
                image.type = type;
                image.tbUrl = rcWeak.get().getImageUrl();
                image.title = rcWeak.get().getTitle();
                image.color = rcWeak.get().getColor();
                image.identifier = rcWeak.get().getCategoryId();
                images.add(image);

                rcWeak.clear();
            }

            recipeCategoriesImageMaps.put(type, images);
        }
    }

    public List<HomePageView.Image> getRecipeCategoriesList(HomePageView.ImageType type) {
        // Returns null for a type with no entry; the fragment treats null as an empty strip.
        if (recipeCategoriesImageMaps.containsKey(type))
            return recipeCategoriesImageMaps.get(type);

        return null;
    }

    /**
     * The restored presenter has no view and an empty item map until initRecipeCategoriesList
     * runs. Only the product and category come back.
     */
    protected HomePagePresenter(Parcel in) {
        super(null);
        recipeCategoriesImageMaps = new HashMap<>();
        currentProduct = in.readParcelable(Product.class.getClassLoader());
        currentProductCategory = in.readParcelable(ProductCategory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor: product first, then
        // category.
        dest.writeParcelable(currentProduct, flags);
        dest.writeParcelable(currentProductCategory, flags);
    }

    public String getProductCategoryImageUrl() {
        // Null when no product category was loaded, which makes the fragment skip the action bar
        // image.
        return currentProductCategory != null ? currentProductCategory.getImage() : null;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled content holds no file descriptors.
        return 0;
    }
}
