/*
 * Shows the ingredients page of a recipe details screen, reading every recipe value from the
 * parent fragment returned by getParentFragmentTyped rather than holding recipe data itself.
 * onCreateView inflates the layout, marks the ingredients entry as selected in the parent menu and
 * looks up the grid and, on tablets only, the favorite and share buttons. onStart then fills the
 * image, video icon, people, time, description, calories and ingredients grid, and on tablets sets
 * which buttons are visible. onDestroyView drops adapters, listeners and view references, so the
 * null-checking refresh methods skip those views until the next onCreateView.
 */
package com.zensalio.kitchenapp.recipes.activity.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telterel.app.BaseManager;
import com.telterel.base.BaseFragment;
import com.telterel.base.BaseView;
import com.telterel.utils.ui.SDExpandedGridView;
import com.zensalio.kitchenapp.base.shared.adapter.RecipeIngredientsListAdapter;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.view.details.RecipesDetailsMainPageView;

/**
 * Fragment used for showing the ingredients details of a recipe.
 */

public class RecipeDetailsPageIngredientsFragment extends BaseFragment implements BaseView {

    /**
     * UI component used for add to favorite's recipe button.
     */
    ImageButton addFavoriteButton;
    /**
     * Kept in a field so unsetupButtons can clear it together with its button; only setupButtons
     * assigns it, so it stays null on devices that are not tablets.
     */
    View.OnClickListener addFavoriteButtonClickListener;

    /**
     * UI component used for remove from favorite's recipe button.
     */
    ImageButton removeFavoriteButton;
    /**
     * Same lifecycle as the add listener: set in setupButtons on tablets, cleared in
     * unsetupButtons.
     */
    View.OnClickListener removeFavoriteButtonClickListener;

    /**
     * UI component used for share button.
     */
    ImageButton shareButton;
    /**
     * Same lifecycle as the favorite listeners: set in setupButtons on tablets, cleared in
     * unsetupButtons.
     */
    View.OnClickListener shareButtonClickListener;

    /**
     * UI component used for showing the ingredients list of the recipe.
     */
    SDExpandedGridView ingredientsTableView;

    /**
     * @see BaseFragment#getNavigationTag()
     */
    @Override
    public String getNavigationTag() {
        // The fully qualified class name is the tag, so every instance of this fragment returns
        // the same value.
        return RecipeDetailsPageIngredientsFragment.class.getName();
    }

    /**
     * @return this fragment parent casted to {@link RecipesDetailsMainPageView}.
     */
    public RecipesDetailsMainPageView getParentFragmentTyped() {
        // Casts the parent to the concrete RecipeDetailsMainFragment; this yields null when there
        // is no parent fragment and throws ClassCastException if the parent is some other fragment
        // type.
        return (RecipeDetailsMainFragment) getParentFragment();
    }


    /**
     * @see BaseFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null root, so the container is not used here and the returned view is
        // attached by the fragment framework.
        View returnedView = inflater.inflate(R.layout.fragment_recipes_details_ingredients, null);

        // Select the ingredients button.
        getParentFragmentTyped().setCurrentRecipeMenuSelectionHighlighted(R.id.recipes_details_button_ingredients, true);

        setupIngredientsTableView(returnedView);

        // The favorite and share buttons are looked up and wired only on tablets; elsewhere their
        // fields stay null, which is why onStart and onDestroyView repeat this same check.
        if (DeviceManager.isTablet(getContext())) {
            setupButtons(returnedView);
        }

        //remove the attachment label
        returnedView.findViewById(R.id.recipes_details_attachments_header_label).setVisibility(View.GONE);
        //remove the notes label.
        returnedView.findViewById(R.id.recipes_details_notes_value).setVisibility(View.GONE);

        return returnedView;
    }


    /**
     * @see BaseFragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so getView() returns the inflated layout that each of these
        // refresh methods searches.
        refreshMedia();
        refreshPeople();
        refreshTotalTime();
        // Must follow refreshPeople and refreshTotalTime, because it sizes the two labels from the
        // text lengths those calls just set.
        setBalancedWeight();
        refreshDescription();
        refreshCalories();
        refreshIngredientsTableView();
        if (DeviceManager.isTablet(getContext())) {
            // Only on tablets, where setupButtons has assigned the buttons; refreshShareButton
            // uses shareButton without a null check.
            refreshShareButton();
            refreshFavoriteButton();
        }
    }


    /**
     * @see BaseFragment#onResume()
     */
    @Override
    public void onResume() {
        // Adds nothing to the base behavior; all refreshing happens in onStart.
        super.onResume();
    }


