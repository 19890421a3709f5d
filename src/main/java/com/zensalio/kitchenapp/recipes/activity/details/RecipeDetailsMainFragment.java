/*
 * Shows one recipe's details as a fragment with a three-button top menu for ingredients,
 * preparation and notes, and loads a new child fragment into a layout container for each choice.
 * On tablets it also slides the host activity's list, detail and right panels with property
 * animations, and it shows the ingredients tab once its view exists. Its presenter, created with
 * this fragment as the view, holds the recipe. The view-interface getters at the end read from
 * that recipe, and the options menu and favorite actions call back into the presenter. On
 * non-smartphones the favorite actions need the cached ingredients child that the ingredients tab
 * creates.
 */
package com.zensalio.kitchenapp.recipes.activity.details;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.telterel.app.utils.Log;
import com.telterel.base.BaseFragment;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeIngredient;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipePreparationStep;
import com.zensalio.kitchenapp.base.utils.ActionBarManager;
import com.zensalio.kitchenapp.base.utils.AnayticsManager;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.presenter.RecipeDetailsMainPresenter;
import com.zensalio.kitchenapp.recipes.view.details.RecipesDetailsMainPageView;

import java.util.Collection;
import java.util.Objects;

public class RecipeDetailsMainFragment extends BaseFragment implements RecipesDetailsMainPageView {



    /**
     * Class.toString() prefixes the name with "class ", so this log tag differs from the plain
     * class name returned by getNavigationTag.
     */
    public static final String TAG = RecipeDetailsMainFragment.class.toString();


    /**
     * Ingredients child fragment. On tablets it is created once and reused; on phones each
     * ingredients selection replaces it. The favorite actions call refreshFavoriteButton on it
     * when the device is not a smartphone.
     */
    private RecipeDetailsPageIngredientsFragment mRecipeDetailsPageIngredientsFragment;
    /**
     * Top menu container found in onCreateView; if the layout lacks it, initMenu wires no buttons.
     */
    private View mRecipeMenu;

    @Override
    public String getNavigationTag() {
        return RecipeDetailsMainFragment.class.getName();
    }

    /**
     * Returns whatever the base class manager is. Lifecycle and menu methods null-check it, but
     * the favorite, share and getter methods assume it is present.
     */
    public RecipeDetailsMainPresenter getPresenter() {
        return getManager();
    }

    @Override
    public RecipeDetailsMainPresenter onCreateManager() {
        // Hands this fragment to the presenter as its view, so the presenter can call the
        // view-interface methods below.
        return new RecipeDetailsMainPresenter(this);
    }

