/*
 * Shows the notes page of a recipe details screen, reading the notes text from the parent fragment
 * each time the fragment starts. onCreateView inflates the layout and highlights the notes entry
 * in the parent menu, and onStart then calls refreshNotes, which needs that inflated view.
 * onCreateManager creates a MyProductPresenter with this fragment as its MyProductView.
 */
package com.zensalio.kitchenapp.recipes.activity.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telterel.app.BaseManager;
import com.telterel.base.BaseFragment;
import com.telterel.base.BaseView;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.myproduct.presenter.MyProductPresenter;
import com.zensalio.kitchenapp.myproduct.view.MyProductView;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.view.details.RecipesDetailsMainPageView;

import java.nio.charset.Charset;

/**
 * Fragment used for showing the notes of a recipe.
 */

public class RecipeDetailsPageNotesFragment extends BaseFragment implements BaseView, MyProductView {

    /**
     * @see BaseFragment#getNavigationTag()
     */
    @Override
    public String getNavigationTag() {
        return RecipeDetailsPageNotesFragment.class.getName();
    }

    /**
     * @see BaseFragment#onCreateManager()
     */
    @Override
    public BaseManager onCreateManager() {
        // Passes this fragment as the MyProductView that the presenter works with.
        return new MyProductPresenter(this);
    }

    /**
     * @return this fragment parent casted to {@link RecipesDetailsMainPageView}.
     */
    public RecipesDetailsMainPageView getParentFragmentTyped() {
        return (RecipeDetailsMainFragment) getParentFragment();
    }

    /**
     * @see BaseFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnedView = inflater.inflate(R.layout.fragment_recipes_details_notes, null);

        // Select the notes button.
        getParentFragmentTyped().setCurrentRecipeMenuSelectionHighlighted(R.id.recipes_details_button_note, true);

        return returnedView;
    }

    @Override
    public MainActivity getMainActivity() {
        // Satisfies the MyProductView contract without supplying an activity.
        return null;
    }

    /**
     * @see BaseFragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * @see BaseFragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshNotes();
    }

    // -------------------------------------------------------------
    // Setup/Unsetup/Refresh for notes control
    // -------------------------------------------------------------
    public void refreshNotes() {
        boolean isNoContentAvailable = true;
        TextView notesValueControl = getView().findViewById(R.id.recipes_details_notes_value);
        // Set the label text, if found
        if (getParentFragmentTyped() != null) {
            if (getParentFragmentTyped().getRecipeNotes() != null && getParentFragmentTyped().getRecipeNotes().length() > 0) {
                // Rebuilds the notes by encoding them with the platform default charset and
                // decoding those bytes as UTF-8; the result is checked for emptiness again before
                // use.
                String foundRecipeNotes = new String(getParentFragmentTyped().getRecipeNotes().getBytes(), Charset.forName("UTF-8"));
                if (!TextUtils.isEmpty(foundRecipeNotes)) {
                    // Each literal backslash-n pair in the stored text becomes three line breaks,
                    // so a\nb is shown as a, two blank lines, then b.
                    notesValueControl.setText(foundRecipeNotes.replace("\\n", "\n\n\n"));
                    isNoContentAvailable = false;
                }
            }
        }
        // Reached when there is no parent, no notes, or the rebuilt text is empty; only this
        // fallback centers the text.
        if (isNoContentAvailable) {
            // Center the text
            notesValueControl.setGravity(Gravity.CENTER);
            notesValueControl.setText(getString(R.string.common_no_content_available));
        }
    }
}