    /**
     * @see BaseFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The buttons are released under the same tablet check that guarded their setup.
        unsetupIngredientsTableView();
        if (DeviceManager.isTablet(getContext())) {
            unsetupButtons();
        }
    }


    // -------------------------------------------------------------
    // Setup/Unsetup/Refresh for buttons & controls
    // -------------------------------------------------------------
    public void setupButtons(View theView) {
        addFavoriteButton = theView.findViewById(R.id.recipes_details_favorite_add_button);
        removeFavoriteButton = theView.findViewById(R.id.recipes_details_favorite_remove_button);
        shareButton = theView.findViewById(R.id.recipes_details_share_button);

        // Each listener reads the parent again at click time and does nothing if the fragment has
        // no parent by then.
        addFavoriteButtonClickListener = view -> {
            if (getParentFragmentTyped() != null) {
                getParentFragmentTyped().addToFavorites();
            }
        };
        removeFavoriteButtonClickListener = view -> {
            if (getParentFragmentTyped() != null) {
                getParentFragmentTyped().removeFromFavorites();
            }
        };
        shareButtonClickListener = view -> {
            if (getParentFragmentTyped() != null) {
                getParentFragmentTyped().share();
            }
        };

        addFavoriteButton.setOnClickListener(addFavoriteButtonClickListener);
        removeFavoriteButton.setOnClickListener(removeFavoriteButtonClickListener);
        shareButton.setOnClickListener(shareButtonClickListener);
    }


    public void unsetupButtons() {
        // Each button is cleared only if setupButtons assigned it; removing the click listener
        // drops the button's reference to the lambda, which captures this fragment.
        if (addFavoriteButton != null) {
            addFavoriteButtonClickListener = null;
            addFavoriteButton.setOnClickListener(null);
            addFavoriteButton = null;
        }
        if (removeFavoriteButton != null) {
            removeFavoriteButtonClickListener = null;
            removeFavoriteButton.setOnClickListener(null);
            removeFavoriteButton = null;
        }
        if (shareButton != null) {
            shareButtonClickListener = null;
            shareButton.setOnClickListener(null);
            shareButton = null;
        }
    }


    // -------------------------------------------------------------
    // Setup/Unsetup/Refresh for ingredients list
    // -------------------------------------------------------------
    public void setupIngredientsTableView(View theView) {
        // Only stores the reference; the adapter is attached later by refreshIngredientsTableView
        // once onStart reads the parent's data.
        ingredientsTableView = theView.findViewById(R.id.recipes_details_ingredients_table);
    }


    public void refreshIngredientsTableView() {
        // Returns without effect when the grid is released or the fragment lacks an activity or
        // parent; otherwise each call builds a new adapter from the parent's current ingredient
        // list and shows the grid.
        if (ingredientsTableView != null && getActivityTyped() != null && getParentFragmentTyped() != null) {
            RecipeIngredientsListAdapter adapter = new RecipeIngredientsListAdapter(getActivityTyped(), getParentFragmentTyped().getRecipeIngredients());
            ingredientsTableView.setAdapter(adapter);
            ingredientsTableView.setVisibility(View.VISIBLE);
        }
    }


    public void unsetupIngredientsTableView() {
        if (ingredientsTableView != null) {
            // Detaching the adapter before dropping the reference stops the destroyed grid from
            // keeping it.
            ingredientsTableView.setAdapter(null);
            ingredientsTableView = null;
        }
    }


    // -------------------------------------------------------------
    // Setup/Unsetup/Refresh for media
    // -------------------------------------------------------------
    public void refreshMedia() {

        // AQuery is bound to the activity and addresses views by id below, so those views are
        // looked up in the activity's hierarchy.
        AQuery theQuery = new AQuery(getActivity());

        final String foundRecipeImageUrl = getParentFragmentTyped().getRecipeImageUrl();
        // An image is requested only for a non-empty path, which is appended to the base
        // attachments URL string resource.
        if (foundRecipeImageUrl != null && foundRecipeImageUrl.length() > 0) {
            String baseAttachment = getString(R.string.base_attachments_url);
            // Shows the progress view while loading, skips the memory cache, uses the file cache,
            // targets a width of 720 pixels and falls back to the placeholder drawable.
            theQuery.progress(R.id.recipes_details_progress).id(R.id.recipes_details_ingredients_image).image(baseAttachment + foundRecipeImageUrl, false, true, 720, R.drawable.placeholder);
        }

        final String foundRecipeVideoUrl = getParentFragmentTyped().getRecipeVideoUrl();
        // With a non-empty video URL the play icon is shown and handles its own touches; otherwise
        // it is made invisible, which keeps its space in the layout.
        if (foundRecipeVideoUrl != null && foundRecipeVideoUrl.length() > 0) {

            final ImageView playVideoIcon = getView().findViewById(R.id.recipes_details_ingredients_play_video_icon);
            playVideoIcon.setVisibility(View.VISIBLE);

            // The listener returns true for every event, so it consumes the whole gesture and
            // draws its own pressed state: swapped icon and 0.8 alpha on down, restored on up or
            // cancel, with only up opening the video.
            getView().findViewById(R.id.recipes_details_ingredients_play_video_icon).setOnTouchListener((view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playVideoIcon.setImageResource(R.drawable.ic_play_video_pressed);
                        view.setAlpha(0.8f);
                        break;
                    case MotionEvent.ACTION_UP:
                        playVideoIcon.setImageResource(R.drawable.ic_play_video);
                        view.setAlpha(1f);
                        // Takes the v query parameter of the stored URL and builds a vnd.youtube
                        // URI from it, so a link with v=abc becomes vnd.youtube:abc; any exception
                        // on the way, such as query lookup on a non-hierarchical URI, is printed
                        // and its message shown as a short toast.
                        try {
                            // Define the video URL
                            Uri uri = Uri.parse("vnd.youtube:" + Uri.parse(foundRecipeVideoUrl).getQueryParameter("v"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            // Only start it if an app can handle it
                            if (isUriAvailable(getContext(), uri)) {
                                startActivity(intent);
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            Toast.makeText(view.getContext(), exc.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // A cancelled gesture restores the icon but opens nothing.
                    case MotionEvent.ACTION_CANCEL:
                        playVideoIcon.setImageResource(R.drawable.ic_play_video);
                        view.setAlpha(1f);
                        break;
                }
                return true;
            });
        } else {
            getView().findViewById(R.id.recipes_details_ingredients_play_video_icon).setVisibility(View.INVISIBLE);
        }
    }


    public boolean isUriAvailable(Context theContext, Uri theUri) {
        // resolveActivity returns null when no installed activity accepts ACTION_VIEW for this
        // URI, so false means startActivity would have no target.
        Intent intent = new Intent(Intent.ACTION_VIEW, theUri);
        return theContext.getPackageManager().resolveActivity(intent, 0) != null;
    }


    // -------------------------------------------------------------
    // Setup/Unsetup/Refresh for time, people & description controls
    // -------------------------------------------------------------
    public void refreshTotalTime() {
        // The label is the localized prefix, one space, then the parent's value; a prefix "Time:"
        // and a value "30 min" give "Time: 30 min".
        TextView totalTimeValueControl = getView().findViewById(R.id.recipes_details_total_time_label_value);
        if (totalTimeValueControl != null) {
            totalTimeValueControl.setText(String.format("%s %s", getText(R.string.recipe_detail_total_time), getParentFragmentTyped().getRecipeTotalTime()));
        }
    }


    public void refreshPeople() {
        // Same pattern as refreshTotalTime, using the people prefix and the parent's people value.
        TextView peopleTypeValueControl = getView().findViewById(R.id.recipes_details_people_label_value);
        if (peopleTypeValueControl != null) {
            peopleTypeValueControl.setText(String.format("%s %s", getText(R.string.recipe_detail_people), getParentFragmentTyped().getRecipePeople()));
        }
    }

    /**
     * Set the balanced weight of people and time label.
     */
    private void setBalancedWeight() {
        // Check if the smartphone is used.
        if (DeviceManager.isSmartphone(getContext()) && getView() != null) {
            // Get content boxes reference.
            LinearLayout mContentBox = getView().findViewById(R.id.recipes_details_ingredients_image_overlap_bottom);
            TextView mTextBoxTime = getView().findViewById(R.id.recipes_details_total_time_label_value);
            TextView mTextBoxPeople = getView().findViewById(R.id.recipes_details_people_label_value);

            // check if they have been correctly found.
            if (mTextBoxTime != null && mTextBoxPeople != null && mContentBox != null) {
                // Lengths come from the texts just set by refreshTotalTime and refreshPeople, with
                // null text counted as zero.
                int mLengthBox1 = mTextBoxTime.getText() != null ? mTextBoxTime.getText().length() : 0;
                int mLengthBox2 = mTextBoxPeople.getText() != null ? mTextBoxPeople.getText().length() : 0;

                // Sum the two length
                int resultLength = mLengthBox1 + mLengthBox2;
                // Each label's weight is 100 minus its percentage of the combined length, in
                // integer arithmetic: lengths 10 and 30 give 100 - 25 = 75 for time and 100 - 75 =
                // 25 for people; truncation can make the pair sum to 101, as lengths 1 and 2 give
                // 67 and 34.
                mContentBox.setWeightSum(100);
                // New LayoutParams replace whatever the layout file set, with match_parent in both
                // dimensions.
                mTextBoxTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (100 - (100 * mLengthBox1 / resultLength))));
                mTextBoxPeople.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (100 - (100 * mLengthBox2 / resultLength))));
            }
        }
    }

    public void refreshDescription() {
        // Sets the parent's description as given, without the null or "null" filtering that
        // refreshCalories applies.
        TextView descriptionControl = getView().findViewById(R.id.recipes_details_description_label);
        if (descriptionControl != null) {
            descriptionControl.setText(getParentFragmentTyped().getRecipeDescription());
        }
    }


    public void refreshCalories() {
        TextView caloriesValueControl = getView().findViewById(R.id.recipes_details_calories_label);
        if (caloriesValueControl != null) {
            String foundCalories = getParentFragmentTyped().getRecipeCalories();
            // The label is hidden for null, empty, or the word null in any case with surrounding
            // spaces, so " NULL " is hidden while "250 kcal" is shown.
            if (foundCalories != null && foundCalories.length() > 0 && !"null".equalsIgnoreCase(foundCalories.trim())) {
                caloriesValueControl.setText(getParentFragmentTyped().getRecipeCalories());
                caloriesValueControl.setVisibility(View.VISIBLE);
            } else {
                caloriesValueControl.setVisibility(View.GONE);
            }
        }
    }


    public void refreshShareButton() {
        // Share is offered only when the parent reports a non-empty share URL; this is called only
        // on tablets, where shareButton is assigned.
        if (getParentFragmentTyped() != null) {
            if (getParentFragmentTyped().getRecipeShareUrl() != null && getParentFragmentTyped().getRecipeShareUrl().length() > 0) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
    }


    public void refreshFavoriteButton() {
        if (getParentFragmentTyped() != null) {
            // Exactly one of the two favorite buttons becomes visible, chosen from the parent's
            // current favorite state; each is null-checked because onDestroyView clears them.
            if (getParentFragmentTyped().isFavoriteRecipe()) {
                if (addFavoriteButton != null) {
                    addFavoriteButton.setVisibility(View.GONE);
                }
                if (removeFavoriteButton != null) {
                    removeFavoriteButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (addFavoriteButton != null) {
                    addFavoriteButton.setVisibility(View.VISIBLE);
                }
                if (removeFavoriteButton != null) {
                    removeFavoriteButton.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * @see BaseFragment#onCreateManager()
     */
    @Override
    public BaseManager onCreateManager() {
        // No manager is created for this fragment.
        return null;
    }
}
