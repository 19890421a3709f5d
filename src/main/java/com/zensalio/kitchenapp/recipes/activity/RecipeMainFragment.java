/*
 * Runs the recipe screen. It builds the layout, embeds a recipe list child fragment and hands data
 * work to a RecipeMainPresenter that the base fragment creates through onCreateManager. The
 * lifecycle sets the order: onCreateView reads the category id from the arguments, onStart passes
 * it to the presenter and loads the category, and onResume loads the recipe list. The view
 * callbacks refreshListViewRecipes and setCategoryLabel forward to the list fragment. Recipe
 * details open in a side frame when the inflated layout has one, and otherwise replace the
 * activity's content frame.
 */
package com.zensalio.kitchenapp.recipes.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telterel.base.BaseFragment;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.utils.ActionBarManager;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.activity.details.RecipeDetailsMainFragment;
import com.zensalio.kitchenapp.recipes.presenter.RecipeMainPresenter;
import com.zensalio.kitchenapp.recipes.view.RecipesMainView;
import com.zensalio.kitchenapp.settings.activity.SettingsRecapFragment;

import java.util.List;
import java.util.Objects;

/**
 * Recipe fragment
 */
public class RecipeMainFragment extends BaseFragment implements RecipesMainView {

    /**
     * Log tag for the exceptions caught in onStart and getRecipeListOrderBy.
     */
    private static final String TAG = RecipeMainFragment.class.getSimpleName();

    /**
     * Fragment containing the list of recipe
     */
    private RecipeListFragment mRecipeListFragment;

    /**
     * Fragment containing recipe details
     */
    private RecipeDetailsMainFragment mRecipeDetailsMainFragment;

    /**
     * Category id passed in the fragment arguments
     */
    private String mCategoryId;

    /**
     * Option list order by
     */
    private String mRecipeListOrderBy;

