/*
 * Home screen that shows recipe categories in three horizontal image strips (dishes, ingredients,
 * specials) and routes taps to other screens. Each resume asks the presenter to reload the
 * categories for the saved product, then builds one adapter per strip. The category click listener
 * lives only between onResume and onPause. Its tap handler reads the category id from the tapped
 * view's tag and hands it to the main activity's recipes entry. The options menu opens a settings
 * recap screen, and the home button jumps to the products entry.
 */
package com.zensalio.kitchenapp.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telterel.app.BaseManager;
import com.telterel.base.BaseFragment;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.shared.adapter.ZensaLioRecyclerAdapter;
import com.zensalio.kitchenapp.base.utils.ActionBarManager;
import com.zensalio.kitchenapp.home.presenter.HomePagePresenter;
import com.zensalio.kitchenapp.home.view.HomePageView;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.SettingsRecapFragment;

import java.util.List;

public class HomePageFragment extends BaseFragment implements HomePageView {

    /**
     * Exists only while resumed: created in setupClickListeners and cleared in
     * unsetupClickListeners. It must be set before setupHorizontalListView runs, because the
     * adapters receive whatever this field holds at that moment.
     */
    private View.OnClickListener mCategoryButtonListener;

    /**
     * Returns the manager created in onCreateManager, so it can be null before that has run;
     * callers here check for null before using it.
     */
    public HomePagePresenter getHomePagePresenter() {
        return getManager();
    }

    @Override
    public BaseManager onCreateManager() {
        // The presenter's constructor loads the category lists right away, using this fragment as
        // its view.
        return new HomePagePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent container, so the root view gets no layout parameters from the
        // container.
        View view = inflater.inflate(R.layout.fragment_homepage, null);
        // Without this call onCreateOptionsMenu is not invoked and the settings action does not
        // appear.
        setHasOptionsMenu(true);
        ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_HOME, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: the listener must exist before the strips are built, or their adapters
        // get a null listener.
        setupClickListeners();
        // Rebuilt on every resume, so categories changed elsewhere (for example a different
        // product) show up on return.
        setupHorizontalListView(getView());
        setCurrentMenuSelectionHighlighted(R.id.bottom_menu_home, true);
        setupActionbarProductCategoryImage();
    }

