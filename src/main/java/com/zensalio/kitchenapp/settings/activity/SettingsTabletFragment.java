/*
 * Tablet settings screen with three cascading lists of categories, products and languages, whose
 * choices are stored on the hosting SettingsActivity. A click in one list saves its id, clears
 * every choice further down the chain, disables the Continue button and asks the activity to load
 * the next list; only a language click enables Continue. The public update methods are not called
 * inside this class and rebuild an adapter from whatever data the activity holds when they run.
 * Listeners must exist before the lists are bound, and onDestroyView drops both so that a
 * recreated view binds afresh.
 */
package com.zensalio.kitchenapp.settings.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseFragment;
import com.zensalio.kitchenapp.base.shared.adapter.CategoryListAdapter;
import com.zensalio.kitchenapp.base.shared.adapter.LanguageListAdapter;
import com.zensalio.kitchenapp.base.shared.adapter.ProductListAdapter;
import com.zensalio.kitchenapp.base.utils.LocaleLoadingManager;
import com.zensalio.kitchenapp.prod.R;

import java.util.Locale;

@Deprecated
public class SettingsTabletFragment extends BaseFragment{

    /**
     * Found in the inflated layout and set back to null in onDestroyView, so null means no view is
     * bound.
     */
    private ListView mListCategories;
    private ListView mListProducts;
    private ListView mListLanguages;

    /**
     * Last product row tapped, kept so that a later category click can clear its selected
     * highlight.
     */
    private View mCurrentViewProduct;
    /**
     * Last language row tapped; category and product clicks both clear its highlight.
     */
    private View mCurrentViewLanguage;

    /**
     * Created once per view in setupListViewListeners and nulled in onDestroyView.
     */
    private AdapterView.OnItemClickListener mListCategoriesItemClickListener;
    private AdapterView.OnItemClickListener mListProductsItemClickListener;
    private AdapterView.OnItemClickListener mListLanguagesItemClickListener;

    @Override
    public BaseManager onCreateManager() {
        // No manager is used; all data loading goes through the hosting activity.
        return null;
    }

    @Override
    public String getNavigationTag() {
        Log.d("STACK", "FRAGMENT_TO_SETTINGS_ALL_FRAGMENT");
        return "FRAGMENT_TO_SETTINGS_ALL_FRAGMENT";
    }

