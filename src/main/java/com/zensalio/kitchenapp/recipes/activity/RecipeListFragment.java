/*
 * Lists the recipes supplied by the parent RecipeMainFragment as an indexable list, with a header
 * row wherever the grouping key changes. It also shows search results in a second list, supports
 * swipe-to-delete with an undo bar, and opens details for a clicked recipe. An
 * IndexableListViewItemsList uses this fragment as its data source: it pulls recipes from
 * getIndexableWrappedList and has onBindIndexableWrappedList turn them into section and recipe
 * rows. Clicks, removals and undos are forwarded to the parent fragment. The instance is retained,
 * so onViewCreated binds listeners, adapters and the undo controller to each new view and
 * onDestroyView drops them. The selected recipe id survives in saved state under
 * "selectedRecipeId".
 */
package com.zensalio.kitchenapp.recipes.activity;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.app.BaseManager;
import com.telterel.base.BaseFragment;
import com.telterel.base.BaseView;
import com.telterel.utils.ui.indexablelist.IndexableListView;
import com.telterel.utils.ui.indexablelist.IndexableListViewItem;
import com.telterel.utils.ui.indexablelist.IndexableListViewItemsList;
import com.telterel.utils.ui.undobar.UndoBarController;
import com.zensalio.kitchenapp.base.shared.adapter.FilterableRecipeListAdapter;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.base.utils.ListAdapterManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.presenter.RecipeMainPresenter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecipeListFragment extends BaseFragment implements BaseView, IndexableListViewItemsList.IndexableListViewDatasource<Recipe> {

    private AdapterView.OnItemClickListener mOnItemClickListener = null;
    private OnDismissCallback mOnItemDismissCallback = null;
    /**
     * Id of the recipe last opened. Binding marks the matching row as selected, and while it is
     * null onResume on tablets picks the first recipe.
     */
    private String mSelectedRecipeId = null;
    /**
     * Row list built with this fragment as data source. The main list adapter and the filtered
     * list adapter both receive it.
     */
    private IndexableListViewItemsList mItems;
    private ListView mListViewRecipes;
    /**
     * Shows search results. Its adapter is created lazily the first time the search text is
     * non-empty.
     */
    private ListView mFilteredListView;
    private EditText mSearchField;
    private View.OnClickListener mBackButtonListener;
    private AdapterView.OnItemClickListener mOnFilteredItemClickListener;

    private UndoBarController mUndoBarController;
    private UndoBarController.UndoListener mUndoListener;

    public RecipeListFragment() {
        // The fragment instance, and so its fields, outlives view recreation. That is why each
        // view-bound field is released in onDestroyView.
        setRetainInstance(true);
    }

    @Override
    public String getNavigationTag() {
        return RecipeListFragment.class.getName();
    }

    protected RecipeMainFragment getParentTypedFragment() {
        // The cast holds only while this fragment is nested in a RecipeMainFragment; any other
        // parent makes it throw ClassCastException.
        return ((RecipeMainFragment)getParentFragment());
    }

    private RecipeMainPresenter getPresenter() {
        return getParentTypedFragment().getPresenter();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipes_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() already returns the inflated view here. setupListViewRecipes and setupUndoBar
        // both look up their views through it.
        setupBackListener();

        setupListViewRecipes();

        setupSearchField(view);

        setupUndoBar();

        // onViewStateRestored repeats this restoration with the same keys.
        if (savedInstanceState != null) {
            if (mUndoBarController != null) {
                mUndoBarController.onRestoreInstanceState(savedInstanceState);
            }
            if (savedInstanceState.containsKey("selectedRecipeId")) {
                mSelectedRecipeId = savedInstanceState.getString("selectedRecipeId");
            }
        }
    }

    private void setupSearchField(View view) {
        // The lookup runs only when the field is null, and onDestroyView nulls it, so each new
        // view binds its own search field.
        if (mSearchField == null) mSearchField = view.findViewById(R.id.search_field);

        // Resize the search field to 0
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSearchField.getLayoutParams();
        // The field keeps its place in the RelativeLayout but takes no height.
        // updateFilteredListView still reads its text.
        layoutParams.height = 0;
        mSearchField.setLayoutParams(layoutParams);
    }

    /**
     * Lowercases the search text with the default locale. Empty text rebuilds the main adapter and
     * shows the main list. Non-empty text shows the progress view and runs the filter adapter's
     * filter, which reports back through the registered observer. With enableFiltering false, only
     * the list visibility and the presenter's search text are updated.
     */
    private void updateFilteredListView(boolean enableFiltering) {
        String filterString = mSearchField.getText().toString().toLowerCase(Locale.getDefault());

        if (enableFiltering) {
            if (TextUtils.isEmpty(filterString)) {
                // A fresh removable adapter is built each time, so it uses the current order-by
                // value and dismiss callback.
                mListViewRecipes.setAdapter(ListAdapterManager.getRemovableRecipeListAdapter(mListViewRecipes, mItems, getRecipeListOrderBy(), mOnItemDismissCallback));
            } else {
                if (mFilteredListView.getAdapter() == null) {
                    mFilteredListView.setAdapter(ListAdapterManager.getFilterableRecipeListAdapter(mListViewRecipes, mItems, getPresenter().getCategoryId(), isDeleteEnabled()));
                    // Registered once, together with the lazily created adapter. Each data change
                    // hides the progress view that showProgress displays just before filtering.
                    mFilteredListView.getAdapter().registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            super.onChanged();
                            hideProgress();
                        }
                    });
                }

                showProgress();
                ((FilterableRecipeListAdapter) mFilteredListView.getAdapter()).getFilter().filter(filterString);
            }
        }

        // Exactly one of the two lists is visible: the main list for empty text, the filtered list
        // otherwise.
        mListViewRecipes.setVisibility(TextUtils.isEmpty(filterString) ? View.VISIBLE : View.GONE);
        mFilteredListView.setVisibility(TextUtils.isEmpty(filterString) ? View.GONE : View.VISIBLE);

        // save the search text to the presenter
        getPresenter().setSearchText(filterString);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mUndoBarController != null) {
            // The undo controller stores its own state in the same bundle, so a pending undo can
            // be restored with the fragment.
            mUndoBarController.onSaveInstanceState(outState);
        }
        if (mSelectedRecipeId != null) {
            outState.putString("selectedRecipeId", mSelectedRecipeId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fast scroller styling is reapplied on every resume. The casts assume the layout's
        // recipes_listview is an IndexableListView.
        if (mListViewRecipes != null) {
            ((IndexableListView)mListViewRecipes).setShadowVisible(false);
            ((IndexableListView)mListViewRecipes).setAutoFadeEnabled(false);
            ((IndexableListView)mListViewRecipes).setFastScrollerBackgroundColor( getResources().getColor(R.color.list_fastscroller_background_color) );
            ((IndexableListView)mListViewRecipes).setFastScrollerTextColor( getResources().getColor(R.color.list_fastscroller_text_color) );
            ((IndexableListView)mListViewRecipes).setFastScrollerLeftPanelOpacity(40);
            ((IndexableListView)mListViewRecipes).setFastScrollerPreviewOpacity(40);
            ((IndexableListView)mListViewRecipes).setFastScrollerTextOpacity(200);
        }

        // Passing true reapplies whatever text is still in the search field when the fragment
        // comes back.
        updateFilteredListView(true);

        refreshBackButton();

        // On tablets, select the first recipe when nothing is selected yet
        try{
            if (DeviceManager.isTablet(getContext())) {
                if (mListViewRecipes.getAdapter().getCount() > 0) {
                    if (mSelectedRecipeId == null) {
                        // Clicks the first row of type 0, the type the click handlers treat as a
                        // recipe. For example, with rows [header "A", recipe, recipe], position 1
                        // is clicked.
                        for (int p = 0; p < mListViewRecipes.getAdapter().getCount(); p++) {
                            IndexableListViewItem item = (IndexableListViewItem) mListViewRecipes.getAdapter().getItem(p);
                            if (item != null) {
                                if (item.type == 0) {
                                    onClickItemAtPosition(p);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            // Any failure during auto-selection is only logged, and onResume goes on.
            Log.e(RecipeListFragment.class.getName(), ex.getMessage());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Applies the same keys as onViewCreated: the undo controller state and the selected id.
        if (savedInstanceState != null) {
            if (mUndoBarController != null) {
                mUndoBarController.onRestoreInstanceState(savedInstanceState);
            }
            if (savedInstanceState.containsKey("selectedRecipeId")) {
                mSelectedRecipeId = savedInstanceState.getString("selectedRecipeId");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The retained fragment would otherwise keep listeners, adapter, undo controller and
        // search field bound to the destroyed view. Nulling them lets the next onViewCreated bind
        // new ones.
        unsetupBackListener();
        unsetupListViewRecipes();
        unsetupUndoBar();
        mSearchField = null;
    }

    protected boolean isDeleteEnabled() {
        // The parent fragment decides whether deletion is allowed.
        return getParentTypedFragment().isDeleteEnabled();
    }

    void setupListViewRecipes() {
        if (getView() != null) {
            mListViewRecipes = getView().findViewById(R.id.recipes_listview);
            // Both lists are looked up only when a view exists. The code below uses them without a
            // null check.
            mFilteredListView = getView().findViewById(R.id.filtered_recipes_listview);
        }

        mOnItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItemAtPosition(position);
            }
        };

        // The dismiss callback is created only when deletion is enabled. Otherwise it stays null,
        // and that null is what the adapter receives.
        if (isDeleteEnabled()) {
            mOnItemDismissCallback = new OnDismissCallback() {
                @Override
                public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
                    onRemoveItemAtPositions( reverseSortedPositions );
                }
            };
        }
        mOnFilteredItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the filtered list itself, so the position counts rows of the search
                // results, not of the main list.
                IndexableListViewItem item = (IndexableListViewItem) mFilteredListView.getItemAtPosition(position);

                if (item != null) {
                    if (item.type == 0) {
                        final Recipe recipe = (Recipe) item.wrappedObject;
                        goToRecipeDetails( recipe );
                        // The id is stored after navigating, and the main list is told its data
                        // changed so it redraws with the new selection.
                        mSelectedRecipeId = recipe.getRecipeId();
                        ((BaseAdapter) mListViewRecipes.getAdapter()).notifyDataSetChanged();
                        // Unlike clicks in the main list, picking a search result also hides the
                        // keyboard.
                        hideKeyboard();
                    }
                }
            }
        };

        // The item list pulls its rows through getIndexableWrappedList and
        // onBindIndexableWrappedList on this fragment.
        mItems = IndexableListViewItemsList.<Recipe>makeItemList(this);
        BaseAdapter adapter = ListAdapterManager.getRemovableRecipeListAdapter(mListViewRecipes, mItems, getRecipeListOrderBy(), mOnItemDismissCallback);
        mListViewRecipes.setAdapter(adapter);
        mListViewRecipes.setOnItemClickListener(mOnItemClickListener);
        mFilteredListView.setOnItemClickListener(mOnFilteredItemClickListener);
    }

    /**
     * Redraws the main list and re-reads the fast-scroll flag from resources. It shows the no-data
     * label instead of the list when there are no items or no list is bound.
     */
    public void refreshListViewRecipes() {
        View viewNoData = null;
        if (getView() != null) {
            viewNoData = getView().findViewById(R.id.recipes_listview_nodata_label);
        }

        if (mListViewRecipes != null) {
            ((BaseAdapter)mListViewRecipes.getAdapter()).notifyDataSetChanged();

            boolean useFastScroll = getContext().getResources().getBoolean(R.bool.alphabet_fast_scroller_enabled);
            mListViewRecipes.setFastScrollEnabled(useFastScroll);

            if (mItems == null || mItems.isEmpty()) {
                mListViewRecipes.setVisibility(View.GONE);
                if (viewNoData != null) viewNoData.setVisibility(View.VISIBLE);
            } else {
                mListViewRecipes.setVisibility(View.VISIBLE);
                if (viewNoData != null) viewNoData.setVisibility(View.GONE);
            }
        } else {
            if (viewNoData != null) viewNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the listeners, adapter and item list bound in setupListViewRecipes.
     * mItems.freeResources() runs before the reference is dropped.
     */
    void unsetupListViewRecipes() {
        if (mListViewRecipes != null) {
            mListViewRecipes.setOnItemClickListener(null);
            mFilteredListView.setOnItemClickListener(null);
            mListViewRecipes.setAdapter(null);
            mListViewRecipes = null;
        }
        mOnItemClickListener = null;
        mOnFilteredItemClickListener = null;
        mOnItemDismissCallback = null;
        if (mItems != null) {
            mItems.freeResources();
        }
        mItems = null;
    }

    /**
     * The listener and the controller are each created only when missing. On undo, the listener
     * reads the "removed" rows from the bundle and asks the parent to reinsert each wrapped recipe
     * at its positionInWrappedList. The list is refreshed afterwards.
     */
    private void setupUndoBar() {
        if (mUndoListener == null) {
            mUndoListener = new UndoBarController.UndoListener() {
                @Override
                public void onUndo(Parcelable parcelable) {
                    if (parcelable != null) {
                        Bundle causeBundle = (Bundle) parcelable;
                        if (causeBundle != null) {
                            ArrayList<IndexableListViewItem> removedArrayList = causeBundle.getParcelableArrayList("removed");
                            if (removedArrayList != null) {
                                for (IndexableListViewItem removed : removedArrayList ) {
                                    getParentTypedFragment().onRemoveObjectReverted(removed.positionInWrappedList, removed.wrappedObject);
                                }
                            }
                        }
                        refreshListViewRecipes();
                    }
                }
            };
        }
        if (mUndoBarController == null) {
            mUndoBarController = new UndoBarController(getView(), R.id.undo_bar, R.id.undo_row_texttv, R.id.undo_row_undobutton, 1500, mUndoListener);
        }
    }

    private void showUndoBar(ArrayList<IndexableListViewItem> indexableRecipes) {
        Bundle parcablesBundle = new Bundle();
        // The key "removed" must match the key the undo listener reads back.
        parcablesBundle.putParcelableArrayList("removed", indexableRecipes);

        mUndoBarController.showUndoBar(false, getString(R.string.common_item_deleted), parcablesBundle);
    }

    private void unsetupUndoBar() {
        // The bar is hidden and its token cleared before the controller is dropped together with
        // the destroyed view.
        if (mUndoBarController != null) {
            mUndoBarController.hideUndoBar(true);
            mUndoBarController.setUndoToken(null);
        }
        mUndoBarController = null;
        mUndoListener = null;
    }

    private void setupBackListener() {
        if (mBackButtonListener == null) {
            mBackButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to the hosting activity's back handling. refreshBackButton
                    // attaches this listener to the back button.
                    getMainActivity().onBackPressed();
                }
            };
        }
    }

    private void unsetupBackListener() {
        mBackButtonListener = null;
    }

    /**
     * The label and its container share one visibility. A null or empty title hides both;
     * otherwise the text is set and both are shown.
     */
    public void setListViewTitle(String title) {
        View categoriesTitleContainer = null;
        TextView categoriesTitle = null;
        if (getView() != null) {
            categoriesTitleContainer = getView().findViewById(R.id.recipe_categories_title_container);
            categoriesTitle = getView().findViewById(R.id.recipe_categories_title_label);
        }

        if (categoriesTitle != null) {
            categoriesTitle.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(title)) {
                categoriesTitle.setText(title);
                categoriesTitle.setVisibility(View.VISIBLE);
            }
            categoriesTitleContainer.setVisibility(categoriesTitle.getVisibility());
        }
    }

    public void goToRecipeDetails(Recipe recipe) {
        getParentTypedFragment().goToRecipeDetails(recipe);
    }

    private void refreshBackButton() {
        View backButton = null;
        if (getView() != null) backButton = getView().findViewById(R.id.recipe_back);
        if (backButton != null) {
            // The back button is always hidden here, although the listener is still attached to
            // it.
            backButton.setVisibility(View.GONE);
            backButton.setOnClickListener(mBackButtonListener);
        }
    }

    public String getRecipeListOrderBy() {
        return getParentTypedFragment().getRecipeListOrderBy();
    }

    @Override
    public BaseManager onCreateManager() {
        // No manager is created for this fragment.
        return null;
    }

    @Override
    public List<Recipe> getIndexableWrappedList() {
        // The rows are always built from the parent's current recipe list.
        return getParentTypedFragment().getRecipesList();
    }

    /**
     * Groups by nationality when the parent's order-by value matches the nationality resource, and
     * otherwise by the upper-cased first letter of the title. A header row is added only when the
     * key differs from the previous one, so the list must arrive sorted by that key or one key
     * gets several headers. Recipes without a key are left out. Example, alphabetical: "apple",
     * "Avocado", "banana" give header A (row 0), apple (row 1, item 0), Avocado (row 2, item 1),
     * header B (row 3), banana (row 4, item 2).
     */
    @Override
    public void onBindIndexableWrappedList(IndexableListViewItemsList dest, List<Recipe> wrappedList) {
        boolean groupByNationality = (getRecipeListOrderBy() != null
                && getRecipeListOrderBy().equals(getContext().getString(R.string.recipe_list_groupby_value_nationality)));

        if (wrappedList != null
                && !wrappedList.isEmpty()) {
            int currentPosition = 0;
            // currentPosition counts every row, headers included. itemPosition counts recipe rows
            // only.
            int itemPosition = 0;

            String currentIndex = null;

            // The first recipe's header is added before the loop. The loop then finds that key
            // equal to currentIndex and adds no second header.
            Recipe sampleRecipe = wrappedList.get(0);
            if (sampleRecipe != null) {
                if (groupByNationality) {
                    currentIndex = sampleRecipe.getNationality().toUpperCase();
                } else if (!TextUtils.isEmpty(sampleRecipe.getRecipeTitle())){
                    currentIndex = Character.toString(sampleRecipe.getRecipeTitle().toUpperCase().charAt(0));
                }
                if (!TextUtils.isEmpty(currentIndex)) {
                    IndexableListViewItem indexItem = IndexableListViewItem.makeSection(currentIndex, currentPosition);
                    dest.add(indexItem);
                    currentPosition++;
                }
            }

            for (Recipe recipe : wrappedList) {
                String candidateIndex = null;
                if (groupByNationality) {
                    candidateIndex = recipe.getNationality().toUpperCase();
                } else if ((recipe.getRecipeTitle() != null) && (recipe.getRecipeTitle().length() > 0)) {
                    candidateIndex = Character.toString(recipe.getRecipeTitle().toUpperCase().charAt(0));
                }

                if (!TextUtils.isEmpty(candidateIndex)) {
                    // currentIndex is still null here only if the first recipe produced no key, so
                    // the first recipe with a key opens the first section.
                    if (currentIndex == null) {
                        IndexableListViewItem indexItem = IndexableListViewItem.makeSection(candidateIndex, currentPosition);
                        dest.add(indexItem);
                        currentPosition++;
                        currentIndex = candidateIndex;
                    } else if ((currentIndex != null) && !currentIndex.equals(candidateIndex)) {
                        IndexableListViewItem indexItem = IndexableListViewItem.makeSection(candidateIndex, currentPosition);
                        dest.add(indexItem);
                        currentPosition++;
                        currentIndex = candidateIndex;
                    }
                    IndexableListViewItem dataItem = IndexableListViewItem.makeItem(recipe, currentPosition, itemPosition);
                    // Marks the row whose recipe id matches the stored selection, so the highlight
                    // survives rebinding.
                    dataItem.isSelected = (mSelectedRecipeId != null && recipe.getRecipeId().equals(mSelectedRecipeId));
                    dest.add(dataItem);
                    itemPosition++;
                    currentPosition++;
                }
            }
        }
    }

    private void hideProgress() {
        if (getView() != null) {
            if (getView().findViewById(R.id.progress_search) != null) {
                // The progress view is hidden only when a view exists and the progress view is
                // visible.
                if (getView().findViewById(R.id.progress_search).getVisibility() == View.VISIBLE) {
                    getView().findViewById(R.id.progress_search).setVisibility(View.GONE);
                }
            }
        }
    }

    private void showProgress() {
        if (getView() != null) {
            if (getView().findViewById(R.id.progress_search) != null) {
                // The progress view is shown only when a view exists and the progress view is not
                // yet visible.
                if (getView().findViewById(R.id.progress_search).getVisibility() != View.VISIBLE) {
                    getView().findViewById(R.id.progress_search).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Positions come from the dismiss callback and refer to rows of the main list. Each row of
     * type 0 is passed to the parent for removal and collected for the undo bar. If it is the
     * selected recipe, the details pane is also cleared.
     */
    private void onRemoveItemAtPositions(int[] reverseSortedPositions) {
        // Discard items if adapter not yet instantiated
        if (mListViewRecipes == null) return;
        if (mListViewRecipes.getAdapter() == null) return;

        // Gather all data to delete
        ArrayList<IndexableListViewItem> removedElements = new ArrayList<>();
        for (int position : reverseSortedPositions) {

            IndexableListViewItem item = (IndexableListViewItem) mListViewRecipes.getAdapter().getItem(position);

            if (item != null) {
                if (item.type == 0) {
                    removedElements.add(item);

                    getParentTypedFragment().onRemoveObject(item.wrappedObject);

                    // Clear details pane if the recipe is displayed
                    if (item.isSelected) {
                        getParentTypedFragment().hideRecipeDetails();
                    }
                }
            }
        }

        // The undo bar appears only when at least one recipe row was removed. The list is
        // refreshed in every case.
        if (!removedElements.isEmpty()) {
            showUndoBar(removedElements);
        }

        refreshListViewRecipes();
    }

    /**
     * The position refers to the main list. This does the same selection as the filtered-list
     * handler but leaves the keyboard alone.
     */
    private void onClickItemAtPosition(int itemPosition) {
        IndexableListViewItem listViewItem = (IndexableListViewItem) mListViewRecipes.getAdapter().getItem(itemPosition);

        if (listViewItem != null) {
            if (listViewItem.type == 0) {
                final Recipe recipe = (Recipe) listViewItem.wrappedObject;
                goToRecipeDetails(recipe);
                mSelectedRecipeId = recipe.getRecipeId();
                ((BaseAdapter) mListViewRecipes.getAdapter()).notifyDataSetChanged();
            }
        }
    }
}