    /**
     * The base fragment calls this to create its manager, and getPresenter returns it through
     * getManager; passing this gives the presenter its view.
     */
    @Override
    public RecipeMainPresenter onCreateManager() {
        return new RecipeMainPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root element's layout params are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_recipes_main, null);

        initListFragment(rootView);

        // Tablets get the home-style bar and an options menu, and phones get a back-style bar with
        // no menu, so onCreateOptionsMenu only takes effect on tablets.
        if (DeviceManager.isTablet(getContext())) {
            setHasOptionsMenu(true);
            ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_HOME, null);
        } else {
            setHasOptionsMenu(false);
            ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_WITH_BACK, null);
        }

        // getArguments must be non-null here; mCategoryId stays null when the "ACID" key is
        // absent.
        mCategoryId = getArguments().getString("ACID");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCurrentMenuSelectionHighlighted(R.id.bottom_menu_recipes, true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.main_activity_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings action is handled here; any other item falls through to the
        // superclass.
        if (item.getItemId() == R.id.action_option) {
            openSettingsRecap();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSettingsRecap() {
        SettingsRecapFragment fragment = new SettingsRecapFragment();

        Bundle args = new Bundle();
        // The "ACK" key also labels the details fragment in goToRecipeDetails.
        args.putString("ACK", "SETTINGS RECAP CONTENT");
        fragment.setArguments(args);

        NavigationManager.getInstance().loadFragment(getMainActivity(), fragment, true, com.facebook.stetho.R.anim.abc_fade_in, com.facebook.stetho.R.anim.abc_fade_out);

    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs before loadCategory, so on a first start the product category may still be
        // null, and refreshProductCategoryImage then does nothing.
        if (Objects.equals(getMainActivity().getPresenter().getScreenOrientation(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
            refreshProductCategoryImage();
        }

        // The id must be set before loadCategory, and a failure is only logged so the screen still
        // starts.
        getPresenter().setCategoryId(mCategoryId);

        try {
            getPresenter().loadCategory();
        } catch (Exception e) {
            Log.e(TAG, "onStart: ", e);
        }

        // On phones the list frame is shown here and hidden again in onStop, so the two calls stay
        // paired.
        if (DeviceManager.isSmartphone(getContext()) && getView() != null && getView().findViewById(R.id.main_recipe_content_frame) != null) {
            getView().findViewById(R.id.main_recipe_content_frame).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (DeviceManager.isSmartphone(getContext()) && getView() != null && getView().findViewById(R.id.main_recipe_content_frame) != null) {
            getView().findViewById(R.id.main_recipe_content_frame).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Load fragment containing list of recipes
     */
    private void initListFragment(View rootView) {
        // When the layout has no list frame, no list fragment is created and mRecipeListFragment
        // stays null.
        if (rootView.findViewById(R.id.main_recipe_content_frame) != null) {
            mRecipeListFragment = new RecipeListFragment();

            NavigationManager.getInstance().loadChildFragment(this, mRecipeListFragment, true, null, R.id.main_recipe_content_frame);

            View mainProductCategoryFrame = rootView.findViewById(R.id.main_recipe_content_frame);
            Animation fade = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
            // The frame fades in after a 500 ms delay, which gives the child fragment time to
            // attach.
            fade.setStartOffset(500);
            mainProductCategoryFrame.startAnimation(fade);
        }
    }


    /**
     * Set product category image in action bar
     */
    private void refreshProductCategoryImage() {
        String urlBase = getString(R.string.base_attachments_url);

        // The URL is a plain concatenation with no separator: base "B" and image "I" give "BI".
        if (getPresenter().getProductCategory() != null) {
            // Set product image
            if (Objects.equals(getMainActivity().getPresenter().getScreenOrientation(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                ActionBarManager.changeActionBarImage(getContext(), R.id.ab_product_name, urlBase + getPresenter().getProductCategory().getImage());
            } else {
                ActionBarManager.changeActionBarImage(getContext(), R.id.ab_title_image, urlBase + getPresenter().getProductCategory().getImage());
            }
        }

    }


    /**
     * Load recipe details fragment
     */
    public void goToRecipeDetails(Recipe recipe) {
        // Fragment to be loaded
        RecipeDetailsMainFragment subFragment;

        // New fragment
        subFragment = new RecipeDetailsMainFragment();

        // Fragment parameters
        Bundle fragmentParams = new Bundle();
        fragmentParams.putString("ACK", "RECIPE DETAILS CONTAINER");
        // Under the "AR" key the recipe travels as a Parcelable, so Recipe must implement
        // Parcelable.
        fragmentParams.putParcelable("AR", recipe);

        // Set fragment parameters
        subFragment.setArguments(fragmentParams);

        // The field is assigned before showRecipeDetails because that method only acts when it is
        // non-null.
        mRecipeDetailsMainFragment = subFragment;

        showRecipeDetails();


        // isTablet checks the inflated layout for the details frame, not the device type.
        if (isTablet()) {
            NavigationManager.getInstance().loadChildFragment(this, subFragment, true, null, R.id.main_recipe_content_frame_details);
        } else {
            // Without a details frame, the activity's content frame is replaced, with this
            // fragment's navigation tag passed along.
            NavigationManager.getInstance().loadFragment(this, subFragment, true, getNavigationTag(), R.id.content_frame);
        }
    }

    /**
     * Hide the fragment containing recipe detail
     */
    public void hideRecipeDetails() {
        // Nothing happens until a recipe has been opened; INVISIBLE keeps the frame's space in the
        // layout.
        if (mRecipeDetailsMainFragment != null) {
            View view = null;

            if (getView() != null) {
                view = getView().findViewById(R.id.main_recipe_content_frame_details);
            }

            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Show the fragment containing recipe detail
     */
    public void showRecipeDetails() {
        // Mirrors hideRecipeDetails, and does nothing when the layout lacks the details frame.
        if (mRecipeDetailsMainFragment != null) {
            View view = null;

            if (getView() != null) {
                view = getView().findViewById(R.id.main_recipe_content_frame_details);
            }

            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Return main activity
     *
     * @return main activity
     */
    @Override
    public MainActivity getMainActivity() {
        // Returns null while detached, and the cast throws ClassCastException if another activity
        // hosts this fragment.
        return (MainActivity) getActivity();
    }

    /**
     * @return true if the layout has the recipe details frame (tablet layout)
     */
    protected boolean isTablet() {
        // Returns false whenever there is no view, for example before onCreateView or after
        // onDestroyView.
        return (getView() != null && getView().findViewById(R.id.main_recipe_content_frame_details) != null);
    }

    @Override
    public String getNavigationTag() {
        // The fully qualified class name, so it is unique for this fragment type.
        return RecipeMainFragment.class.getName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, including a return from the details screen.
        getPresenter().loadRecipeList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void refreshListViewRecipes() {
        mRecipeListFragment.refreshListViewRecipes();
    }

    @Override
    public void setCategoryLabel(String categoryLabel) {
        mRecipeListFragment.setListViewTitle(categoryLabel);
    }

    public RecipeMainPresenter getPresenter() {
        return getManager();
    }

    /**
     * Getter for the recipe list
     *
     * @return the recipe list
     */
    public List<Recipe> getRecipesList() {
        return getPresenter().getRecipesList();
    }

    @Override
    public void setTitle(String title) {
        // A null title is ignored, and the title is only applied on smartphones, uppercased, so
        // "Soups" shows as "SOUPS".
        if (title != null && DeviceManager.isSmartphone(getContext())) {
            setActionBarTitle(title.toUpperCase());
        }
    }

    /**
     * Set the title inside the action bar
     *
     * @param title the title text
     */
    protected void setActionBarTitle(String title) {
        ActionBarManager.changeActionBarTitle(getActivity(), title);
    }

    public boolean isDeleteEnabled() {
        // Returns false in every case.
        return false;
    }

    public void onRemoveObject(Object item) {
        // Changes the presenter's own list, so the list fragment and presenter see the same data.
        getPresenter().getRecipesList().remove(item);
    }

    public void onRemoveObjectReverted(int position, Object item) {
        // Reinserts the item at its former index, so position must lie between 0 and the list size
        // and item must be a Recipe.
        getPresenter().getRecipesList().add(position, ((Recipe) item));
    }

    /**
     * @return the recipe list orderBy value of the recipe category
     */
    public String getRecipeListOrderBy() {
        // Loaded lazily and cached; if the category or its orderBy comes back null, the field
        // stays null and the next call repeats the load.
        if (mRecipeListOrderBy == null) {
            try {
                getPresenter().setCategoryId(mCategoryId);
                getPresenter().loadCategory();

                // The order comes from the recipe category, not the product category used for the
                // action bar image.
                if (getPresenter().getRecipeCategory() != null) {
                    mRecipeListOrderBy = getPresenter().getRecipeCategory().getOrderBy();
                }
            } catch (Exception e) {
                Log.e(TAG, "getRecipeListOrderBy: ", e);
            }
        }
        return mRecipeListOrderBy;
    }

}
