/*
 * Shows the category step of the setup as a pull-to-refresh list of product categories for the
 * chosen language, taken from SettingsActivity, which forwards to its presenter. A tap stores the
 * category id on the activity, clears any product choice and enables Continue. Reloading the list
 * restores the earlier pick by position, or else by the current category's id. The list is
 * refreshed on every resume through the activity's updatesCategories callback. The list and
 * listener are released in onDestroyView, so the next view builds them again.
 */
package com.zensalio.kitchenapp.settings.activity;

import android.content.Context;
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
import com.telterel.utils.ui.SDPullToRefreshContainerView;
import com.zensalio.kitchenapp.base.shared.adapter.CategoryListAdapter;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.prod.R;

import java.util.List;

public class SettingsCategoriesFragment extends BaseFragment{


    /**
     * Created once in setupListeners and dropped in onDestroyView. It must exist before
     * setupCategoriesList installs it on the list.
     */
    private AdapterView.OnItemClickListener mOnListCategoriesListener;

    /**
     * Position of the last tapped row. It is null until a tap, and -1 after a reload that no
     * longer lists the picked category.
     */
    private Integer mCurrentSelection;

    /**
     * Null between views. setupCategoriesList looks the list up only when this is null, so
     * unsetupCategoriesList must clear it.
     */
    private ListView mListCategories;

    @Override
    public String getNavigationTag() {
        // Logs on each call.
        Log.d("STACK","FRAGMENT_TO_SETTINGS_CATEGORIES_FRAGMENT");
        return "FRAGMENT_TO_SETTINGS_CATEGORIES_FRAGMENT";
    }


    @Override
    public BaseManager onCreateManager() {
        // The fragment has no manager of its own; all data goes through the activity's presenter.
        return null;
    }

    public SettingsActivity getSettingsActivity(){
        // The cast assumes this fragment is hosted by SettingsActivity.
        return (SettingsActivity)getActivityTyped();
    }

    public SettingsCategoriesFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((TextView)container.getRootView().findViewById(R.id.settings_description)).setText( R.string.setting_description_product_categories );

        // Sets the page name on the presenter so that Continue moves on to the product page.
        getSettingsActivity().setCurrentPage("SettingsCategoriesFragment");
        getSettingsActivity().setBackButtonVisibility(View.VISIBLE);