    public SettingsActivity getSettingsActivity(){
        // The cast is unchecked, so this fragment only works inside a SettingsActivity.
        return (SettingsActivity) getActivityTyped();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getSettingsActivity().setCurrentPage("SettingsAllFragment");
        // Inflated without a parent, so the root's layout params from the XML are not applied; the
        // lint warning for that is suppressed above.
        return inflater.inflate(R.layout.fragment_settings_tablet, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Listeners are built first because the setup list calls attach whatever the listener
        // fields hold at that moment; in reverse order they would attach null.
        setupListViewListeners();
        setupCategoriesList();
        setupProductsList();
        setupLanguagesList();
        // Products and languages stay hidden until a category, and then a product, is clicked;
        // both calls need the lists bound just above.
        showProductsList(false);
        showLanguagesList(false);
    }

    @Override
    public void onResume(){
        super.onResume();

        // A null category list counts as not yet loaded, so categories are requested on each
        // resume until the activity has them.
        if(getSettingsActivity().getProductCategoriesList(null) == null){
            getSettingsActivity().loadCategories();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This only clears the fields; the lists keep their listeners until the unsetup calls
        // below detach them.
        unsetupListViewListeners();

        unsetupLanguagesList();
        unsetupProductsList();
        unsetupCategoriesList();
    }

    private void setupListViewListeners(){
        if(mListCategoriesItemClickListener == null){
            mListCategoriesItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    view.setSelected(true);
                    // The row's tag must hold the category id as a String; any other tag type
                    // fails the cast.
                    String productCategoryId = (String) view.getTag();
                    getSettingsActivity().setCategory(productCategoryId);

                    // Products are shown at once; the list keeps its previous adapter until
                    // updateProductsList replaces it.
                    mListProducts.setVisibility(View.VISIBLE);
                    mListLanguages.setVisibility(View.INVISIBLE);

                    //Mengatur mCurrentViewProduct dan mCurrentViewLanguage menjadi unselected
                    if(mCurrentViewProduct != null)  mCurrentViewProduct.setSelected(false);
                    if(mCurrentViewLanguage != null) mCurrentViewLanguage.setSelected(false);

                    //Mengatur Product Id dan Language Id Menjadi null
                    getSettingsActivity().setProductId(null);
                    getSettingsActivity().setLanguageId(null);

                    //Mengubah Button Continue Menjadi Disabled
                    updateButtonContinue(false);
                    // After the resets above, getLanguageId is null, which is the value
                    // updateProductsList then passes when it fetches products.
                    getSettingsActivity().loadProducts();
                }
            };
        }

        if(mListProductsItemClickListener == null){
            mListProductsItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    view.setSelected(true);
                    // Remembered so the next category click can deselect it.
                    mCurrentViewProduct = view;
                    String productId = (String) view.getTag();
                    getSettingsActivity().setProductId(productId);

                    mListLanguages.setVisibility(View.VISIBLE);

                    // A new product invalidates the language choice, so the old language highlight
                    // and id are cleared and Continue stays disabled until a language is picked.
                    if(mCurrentViewLanguage != null) mCurrentViewLanguage.setSelected(false);

                    getSettingsActivity().setLanguageId(null);
                    updateButtonContinue(false);
                    getSettingsActivity().loadLanguages();
                }
            };
        }

        if(mListLanguagesItemClickListener == null){
            mListLanguagesItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    view.setSelected(true);
                    mCurrentViewLanguage = view;
                    // The language is resolved from the row's visible label text, not from a tag,
                    // so the label must match one that LocaleLoadingManager knows.
                    String languageLabel = ((TextView)view.findViewById(R.id.selector_language_item_label)).getText().toString();
                    Locale currentLocale = LocaleLoadingManager.getInstance(getContext()).getLocaleByLanguageLabel(languageLabel);
                    // Stored in the Locale's toString form, for example language and country
                    // joined by an underscore as in en_US.
                    getSettingsActivity().setLanguageId(currentLocale.toString());
                    // This is the only path in the class that enables Continue.
                    updateButtonContinue(true);
                }
            };
        }
    }

    /**
     * Runs before the lists are detached; because these fields become null, the next onViewCreated
     * builds new listeners.
     */
    private void unsetupListViewListeners(){
        if(mListCategoriesItemClickListener != null){
            mListCategoriesItemClickListener = null;
        }
        if(mListProductsItemClickListener != null){
            mListProductsItemClickListener = null;
        }
        if(mListLanguagesItemClickListener != null){
            mListLanguagesItemClickListener = null;
        }
    }

    public void setupCategoriesList(){
        // Binds only once per view: a non-null field means it is already bound, and a missing view
        // means there is nothing to bind yet.
        if(mListCategories == null && getView() != null){
            mListCategories = getView().findViewById(R.id.fragment_selector_product_category_listview);
            mListCategories.setOnItemClickListener(mListCategoriesItemClickListener);
        }
    }

    public void updateCategoriesList(){
        // A fresh adapter is built on each call from the activity's current category list; the
        // list view must already be bound.
        CategoryListAdapter categoriesadapter = new CategoryListAdapter(getActivityTyped(), getSettingsActivity().getProductCategoriesList(null));
        mListCategories.setAdapter(categoriesadapter);
    }

    public void unsetupCategoriesList(){
        if(mListCategories != null) {
            mListCategories.setOnItemClickListener(null);
            mListCategories = null;
        }
    }

    public void setupProductsList(){
        if(mListProducts == null && getView() != null){
            mListProducts = getView().findViewById(R.id.fragment_selector_product_listview);
            mListProducts.setOnItemClickListener(mListProductsItemClickListener);
        }
    }

    public void updateProductsList(){
        // Products are fetched for the activity's current language id, which a category click has
        // just reset to null.
        ProductListAdapter productsadapter = new ProductListAdapter(getActivityTyped(), getSettingsActivity().getProductsList(getSettingsActivity().getLanguageId()));
        mListProducts.setAdapter(productsadapter);
    }

    public void showProductsList(boolean toshow){
        // The list must be bound; INVISIBLE, unlike GONE, keeps the list's space in the layout.
        mListProducts.setVisibility(toshow?View.VISIBLE:View.INVISIBLE);
    }

    public void unsetupProductsList(){
        if(mListProducts != null) {
            mListProducts.setOnItemClickListener(null);
            mListProducts = null;
        }
    }

    public void setupLanguagesList(){
        if(mListLanguages == null && getView() != null){
            mListLanguages = getView().findViewById(R.id.fragment_selector_language_listview);
            mListLanguages.setOnItemClickListener(mListLanguagesItemClickListener);
        }
    }

    public void updateLanguagesList(){
        String productId = getSettingsActivity().getProductId();
        // Languages depend on the chosen product id, so the result is only meaningful after a
        // product click.
        LanguageListAdapter languagesadapter = new LanguageListAdapter(getActivityTyped(), getSettingsActivity().getLanguagesList(productId));
        mListLanguages.setAdapter(languagesadapter);
    }

    public void showLanguagesList(boolean toshow){
        mListLanguages.setVisibility(toshow?View.VISIBLE:View.INVISIBLE);
    }

    public void unsetupLanguagesList(){
        if(mListLanguages != null) {
            mListLanguages.setOnItemClickListener(null);
            mListLanguages = null;
        }
    }

    public void updateButtonContinue(boolean enabled){
        if(getView() != null){
            // The button is searched from the window's root view, so it may sit anywhere in the
            // window rather than only in this fragment's layout; without a view nothing happens.
            getView().getRootView().findViewById(R.id.settings_next_button).setEnabled(enabled);
        }
    }
}
