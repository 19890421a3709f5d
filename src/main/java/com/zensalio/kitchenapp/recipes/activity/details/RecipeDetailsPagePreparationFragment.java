/*
 * Shows the preparation page of a recipe details screen: cooking time, preparation time and a list
 * of preparation steps, all read from the parent fragment. onCreateView inflates the layout,
 * highlights the preparation entry in the parent menu and looks up the steps list. onStart fills
 * the two time labels and then balances their widths on phones, while onResume attaches a new
 * steps adapter, so the list is rebuilt each time the fragment resumes. onDestroyView detaches the
 * adapter and drops the list reference.
 */
package com.zensalio.kitchenapp.recipes.activity.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telterel.app.BaseManager;
import com.telterel.base.BaseFragment;
import com.telterel.base.BaseView;
import com.zensalio.kitchenapp.base.shared.adapter.RecipePreparationStepsListAdapter;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipePreparationStep;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.view.details.RecipesDetailsMainPageView;

import java.util.Collection;

/**
 * Fragment used for showing the preparation details of a recipe.
 */

public class RecipeDetailsPagePreparationFragment extends BaseFragment implements BaseView {

    /**
     * UI component used for showing the preparation steps of this recipe.
     */
    ListView stepsListView;

    /**
     * @see BaseFragment#getNavigationTag()
     */
    @Override
    public String getNavigationTag() {
        return RecipeDetailsPagePreparationFragment.class.getName();
    }

    /**
     * @return this fragment parent casted to {@link RecipesDetailsMainPageView}.
     */
    public RecipesDetailsMainPageView getParentFragmentTyped() {
        // Casts the parent to RecipeDetailsMainFragment; null without a parent, ClassCastException
        // for any other parent type.
        return (RecipeDetailsMainFragment) getParentFragment();
    }


    /**
     * @see BaseFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnedView = inflater.inflate(R.layout.fragment_recipes_details_preparation, null);

        // Select the preparation button.
        getParentFragmentTyped().setCurrentRecipeMenuSelectionHighlighted(R.id.recipes_details_button_preparation, true);

        // Must run before onResume, whose refresh does nothing while the list reference is null.
        setupPreparationStepsListView(returnedView);

        return returnedView;
    }


    /**
     * @see BaseFragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Both labels are filled before setBalancedWeight, which sizes them from these texts.
        refreshCookingTime();
        refreshPreparationTime();
        setBalancedWeight();
    }


    /**
     * @see BaseFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Unlike the time labels, the steps list is refreshed on every resume, not only on start.
        refreshPreparationStepsListView();
    }


    /**
     * @see BaseFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsetupPreparationStepsListView();
    }


    // -------------------------------------------------------------
    // Setup/Unsetup/Refresh for preparation steps list
    // -------------------------------------------------------------
    public void setupPreparationStepsListView(View theView) {
        // Keeps an existing reference; after onDestroyView nulls it, the next onCreateView looks
        // it up in the new layout.
        if (stepsListView == null) {
            stepsListView = theView.findViewById(R.id.recipes_details_preparation_steps_listview);
        }
    }


    public void refreshPreparationStepsListView() {
        if (stepsListView != null) {
            View noDataLabel = getView().findViewById(R.id.recipes_details_preparation_steps_nodata_label);

            if (getParentFragmentTyped() != null) {
                Collection<RecipePreparationStep> foundStepsList = getParentFragmentTyped().getRecipePreparationSteps();
                // A non-empty collection gets a new adapter and hides the no-data label; null or
                // empty shows the label and hides the list, and nothing changes when there is no
                // parent.
                if (foundStepsList != null && foundStepsList.size() > 0) {
                    RecipePreparationStepsListAdapter preparationStepsListAdapter = new RecipePreparationStepsListAdapter(getActivityTyped(), foundStepsList);
                    stepsListView.setAdapter(preparationStepsListAdapter);
                    noDataLabel.setVisibility(View.GONE);
                    stepsListView.setVisibility(View.VISIBLE);
                } else {
                    noDataLabel.setVisibility(View.VISIBLE);
                    stepsListView.setVisibility(View.GONE);
                }
            }
        }
    }


    public void unsetupPreparationStepsListView() {
        if (stepsListView != null) {
            // Detaches the adapter and clears the reference so the destroyed list is not kept.
            stepsListView.setAdapter(null);
            stepsListView = null;
        }
    }


    // -------------------------------------------------------------
    // Setup/Unsetup/Refresh for cooking times controls
    // -------------------------------------------------------------
    public void refreshCookingTime() {

        TextView totalTimeValueControl = null;
        // Without a view the label stays null and nothing is written.
        if (getView() != null) {
            totalTimeValueControl = getView().findViewById(R.id.recipes_details_cooking_time_label_value);
        }
        if (totalTimeValueControl != null) {
            // The label is the cooking time prefix, one space, then the parent's cooking time
            // value.
            totalTimeValueControl.setText(String.format("%s %s", getString(R.string.recipe_detail_cooking_time), getParentFragmentTyped().getRecipeCookingTime()));
        }
    }

    public void refreshPreparationTime() {
        TextView totalTimeValueControl = null;
        if (getView() != null) {
            totalTimeValueControl = getView().findViewById(R.id.recipes_details_preparation_time_label_value);
        }
        if (totalTimeValueControl != null) {
            // Same format as the cooking time label, with the preparation prefix and value.
            totalTimeValueControl.setText(String.format("%s %s", getString(R.string.recipe_detail_preparation_time), getParentFragmentTyped().getRecipePreparationTime()));
        }
    }

    /**
     * Set the balanced weight of preparation and cooking time label.
     */
    private void setBalancedWeight() {
        // Check if the smartphone is used.
        if (DeviceManager.isSmartphone(getContext()) && getView() != null) {
            // Get content boxes reference.
            LinearLayout mContentBox = getView().findViewById(R.id.recipes_details_preparation_overlap_top);
            TextView mTextBoxTime = getView().findViewById(R.id.recipes_details_cooking_time_label_value);
            TextView mTextBoxPreparationTime = getView().findViewById(R.id.recipes_details_preparation_time_label_value);

            // check if they have been correctly found.
            if (mTextBoxTime != null && mTextBoxPreparationTime != null && mContentBox != null) {
                // Lengths of the texts set by refreshCookingTime and refreshPreparationTime,
                // counting null as zero.
                int mLengthBox1 = mTextBoxTime.getText() != null ? mTextBoxTime.getText().length() : 0;
                int mLengthBox2 = mTextBoxPreparationTime.getText() != null ? mTextBoxPreparationTime.getText().length() : 0;

                // Sum the two length
                int resultLength = mLengthBox1 + mLengthBox2;
                // Weights are 100 minus each label's integer percentage of the combined length:
                // lengths 12 and 8 give 100 - 60 = 40 for cooking and 100 - 40 = 60 for
                // preparation; both labels get new match_parent LayoutParams.
                mContentBox.setWeightSum(100);
                mTextBoxTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (100 - (100 * mLengthBox1 / resultLength))));
                mTextBoxPreparationTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (100 - (100 * mLengthBox2 / resultLength))));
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
