/*
 * Shows a summary of the saved settings (product image, category, model and language) with a
 * modify button. The button opens SettingsActivity and, when it returns RESULT_OK, restarts the
 * hosting activity without a transition. Each resume reloads preferences and locale data, hands
 * them to SettingsRecapPresenter.refreshProduct, then redraws every field from the presenter's
 * product and category. The modify listener is created and attached in onViewCreated and detached
 * in onDestroyView. The title goes to a text view on tablets and to the action bar on phones.
 */
package com.zensalio.kitchenapp.settings.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.telterel.app.BaseManager;
import com.telterel.base.BaseFragment;
import com.zensalio.kitchenapp.base.utils.ActionBarManager;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.presenter.SettingsRecapPresenter;
import com.zensalio.kitchenapp.settings.view.SettingsRecapView;

public class SettingsRecapFragment extends BaseFragment implements SettingsRecapView {

    @Override
    public String getNavigationTag() {
        // Uses the class name as the navigation tag, unlike the two selection pages, which return
        // fixed strings.
        return SettingsRecapFragment.class.getName();
    }

    // Manager

    public SettingsRecapPresenter getPresenter() {
        // Returns the manager built by onCreateManager, which here is always a
        // SettingsRecapPresenter bound to this view.
        return getManager();
    }

    @Override
    public BaseManager onCreateManager() {
        return new SettingsRecapPresenter(this);
    }

    // Lifecycle

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_recap, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCurrentMenuSelectionHighlighted(-1, true);

        if (DeviceManager.isTablet(getContext())) {
            // Tablets get the home-style action bar; phones get one with a back button.
            ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_HOME, null);
        } else {
            ActionBarManager.initActionBar(getActivityTyped(), ActionBarManager.ActionBarCustomStyle.BAR_STYLE_WITH_BACK, null);
        }

        // The button is looked up from getView(), so this must run once the view exists, as it
        // does here.
        setupClickListeners();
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
        // Set in onStart so the title is applied again each time the fragment starts; on tablets
        // this needs the view, which exists by then.
        setTitle(getResources().getString(R.string.settings_title));
    }

    @Override
    public void onResume() {
        super.onResume();

        PrefManager prefManager = PrefManager.getInstance();
        // Preferences and locale data are loaded on every resume, so values saved by
        // SettingsActivity are picked up on return.
        prefManager.load();

        LocaleManager localeManager = LocaleManager.getInstance();
        localeManager.load();

        // The presenter is refreshed first; the refresh calls below all read the product and
        // category it now holds, so this order matters.
        getPresenter().refreshProduct(prefManager, localeManager);

        refreshImage();
        refreshCategory();
        refreshModel();
        refreshLanguage();
        // Runs after setupClickListeners, so the button ends up with the string as written rather
        // than the upper-cased text set there.
        forceToReloadButtonText();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the modify listener and clears the field, so the next view gets a new listener
        // in onViewCreated.
        unsetupClickListeners();
    }

    private void refreshImage() {
        AQuery aq = new AQuery(getActivity());
        String baseUrl = getString(R.string.base_attachments_url);

        ImageView productImage = getView() != null ? getView().findViewById(R.id.settings_recap_image) : null;

        if (productImage != null && getPresenter().getProduct() != null) {
            // The image URL is the attachments base URL from resources joined with the product's
            // image path; nothing loads without a view or a product.
            aq.id(productImage).image((baseUrl + getPresenter().getProduct().getImageUrl()), false, true);
        }
    }

    private void refreshCategory() {
        TextView categoryNameBanner = getView() != null ? getView().findViewById(R.id.settings_recap_category_value) : null;

        String categoryBannerTitle = getResources().getString(R.string.settings_category) + " ";

        if (categoryNameBanner != null) {
            // With no category the banner shows only the label and its trailing space; otherwise
            // it shows label, space and category title.
            categoryBannerTitle = getPresenter().getProductCategory() != null ? categoryBannerTitle + getPresenter().getProductCategory().getTitle() : categoryBannerTitle;
            categoryNameBanner.setText(categoryBannerTitle);
        }
    }

    private void refreshModel() {
        TextView modelNameBanner = getView() != null ? getView().findViewById(R.id.settings_recap_model_value) : null;

        String modelBannerTitle = getResources().getString(R.string.settings_model) + " ";

        if (modelNameBanner != null) {
            modelBannerTitle = getPresenter().getProduct() != null ? modelBannerTitle + getPresenter().getProduct().getTitle() : modelBannerTitle;
            modelNameBanner.setText(modelBannerTitle);
        }
    }

    private void refreshLanguage() {
        TextView languageNameBanner = getView() != null ? getView().findViewById(R.id.settings_recap_language_value) : null;

        String languageBannerTitle = getResources().getString(R.string.settings_language) + " ";

        if (languageNameBanner != null) {
            // The language is shown only when a product is known; without one the banner shows
            // only the label, even if a locale is set.
            languageBannerTitle = getPresenter().getProduct() != null ? languageBannerTitle + getPresenter().getLanguageFromLocale() : languageBannerTitle;
            languageNameBanner.setText(languageBannerTitle);
        }
    }

    private void forceToReloadButtonText() {
        final Button myButton = getView() != null ? getView().findViewById(R.id.settings_recap_modify_button) : null;

        if (myButton != null) {
            myButton.setText(getString(R.string.settings_button_modify));
        }
    }

    // Click listeners

    private View.OnClickListener mModifyButtonListener;

    private void setupClickListeners() {
        if (mModifyButtonListener == null) {
            mModifyButtonListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getMainActivity(), SettingsActivity.class);
                    // The extra is false when the settings are opened from here; the result comes
                    // back to onActivityResult under request code 1875.
                    intent.putExtra("IS_FROM_SETTING_ACTIVITY", false);
                    startActivityForResult(intent, 1875);
                }
            };

            if (getView() != null) {
                Button modifyButton = getView().findViewById(R.id.settings_recap_modify_button);
                modifyButton.setText(getString(R.string.settings_button_modify).toUpperCase());
                modifyButton.setOnClickListener(mModifyButtonListener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 1875 is the request code used when opening the settings from the recap
        if (requestCode == 1875) {
            // Only RESULT_OK restarts; any other result leaves this screen as it is.
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Starts a new instance of the same activity class and finishes the current
                    // one; passing 0 and 0 to overridePendingTransition turns off the switch
                    // animation.
                    Intent intentResult = new Intent(activity, activity.getClass());
                    startActivity(intentResult);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }
        }
    }

    private void unsetupClickListeners() {
        if (mModifyButtonListener != null) {
            if (getView() != null) {
                View modifyButton = getView().findViewById(R.id.settings_recap_modify_button);
                modifyButton.setOnClickListener(null);
            }
            mModifyButtonListener = null;
        }
    }

    public void setTitle(String title) {
        // On tablets the title is drawn in this fragment's own banner and needs the view; on
        // phones it goes to the action bar.
        if (DeviceManager.isTablet(getContext())) {
            if (getView() != null) {
                TextView titleBanner = getView().findViewById(R.id.settings_recap_title);
                if (titleBanner != null) {
                    titleBanner.setText(title);
                }
            }
        } else {
            ActionBarManager.changeActionBarTitle(getActivity(), title);
        }
    }
}