    @Override
    public MainActivity getMainActivity() {
        // Casts the host; it throws ClassCastException if the fragment is hosted by any other
        // activity.
        return ((MainActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the inflated root's layout_* attributes are not applied.
        View view = inflater.inflate(R.layout.fragment_recipes_details_main, null);

        // Without this the fragment never receives onCreateOptionsMenu or onPrepareOptionsMenu,
        // and the phone title set in onPrepareOptionsMenu would not happen.
        setHasOptionsMenu(true);

        mRecipeMenu = view.findViewById(R.id.recipes_details_top_menu);

        // Must run after mRecipeMenu is assigned, since initMenu reads that field.
        this.initMenu();

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // The child containers exist only from here on, so the default tab is chosen here rather
        // than in onCreateView, and it is chosen again each time the view is recreated.
        super.onViewCreated(v, savedInstanceState);

        // 1 = ingredients
        selectRecipeMenuItem(1);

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
    public void onStart() {
        super.onStart();

        // On phones, invalidating the menu makes the framework call onPrepareOptionsMenu, which
        // sets the title; on other devices the title is set directly.
        if (DeviceManager.isSmartphone(getContext()) &&  this.getPresenter()!=null) {
            this.getActivity().invalidateOptionsMenu();
        } else if (this.getPresenter()!=null) {
            setTitle(this.getPresenter().getTitle());
        }

        if (this.getPresenter()!=null) {
            // The page name joins recipe id and locale, e.g. id 42 and locale "it" give
            // "Recipe_42_it"; the same string is logged and tracked.
            Log.d(TAG,"sending "+"Recipe_" + this.getPresenter().getRecipe().getRecipeId() + "_" + this.getPresenter().getRecipe().getLocale());
            AnayticsManager.trackPageView("Recipe_" + this.getPresenter().getRecipe().getRecipeId() + "_" + this.getPresenter().getRecipe().getLocale());
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Phones get the recipe actions (save, unsave, share); other devices inflate the main
        // activity's action menu instead.
        if (DeviceManager.isSmartphone(getContext())) {
            inflater.inflate(R.menu.recipe_menu_actions, menu);
        } else {
            inflater.inflate(R.menu.main_activity_actions, menu);
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


        // Both save and unsave are inflated, so one is removed to leave only the action that
        // applies. Share is removed when the share URL is null or empty, so share() is only
        // reachable from the menu when a URL exists.
        if (DeviceManager.isSmartphone(getContext()) && this.getPresenter()!=null) {

            if (this.getPresenter().isFavoriteRecipe()) {
                menu.removeItem(R.id.action_save);
            } else {
                menu.removeItem(R.id.action_unsave);
            }

            if (this.getPresenter().getRecipe().getShareUrl()==null || "".equals(this.getPresenter().getRecipe().getShareUrl()) ) {
                menu.removeItem(R.id.action_share);
            }
            setTitle(this.getPresenter().getTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true for the three recipe actions; any other id goes to the superclass.
        switch (id) {
            case R.id.action_save:
                addToFavorites();
                return true;
            case R.id.action_share:
                share();
                return true;
            case R.id.action_unsave:
                removeFromFavorites();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Buttons map to the tab numbers used by selectRecipeMenuItem: ingredients 1, preparation 2,
     * notes 3.
     */
    private void initMenu() {

        if (mRecipeMenu != null) {
            mRecipeMenu.findViewById(R.id.recipes_details_button_ingredients).setOnClickListener(view -> selectRecipeMenuItem(1));
            mRecipeMenu.findViewById(R.id.recipes_details_button_preparation).setOnClickListener(view -> selectRecipeMenuItem(2));
            mRecipeMenu.findViewById(R.id.recipes_details_button_note).setOnClickListener(view -> selectRecipeMenuItem(3));
        }

    }


    /**
     * Tablet-only return to the list layout. It hides the back-arrow button and resets the menu
     * highlights, and it animates only while the right panel is visible.
     */
    private void moveToLeft() {
        if (DeviceManager.isTablet(getContext())) {
            View recipeList = getActivity().findViewById(R.id.main_recipe_content_frame);
            View recipeRightPanel = getActivity().findViewById(R.id.recipe_content_frame);
            View recipeContentDetailPanel = getActivity().findViewById(R.id.main_recipe_content_frame_details);

            showBackArrow(false);
            refreshMenu();

            if (recipeRightPanel.getVisibility() == View.VISIBLE) {
                // The list slides in from one full measured width to the left to 0 over 150 ms.
                // The other two animators go from 0 to 0, so they hold those panels in place; with
                // their 200 ms delay the whole set runs 700 ms.
                ObjectAnimator backIn = ObjectAnimator.ofFloat(recipeList, "translationX",
                        new float[]{-recipeList.getMeasuredWidth(), 0.0f}).setDuration(150);
                ObjectAnimator indetailIn = ObjectAnimator.ofFloat(recipeContentDetailPanel, "translationX",
                        new float[]{0.0f, 0.0f}).setDuration(500);
                ObjectAnimator rightOut = ObjectAnimator.ofFloat(recipeRightPanel, "translationX",
                        new float[]{0.0f, 0.0f}).setDuration(500);

                indetailIn.setStartDelay(200);
                rightOut.setStartDelay(200);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        backIn,
                        indetailIn,
                        rightOut
                );

                // Visibilities change when the set starts, so the list is visible for its whole
                // slide-in and the right panel is already gone.
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        recipeList.setVisibility(View.VISIBLE);
                        recipeRightPanel.setVisibility(View.GONE);
                        recipeContentDetailPanel.setVisibility(View.VISIBLE);


                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.start();
            }
        }

    }

    /**
     * Tablet-only switch to the detail layout. The back-arrow button is shown first, and the
     * panels animate only while the list is visible.
     */
    private void moveToRight() {
        if (DeviceManager.isTablet(getContext())) {
            View recipeList = getActivity().findViewById(R.id.main_recipe_content_frame);
            View recipeRightPanel = getActivity().findViewById(R.id.recipe_content_frame);
            View recipeContentDetailPanel = getActivity().findViewById(R.id.main_recipe_content_frame_details);

            showBackArrow(true);

            if (recipeList.getVisibility() == View.VISIBLE) {
                // All three run for 1000 ms. The list moves to minus its measured width, and the
                // detail panel starts at the list's current x and ends at 0; for a list at x = 0
                // this is 0 to 0. The right panel stays at 0.
                ObjectAnimator backOut = ObjectAnimator.ofFloat(recipeList, "translationX",
                        new float[]{0.0f, -recipeList.getMeasuredWidth()}).setDuration(1000);
                ObjectAnimator indetailOut = ObjectAnimator.ofFloat(recipeContentDetailPanel, "translationX",
                        new float[]{recipeList.getX(), 0.0f}).setDuration(1000);
                ObjectAnimator rightIn = ObjectAnimator.ofFloat(recipeRightPanel, "translationX",
                        new float[]{0.0f, 0.0f}).setDuration(1000);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        backOut,
                        indetailOut,
                        rightIn
                );

                // Visibilities are applied at the start of the set: the list becomes GONE and both
                // detail panels VISIBLE.
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        recipeList.setVisibility(View.GONE);
                        recipeContentDetailPanel.setVisibility(View.VISIBLE);
                        recipeRightPanel.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animatorSet.start();
            }
        }

    }

    // type: 1 = ingredients, 2 = preparation, 3 = notes
    public void selectRecipeMenuItem(int type) {
        // A null context means the fragment is not attached, so nothing is loaded. Type values
        // other than 1, 2 and 3 fall through the switch and do nothing.
        if (this.getContext() != null) {

            // Each branch tags its child with an "ACK" string naming the tab it shows.
            Bundle args = new Bundle();

            switch (type) {
                case 1:

                    // On tablets the ingredients child goes into the separate detail container
                    // only the first time, and later selections just slide the panels back. On
                    // phones a fresh child replaces whatever tab is in the shared content frame.
                    if (DeviceManager.isTablet(getContext())) {
                        if (mRecipeDetailsPageIngredientsFragment == null) {
                            mRecipeDetailsPageIngredientsFragment = new RecipeDetailsPageIngredientsFragment();
                            args.putString("ACK", "INGREDIENTS CONTENT");
                            mRecipeDetailsPageIngredientsFragment.setArguments(args);
                            NavigationManager.getInstance().loadChildFragment(this, mRecipeDetailsPageIngredientsFragment, true, R.id.recipe_content_frame_detail);
                        }
                        moveToLeft();
                    } else {
                        mRecipeDetailsPageIngredientsFragment = new RecipeDetailsPageIngredientsFragment();
                        args.putString("ACK", "INGREDIENTS CONTENT");
                        mRecipeDetailsPageIngredientsFragment.setArguments(args);
                        NavigationManager.getInstance().loadChildFragment(this, mRecipeDetailsPageIngredientsFragment, true, R.id.recipe_content_frame);
                    }

                    break;
                case 2:
                    // Preparation and notes always get a new child in the shared content frame; on
                    // tablets the panels slide right before it is loaded.
                    if (DeviceManager.isTablet(getContext())) {
                        moveToRight();
                    }

                    RecipeDetailsPagePreparationFragment recipesDetailsPreparationMainFragment = new RecipeDetailsPagePreparationFragment();
                    args.putString("ACK", "PREPARATION CONTENT");
                    recipesDetailsPreparationMainFragment.setArguments(args);
                    NavigationManager.getInstance().loadChildFragment(this, recipesDetailsPreparationMainFragment, true, R.id.recipe_content_frame);

                    break;
                case 3:
                    if (DeviceManager.isTablet(getContext())) {
                        moveToRight();
                    }

                    RecipeDetailsPageNotesFragment recipesDetailsNotesMainFragment = new RecipeDetailsPageNotesFragment();
                    args.putString("ACK", "NOTES CONTENT");
                    recipesDetailsNotesMainFragment.setArguments(args);
                    NavigationManager.getInstance().loadChildFragment(this, recipesDetailsNotesMainFragment, true, R.id.recipe_content_frame);

                    break;
            }
        }
    }


    /**
     * Despite its name, this toggles only the ingredients button: visible when back is true
     * (moveToRight), GONE when false (moveToLeft). It needs the view to contain the top menu.
     */
    public void showBackArrow(boolean back) {
        if (getView() != null) {
            View recipeMenu = getView().findViewById(R.id.recipes_details_top_menu);
            View ingredientsButton = recipeMenu.findViewById(R.id.recipes_details_button_ingredients);
            ingredientsButton.setVisibility(back ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * refreshMenu clears every button first, so at most one button stays highlighted. The
     * highlighted button is also disabled, so tapping the current tab again does nothing. The
     * search runs from the root view, so the id may belong to a view outside this fragment.
     */
    @Override
    public void setCurrentRecipeMenuSelectionHighlighted(int button, boolean highlighted) {

        Log.d(TAG, "Aggiorno il bottone del menu ricette..." + highlighted);
        if (getView() != null && getView().getRootView() != null) {

            this.refreshMenu();

            View buttonView = getView().getRootView().findViewById(button);
            if (buttonView != null && buttonView instanceof Button) {
                ((Button)buttonView).setSelected(highlighted);
                ((Button)buttonView).setEnabled(!highlighted);
            }
        }

    }

    /**
     * Resets all three buttons to unselected and enabled, then dims the notes button when the
     * recipe has no notes.
     */
    private void refreshMenu() {
        if (getView() != null && getView().getRootView() != null) {
            View menu = getView().findViewById(R.id.recipes_details_top_menu);
            if (menu!=null) {
                menu.findViewById(R.id.recipes_details_button_ingredients).setSelected(false);
                menu.findViewById(R.id.recipes_details_button_ingredients).setEnabled(true);

                menu.findViewById(R.id.recipes_details_button_preparation).setSelected(false);
                menu.findViewById(R.id.recipes_details_button_preparation).setEnabled(true);

                View button_notes = menu.findViewById(R.id.recipes_details_button_note);
                button_notes.setSelected(false);
                button_notes.setEnabled(true);

                // setClickable(false) comes after initMenu's setOnClickListener, which had made
                // the button clickable, so an empty-notes button ignores taps while still enabled.
                // The AlphaAnimation starts and ends at the same value and uses fillAfter, so it
                // holds 0.3 or 1.0 opacity instead of fading.
                if (this.getPresenter()!=null) {
                    String notes = this.getPresenter().getRecipe().getNotes();
                    boolean hasNote = notes != null && notes.length()>0;
                    if (hasNote) {
                        button_notes.setClickable(true);
                        AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
                        alpha.setFillAfter(true);
                        button_notes.startAnimation(alpha);
                    } else {
                        button_notes.setClickable(false);
                        final AlphaAnimation alpha = new AlphaAnimation(0.3f, 0.3f);
                        alpha.setFillAfter(true);
                        button_notes.startAnimation(alpha);
                    }
                }
            }


        }
    }


    /**
     * When the main activity's presenter reports sensor-landscape orientation, the title goes into
     * the header text view; otherwise it goes into the action bar.
     */
    public void setTitle(String title) {
        if (Objects.equals(this.getMainActivity().getPresenter().getScreenOrientation(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
            this.setHeaderTitle(title);
        } else {
            this.setActionBarTitle(title);
        }
    }

    private void setActionBarTitle(String title) {
        ActionBarManager.changeActionBarTitle(getActivity(), title);
    }

    /**
     * The header view is looked up from the root view, and a missing view or detached fragment
     * leaves the title unchanged.
     */
    private void setHeaderTitle(String title) {
        TextView titleView = null;
        if (this.getView()!=null) {
            titleView = this.getView().getRootView().findViewById(R.id.main_recipe_ingredients_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }


    /**
     * After saving, phones rebuild the options menu so onPrepareOptionsMenu swaps save for unsave.
     * Other devices refresh the ingredients child instead, which must already exist from
     * selectRecipeMenuItem(1).
     */
    @Override
    public  void addToFavorites() {
        this.getPresenter().saveToFavorite(true);
        if (DeviceManager.isSmartphone(getContext())) {
            this.getActivity().invalidateOptionsMenu();
        } else {
            mRecipeDetailsPageIngredientsFragment.refreshFavoriteButton();
        }
    }

    /**
     * Mirrors addToFavorites with false, so the menu or the ingredients child shows the save
     * action again.
     */
    @Override
    public void removeFromFavorites() {
        this.getPresenter().saveToFavorite(false);
        if (DeviceManager.isSmartphone(getContext())) {
            this.getActivity().invalidateOptionsMenu();
        } else {
            mRecipeDetailsPageIngredientsFragment.refreshFavoriteButton();
        }
    }

    /**
     * Sends the share URL as plain text through a system chooser whose title is the
     * recipe_detail_share string.
     */
    @Override
    public void share() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, this.getPresenter().getRecipe().getShareUrl());


        startActivity(Intent.createChooser(sendIntent, getString(R.string.recipe_detail_share)));
    }

    /**
     * This getter and those below read the presenter's current recipe on every call, with no
     * caching, so child fragments always see its latest values.
     */
    @Override
    public Collection<RecipeIngredient> getRecipeIngredients() {
        return this.getPresenter().getRecipe().getIngredients();
    }

    @Override
    public String getRecipeTotalTime() {
        return this.getPresenter().getRecipe().getTotalTimeLabel();
    }

    @Override
    public String getRecipePeople() {
        return this.getPresenter().getRecipe().getRecipePeople();
    }

    @Override
    public String getRecipeDescription() {
        return this.getPresenter().getRecipe().getDescription();
    }

    @Override
    public String getRecipeImageUrl() {
        return this.getPresenter().getRecipe().getImageUrl();
    }

    @Override
    public String getRecipeVideoUrl() {
        return this.getPresenter().getRecipe().getVideoUrl();
    }

    @Override
    public String getRecipeNotes() {
        return this.getPresenter().getRecipe().getNotes();
    }

    @Override
    public Collection<RecipePreparationStep> getRecipePreparationSteps() {
        return this.getPresenter().getRecipe().getPreparationSteps();
    }

    @Override
    public String getRecipePreparationTime() {
        return this.getPresenter().getRecipe().getPreparationTimeLabel();
    }

    @Override
    public String getRecipeCookingTime() {
        return this.getPresenter().getRecipe().getCookingTimeLabel();
    }

    /**
     * Reads the flag from the recipe itself, while onPrepareOptionsMenu asks the presenter's
     * isFavoriteRecipe.
     */
    @Override
    public boolean isFavoriteRecipe() {
        return this.getPresenter().getRecipe().isFavorite();
    }

    @Override
    public String getRecipeShareUrl() {
        return this.getPresenter().getRecipe().getShareUrl();
    }

    /**
     * Returns the recipe's ready-made calorie label, like the time getters above.
     */
    @Override
    public String getRecipeCalories() {
        return this.getPresenter().getRecipe().getCaloriesLabel();
    }
}