        View rootView = inflater.inflate(R.layout.fragment_selector_product_category, null);
        // The listener is created first because setupCategoriesList installs
        // mOnListCategoriesListener, which would otherwise still be null.
        setupListeners();
        setupCategoriesList(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Continue stays disabled until a category is tapped or restored in updateCategoriesList.
        updateButtonContinue(false);

        if(DeviceManager.isTablet(getContext()))
            getSettingsActivity().setLateralViewVisibility( View.INVISIBLE);
        else
            getSettingsActivity().setHowToFindYourProductModelButtonVisibility( View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Goes through the activity, so a tablet page is refreshed instead when one is held.
        getSettingsActivity().updatesCategories();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unsetupListeners();
        unsetupCategoriesList();

    }


    public void setupListeners() {
        if (mOnListCategoriesListener == null) {
            //----------------------------------------------------------------------------------------------
            // ADAPTER CATEGORIES
            //----------------------------------------------------------------------------------------------
            mOnListCategoriesListener  = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id ) {
                    // The row's tag is read as the category id. Choosing a category clears the
                    // product id, so a product picked under another category is not kept.
                    view.setSelected(true);
                    mCurrentSelection = position;
                    String sCategory = (String)view.getTag();
                    getSettingsActivity().setCategory(sCategory);
                    getSettingsActivity().setProductId(null);

                    updateButtonContinue( true );
                }
            };
        }
    }
    public void unsetupListeners() {
        if (mOnListCategoriesListener != null)
            mOnListCategoriesListener = null;
    }

    public void setupCategoriesList(View rootView) {

        if( mListCategories == null ) {
            //----------------------------------------------------------------------------------------------
            // LIST CATEGORIES
            //----------------------------------------------------------------------------------------------
            mListCategories = rootView.findViewById( R.id.fragment_selector_product_category_listview );
            mListCategories.setOnItemClickListener( mOnListCategoriesListener );

            //----------------------------------------------------------------------------------------------
            // PULL TO REFRESH
            //----------------------------------------------------------------------------------------------
            SDPullToRefreshContainerView container = rootView.findViewById(R.id.fragment_selector_product_category_listview_refreshable_container);
            container.setList(mListCategories);
            View headerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pull_to_refresh_row, null);
            container.setRefreshHeader(headerView);
            container.setOnChangeStateListener(new SDPullToRefreshContainerView.OnChangeStateListener() {
                @Override
                public void onChangeState(SDPullToRefreshContainerView container, int state) {
                    // state 3: refresh triggered by the user
                    if (state == 3) {
                        // The pull header is closed at once, and then the categories are requested
                        // again.
                        container.completeRefresh();
                        getSettingsActivity().loadCategories();
                    }
                }
            });

        }
    }

    public void updateCategoriesList() {

        // Does nothing when no view exists.
        if( getView()==null) return;

        View nodata = getView().findViewById( R.id.fragment_selector_product_category_listview_nodata_label );

        // Without a list view, only the no-data label is shown.
        if(mListCategories==null) {
            nodata.setVisibility(View.VISIBLE);
            return;
        }

        SettingsActivity settingsActivity = getSettingsActivity();
        String strSelectedLanguageAlias = settingsActivity.getLanguageId();

        List<ProductCategory> cats = getSettingsActivity().getProductCategoriesList(strSelectedLanguageAlias);
        if( ( cats != null ) && !cats.isEmpty() ) {
            CategoryListAdapter categoryListAdapter = new CategoryListAdapter( getActivityTyped(), cats );
            mListCategories.setAdapter(categoryListAdapter);


            // A reload may shorten or reorder the list, so the saved position is found again from
            // the picked category's id; a category no longer listed counts as no saved position.
            if(mCurrentSelection!=null)
                mCurrentSelection = cats.indexOf(settingsActivity.getPresenter().getProductCategoryObject());
            // Example: the user tapped row 4, and after a reload the same category sits at index
            // 2, so row 2 is checked and its id stored again. If the category is gone, indexOf
            // gives -1, and the else branch tries the current product category instead. That
            // branch also runs when nothing was tapped.
            if(mCurrentSelection!=null && mCurrentSelection >= 0) {

                mListCategories.setItemChecked( mCurrentSelection, true );
                mListCategories.setSelection( mCurrentSelection );

                ProductCategory productCategory = cats.get(mCurrentSelection);
                settingsActivity.setCategory(productCategory.getCategoryId());
                settingsActivity.setProductId(null);

                updateButtonContinue(true);
            }else {
                ProductCategory productCategory = settingsActivity.getCurrentProductCategory();
                if (productCategory != null) {

                    // Matches by id. The loop does not stop at a hit, so with duplicate ids each
                    // match is applied in turn and the last one applied stays selected.
                    int currentPosition = 0;
                    for( ; currentPosition < cats.size(); currentPosition++){
                        ProductCategory pc = cats.get(currentPosition);
                        if(pc.getCategoryId().equals(productCategory.getCategoryId())) {

                            mListCategories.setItemChecked(currentPosition, true);
                            mListCategories.setSelection(currentPosition);

                            settingsActivity.setCategory(pc.getCategoryId());
                            settingsActivity.setProductId(null);

                            updateButtonContinue(true);
                        }
                    }
                }
            }
            // The list is shown whenever categories exist, even when nothing is selected.
            nodata.setVisibility(View.GONE);
            mListCategories.setVisibility( View.VISIBLE );
        }
        else {
            nodata.setVisibility(View.VISIBLE);
            mListCategories.setVisibility( View.GONE );
        }
    }

    public void unsetupCategoriesList() {
        if (mListCategories != null) {
            // The adapter and listener are detached and the field cleared, so the next view's
            // setupCategoriesList finds its own list.
            mListCategories.setAdapter(null);
            mListCategories.setOnItemClickListener(null);
            mListCategories = null;
        }
    }

    public void updateButtonContinue( boolean bEnabled ){
        // The Continue button belongs to the activity layout and is reached through the root view.
        // Nothing happens while this fragment has no view.
        if( getView()!=null )
            getView().getRootView().findViewById(R.id.settings_next_button).setEnabled(bEnabled);
    }
}