    private void setupActionbarProductCategoryImage() {
        // Skips quietly when no activity is attached, no presenter exists or no product category
        // was loaded.
        if (getActivityTyped() != null && getHomePagePresenter() != null && getHomePagePresenter().getProductCategoryImageUrl() != null) {
            final String url = getString(R.string.base_attachments_url);
            final String imgurl = getHomePagePresenter().getProductCategoryImageUrl();
            if (!TextUtils.isEmpty(imgurl)) {
                // The full address is the base attachments URL plus the stored image path, joined
                // as-is with no separator added.
                ActionBarManager.changeActionBarImage(getActivityTyped(), R.id.ab_product_name, url + imgurl);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the listener; the next onResume creates a new one because the field is then null.
        unsetupClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getNavigationTag() {
        // Uses the class name, so every instance of this fragment shares the same navigation tag.
        return HomePageFragment.class.getName();
    }

    //region - Navigation Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_activity_actions, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_option:
                // Consumes the event so the menu item is not passed on to the activity.
                openSettingsRecap();
                return true;
            case android.R.id.home:
                // 1 = products list menu entry
                getMainActivity().selectMenuItem(1, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    //region - Settings recap
    private void openSettingsRecap() {
        // The recap screen receives a fixed text under the "ACK" key in its arguments.
        Bundle settingsRecapFragmentBundle = new Bundle();
        settingsRecapFragmentBundle.putString("ACK", "SETTINGS RECAP CONTENT");
        SettingsRecapFragment settingsRecapFragment = new SettingsRecapFragment();
        settingsRecapFragment.setArguments(settingsRecapFragmentBundle);

        // Loaded through the shared NavigationManager with fade-in and fade-out animations.
        NavigationManager.getInstance().loadFragment(getMainActivity(), settingsRecapFragment, true, R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
    //endregion

    public void setupClickListeners() {
        // Reuses an existing listener so repeated resumes without a pause do not replace it.
        if (mCategoryButtonListener == null) {
            mCategoryButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter is expected to tag each item view with its category id as a
                    // String; any other tag type would fail this cast.
                    String categoryId = (String)v.getTag();
                    goToCategory(categoryId);
                }
            };
        }
    }

    public void unsetupClickListeners() {
        if (mCategoryButtonListener != null) {
            mCategoryButtonListener = null;
        }
    }

    private void goToCategory(String category) {
        // A tapped item with no tag does nothing.
        if (category != null) {
            Bundle bundle = new Bundle();
            bundle.putString("BKSRC", category);
            // 2 = recipes list menu entry
            getMainActivity().selectMenuItem(2, bundle);
        }
    }

    public void setupHorizontalListView(View parentView) {
        List<Image> dishesImages = null;
        List<Image> ingredientsImages = null;
        List<Image> specialsImages = null;

        // Reloads the product, category and all three lists before reading them, so the strips
        // reflect current preferences.
        if (getHomePagePresenter() != null) {
            getHomePagePresenter().initRecipeCategoriesList();
            dishesImages = getHomePagePresenter().getRecipeCategoriesList(ImageType.DISHES);
            ingredientsImages = getHomePagePresenter().getRecipeCategoriesList(ImageType.INGREDIENTS);
            specialsImages = getHomePagePresenter().getRecipeCategoriesList(ImageType.SPECIALS);
        }


        // A missing list counts as zero. Example: dishes with 3 items, ingredients empty and
        // specials null give 3, 0, 0, which takes the data branch.
        int dimg = dishesImages != null ? dishesImages.size() : 0;
        int ingr = ingredientsImages != null ? ingredientsImages.size() : 0;
        int specs = specialsImages != null ? specialsImages.size() : 0;

        View progressbar = parentView.findViewById(R.id.progressbar_counterpart);
        // If the layout lacks this view, neither the strips nor the no-data label are touched.
        if (progressbar != null) {
            // One non-empty list is enough to build all three strips. Reaching here also means the
            // presenter is non-null, since a null presenter leaves every count at zero.
            if (dimg > 0 || ingr > 0 || specs > 0) {
                TextView noDataLabel = parentView.findViewById(R.id.home_nodata_label);
                noDataLabel.setVisibility(View.GONE);

                progressbar.setVisibility(View.VISIBLE);

                RecyclerView imageScroller_1 = parentView.findViewById(R.id.home_horizontal_image_scroller_1);
                RecyclerView imageScroller_2 = parentView.findViewById(R.id.home_horizontal_image_scroller_2);
                RecyclerView imageScroller_3 = parentView.findViewById(R.id.home_horizontal_image_scroller_3);

                LinearLayoutManager mLayoutManager_1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                // Fixed size lets the RecyclerView skip relayout of itself when adapter contents
                // change.
                imageScroller_1.setHasFixedSize(true);
                imageScroller_1.setLayoutManager(mLayoutManager_1);
                // Fetches the list again rather than reusing dishesImages; it is the same list,
                // and may be null or empty for a type with no categories.
                imageScroller_1.setAdapter(new ZensaLioRecyclerAdapter(getContext(), getHomePagePresenter().getRecipeCategoriesList(ImageType.DISHES), mCategoryButtonListener));

                LinearLayoutManager mLayoutManager_2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                imageScroller_2.setHasFixedSize(true);
                imageScroller_2.setLayoutManager(mLayoutManager_2);
                imageScroller_2.setAdapter(new ZensaLioRecyclerAdapter(getContext(), getHomePagePresenter().getRecipeCategoriesList(ImageType.INGREDIENTS), mCategoryButtonListener));

                LinearLayoutManager mLayoutManager_3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                imageScroller_3.setHasFixedSize(true);
                imageScroller_3.setLayoutManager(mLayoutManager_3);
                imageScroller_3.setAdapter(new ZensaLioRecyclerAdapter(getContext(), getHomePagePresenter().getRecipeCategoriesList(ImageType.SPECIALS), mCategoryButtonListener));

                // One animation object is shared by all three strips so they fade in together
                // after a 400 ms delay.
                Animation animShow = AnimationUtils.loadAnimation( getContext(), android.R.anim.fade_in);
                animShow.setStartOffset(400);

                imageScroller_1.startAnimation(animShow);
                imageScroller_2.startAnimation(animShow);
                imageScroller_3.startAnimation(animShow);
            }
            else {
                // With no categories at all, the progress view is hidden and the no-data label
                // shown instead.
                progressbar.setVisibility(View.GONE);

                TextView noDataLabel = parentView.findViewById(R.id.home_nodata_label);
                noDataLabel.setVisibility(View.VISIBLE);
            }
        }
    }
}
