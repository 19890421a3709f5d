/*
 * Shows the product step of the settings flow: a pull-to-refresh list of products for the
 * activity's current language. A picked row stores its product id on the hosting SettingsActivity
 * and enables continue. The click listener and list binding are set up in onCreateView and cleared
 * in onDestroyView. onViewCreated disables continue, asks the activity to load products, and shows
 * model-finding help in the side panel on tablets or as a button on phones. updateProductsList
 * refills the adapter and restores a selection, first from the position picked on this page and
 * then from the activity's current product.
 */
package com.zensalio.kitchenapp.settings.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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
import com.zensalio.kitchenapp.base.shared.adapter.ProductListAdapter;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.prod.R;

import java.util.List;

public class SettingsProductsFragment extends BaseFragment {

    // Tag

    @Override
    public String getNavigationTag() {
        Log.d("STACK", "FRAGMENT_TO_SETTINGS_PRODUCT_FRAGMENT");
        return "FRAGMENT_TO_SETTINGS_PRODUCT_FRAGMENT";
    }

    // Lifecycle

    @Override
    public BaseManager onCreateManager() {
        return null;
    }

    public SettingsActivity getSettingsActivity() {
        return (SettingsActivity) getActivityTyped();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView settingsDescription = container.getRootView().findViewById(R.id.settings_description);
        settingsDescription.setText(R.string.setting_description_products);

        getSettingsActivity().setCurrentPage("SettingsProductsFragment");
        getSettingsActivity().setBackButtonVisibility(View.VISIBLE);
        View view = inflater.inflate(R.layout.fragment_selector_product, null);

        // Listener first: setupProductsList attaches whatever mOnListProductsListener holds, so
        // swapping these two calls would bind null.
        setupListViewListeners();
        setupProductsList(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Continue starts disabled until a product row is picked or restored by
        // updateProductsList.
        updateButtonContinue(false);

        // Loading starts here rather than in onResume, so it runs once per created view;
        // pull-to-refresh starts it again.
        getSettingsActivity().loadProducts();

        if (DeviceManager.isTablet(getContext())) {
            // Html.fromHtml does not treat plain newlines as line breaks, so they become <br>
            // before parsing; a resource line such as "-b- Open the door" becomes a bullet and its
            // text on a line of its own.
            String howToFindModelInstructions = getResources().getString(R.string.settings_find_model_instructions);

            if (getView() != null) {
                // The instructions view is part of the activity layout, hence the lookup from the
                // root view.
                TextView howToFindYourModelInstructions = getView().getRootView().findViewById(R.id.settings_how_to_find_model_instructions);

                // "-b-" marks a bullet point in the instructions text
                howToFindYourModelInstructions.setText(Html.fromHtml(howToFindModelInstructions
                        .replace("\n", "<br>")
                        .replace("-b-", "&#8226;")));
            }

            // On tablets the side panel is shown here; the language page hides it again.
            getSettingsActivity().setLateralViewVisibility(View.VISIBLE);
        } else {
            getSettingsActivity().setHowToFindYourProductModelButtonVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown mirrors the setup in onCreateView, so a recreated view gets a new listener
        // bound to a newly found list.
        unsetupListViewListeners();
        unsetupProductsList();
    }

    // Click listeners

    private AdapterView.OnItemClickListener mOnListProductsListener;
    /**
     * This is a fragment field, not a view field, so it outlives onDestroyView. While the picked
     * product is still listed, it takes priority over the product stored in the activity when the
     * list is rebuilt.
     */
    private Integer mCurrentSelection;

    private void setupListViewListeners() {
        if (mOnListProductsListener == null) {
            mOnListProductsListener = new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);
                    // Keeps the row position in a fragment field so a later rebuild of the list
                    // can check the same product again.
                    mCurrentSelection = position;
                    // Get the id from the tag
                    String productId = (String) view.getTag();
                    getSettingsActivity().setProductId(productId);
                    updateButtonContinue(true);
                }
            };
        }
    }

    private void unsetupListViewListeners() {
        if (mOnListProductsListener != null) {
            mOnListProductsListener = null;
        }
    }

    private ListView mListProducts;

    public void setupProductsList(View view) {
        // Runs once per view; unsetupProductsList clears the field in onDestroyView so the next
        // view is bound again.
        if (this.mListProducts == null) {
            this.mListProducts = view.findViewById(R.id.fragment_selector_product_listview);
            this.mListProducts.setOnItemClickListener(mOnListProductsListener);

            SDPullToRefreshContainerView refreshableContainerView = view.findViewById(R.id.fragment_selector_product_listview_refreshable_container);
            // The container gets the list and an inflated header row, and it reports its state
            // changes to the listener below.
            refreshableContainerView.setList(this.mListProducts);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewRefreshHeader = inflater.inflate(R.layout.pull_to_refresh_row, null);
            refreshableContainerView.setRefreshHeader(viewRefreshHeader);

            refreshableContainerView.setOnChangeStateListener(new SDPullToRefreshContainerView.OnChangeStateListener() {
                @Override
                public void onChangeState(SDPullToRefreshContainerView refreshableView, int state) {
                    // Only state 3 does anything: the refresh header is completed first, then the
                    // activity reloads products; every other state is ignored.
                    if (state == 3) {
                        // reload the data
                        refreshableView.completeRefresh();
                        getSettingsActivity().loadProducts();
                    }
                }
            });
        }
    }

    public void updateProductsList() {
        if (getView() != null) {
            View nothingToShowMessage = getView().findViewById(R.id.fragment_selector_product_listview_nodata_label);

            if (this.mListProducts != null) {

                // Products are fetched for the activity's current language id, so they depend on
                // the choice made on the language page.
                final List<Product> productList = getSettingsActivity().getProductsList(getSettingsActivity().getLanguageId());

                if (productList != null && !productList.isEmpty()) {
                    ProductListAdapter productListAdapter = new ProductListAdapter(getActivityTyped(), productList);
                    this.mListProducts.setAdapter(productListAdapter);

                    // A reload may shorten or reorder the list, so the saved position is found
                    // again from the picked product's id; a product no longer listed counts as no
                    // saved position.
                    if (this.mCurrentSelection != null)
                        this.mCurrentSelection = productList.indexOf(getSettingsActivity().getPresenter().getProductObject());
                    // Worked case: picking the second row stores 1; if a reload lists the same
                    // product first, indexOf gives 0 and row 0 is checked; if the product is gone,
                    // indexOf gives -1 and the fallback below runs. indexOf compares with
                    // Product.equals against the presenter's product object.
                    if (this.mCurrentSelection != null && this.mCurrentSelection >= 0) {
                        // Set checked
                        this.mListProducts.setItemChecked(this.mCurrentSelection, true);
                        this.mListProducts.setSelection(this.mCurrentSelection);
                        Product product = productList.get(this.mCurrentSelection.intValue());
                        // Stores the id again, so the activity matches the restored row.
                        getSettingsActivity().setProductId(product.getProductId());
                        updateButtonContinue(true);
                    } else {
                        // Fallback when nothing was picked on this page: rows are matched by
                        // product id against the activity's current product, so an earlier choice
                        // is checked again.
                        Product currentProduct = getSettingsActivity().getCurrentProduct();
                        if (currentProduct != null) {
                            // Try to restore selected product
                            for (int index = 0; index < productList.size(); index++) {
                                Product product = productList.get(index);
                                if (product.getProductId().equals(currentProduct.getProductId())) {
                                    // Set selection
                                    this.mListProducts.setItemChecked(index, true);
                                    this.mListProducts.setSelection(index);

                                    getSettingsActivity().setProductId(product.getProductId());
                                    updateButtonContinue(true);
                                }
                            }
                        }
                    }

                    this.mListProducts.setVisibility(View.VISIBLE);
                    nothingToShowMessage.setVisibility(View.GONE);

                } else {
                    // A null or empty product list hides the list and shows the no-data label.
                    this.mListProducts.setVisibility(View.GONE);
                    nothingToShowMessage.setVisibility(View.VISIBLE);
                }
            } else {
                // Show nothing to show message
                nothingToShowMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void unsetupProductsList() {
        if (this.mListProducts != null) {
            this.mListProducts.setOnItemClickListener(null);
            this.mListProducts = null;
        }
    }

    public void updateButtonContinue(boolean enabled) {
        if (getView() != null) {
            // Same root-view lookup as on the language page; the call does nothing once the view
            // is gone.
            View buttonContinue = getView().getRootView().findViewById(R.id.settings_next_button);
            buttonContinue.setEnabled(enabled);
        }
    }
}
