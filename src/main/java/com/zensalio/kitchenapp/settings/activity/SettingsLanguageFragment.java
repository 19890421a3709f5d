/*
 * Shows the language step of the settings flow: a list of language labels for the chosen product.
 * A picked label is turned into a locale, stored on the hosting SettingsActivity, and enables the
 * shared continue button. The click listener is built in onResume before the list is looked up and
 * bound. Both are torn down again in onPause, so each resume binds a new listener to a newly found
 * list. updateLanguagesList fills the list from the activity's languages for its current product
 * id and re-checks the activity's current language.
 */
package com.zensalio.kitchenapp.settings.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseFragment;
import com.zensalio.kitchenapp.base.shared.adapter.LanguageListAdapter;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.base.utils.LocaleLoadingManager;
import com.zensalio.kitchenapp.prod.R;

import java.util.Locale;

public class SettingsLanguageFragment extends BaseFragment {

    // Tag

    @Override
    public String getNavigationTag() {
        Log.d("STACK", "FRAGMENT_TO_SETTINGS_LANGUAGE_FRAGMENT");
        return "FRAGMENT_TO_SETTINGS_LANGUAGE_FRAGMENT";
    }

    // Lifecycle

    @Override
    public BaseManager onCreateManager() {
        // Returns no manager, so this page keeps no presenter of its own and reads and writes all
        // selection state through the SettingsActivity.
        return null;
    }

    public SettingsActivity getSettingsActivity() {
        // Casts the host activity, so this fragment may only be attached to a SettingsActivity;
        // any other host throws ClassCastException at the first call.
        return (SettingsActivity) getActivityTyped();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The description label lives in the activity layout outside this fragment, so it is
        // reached through the container's root view rather than the fragment's own view.
        TextView settingsDescription = container.getRootView().findViewById(R.id.settings_description);
        settingsDescription.setText(R.string.setting_description_languages);

        getSettingsActivity().setCurrentPage("SettingsLanguageFragment");
        // The back button is hidden on this page, while the product page shows it.
        getSettingsActivity().setBackButtonVisibility(View.GONE);
        return inflater.inflate(R.layout.fragment_selector_language, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Continue starts disabled and is only enabled once a label resolves to a locale, either
        // from a click or from restoring the current language.
        updateButtonContinue(false);

        // Tablets hide the side panel and phones hide the product-model help button, the reverse
        // of what the product page shows on each device type.
        if (DeviceManager.isTablet(getContext())) {
            getSettingsActivity().setLateralViewVisibility(View.INVISIBLE);
        } else {
            getSettingsActivity().setHowToFindYourProductModelButtonVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener must exist before setupLanguagesList attaches it; in the reverse order the
        // list would be given a null listener and clicks would do nothing.
        setupListViewListeners();
        setupLanguagesList(getView());
        getSettingsActivity().loadCategories();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both teardown steps null their fields, so the next onResume builds a new listener and
        // looks the list view up again.
        unsetupListViewListeners();
        unsetupLanguagesList();
    }

    // Click listeners

    private AdapterView.OnItemClickListener mOnListLanguagesListener;

    private void setupListViewListeners() {
        if (mOnListLanguagesListener == null) {
            mOnListLanguagesListener = new AdapterView.OnItemClickListener() {

                // The locale is found from the visible row label rather than from the position, so
                // each row layout must contain the selector_language_item_label text view.
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setSelected(true);

                    // Get the locale from the text label
                    TextView languageItemLabel = view.findViewById(R.id.selector_language_item_label);
                    String languageLabel = languageItemLabel.getText().toString();

                    Locale locale = LocaleLoadingManager.getInstance(getContext()).getLocaleByLanguageLabel(languageLabel);

                    if (locale != null) {
                        // Stores the locale's string form; for example a locale with language fr
                        // and country FR is stored as fr_FR.
                        getSettingsActivity().setLanguageId(locale.toString());
                        updateButtonContinue(true);
                    } else {
                        // A label with no locale leaves the stored language id and the continue
                        // button as they were and only shows an error toast.
                        Toast.makeText(getContext(), getString(R.string.alert_error), Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }
    }

    private void unsetupListViewListeners() {
        if (mOnListLanguagesListener != null) {
            mOnListLanguagesListener = null;
        }
    }

    private ListView mListLanguages;

    public void setupLanguagesList(View view) {
        // Binds only once per resume; the null check relies on unsetupLanguagesList clearing the
        // field in onPause.
        if (this.mListLanguages == null) {
            this.mListLanguages = view.findViewById(R.id.fragment_selector_language_listview);
            this.mListLanguages.setOnItemClickListener(mOnListLanguagesListener);
        }
    }

    /**
     * Rebuilds the adapter on every call from the activity's languages for its current product id;
     * it does nothing while the fragment has no view.
     */
    public void updateLanguagesList() {
        if (getView() != null) {
            final View nothingToShowMessage = getView().findViewById(R.id.fragment_selector_language_listview_nodata_label);

            if (this.mListLanguages != null) {

                String productId = getSettingsActivity().getProductId();

                final String[] languagesList = getSettingsActivity().getLanguagesList(productId);

                // A null or empty array hides the list and shows the no-data label instead.
                if (languagesList != null && languagesList.length > 0) {

                    LanguageListAdapter languageListAdapter = new LanguageListAdapter(getActivityTyped(), languagesList);
                    this.mListLanguages.setAdapter(languageListAdapter);

                    String currentLanguage = getSettingsActivity().getCurrentLanguage();

                    if (currentLanguage != null) {
                        // Try to restore selected language
                        for (int index = 0; index < languagesList.length; index++) {
                            String language = languagesList[index];
                            if (currentLanguage.equals(language)) {
                                // Set selection
                                this.mListLanguages.setItemChecked(index, true);
                                this.mListLanguages.setSelection(index);

                                // Restoring a language also stores its locale id, so continue can
                                // be enabled without any click; if the label has no locale, the
                                // row is checked but continue is left as it was.
                                Locale locale = LocaleLoadingManager.getInstance(getContext()).getLocaleByLanguageLabel(language);
                                if (locale != null) {
                                    getSettingsActivity().setLanguageId(locale.toString());
                                    updateButtonContinue(true);
                                }
                            }
                        }
                    }

                    this.mListLanguages.setVisibility(View.VISIBLE);
                    // The no-data label is looked up outside the null check on the list, so the
                    // layout must contain it or this line throws.
                    nothingToShowMessage.setVisibility(View.GONE);

                } else {
                    this.mListLanguages.setVisibility(View.GONE);
                    nothingToShowMessage.setVisibility(View.VISIBLE);
                }
            } else {
                // Show nothing to show message
                nothingToShowMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void unsetupLanguagesList() {
        if (this.mListLanguages != null) {
            this.mListLanguages.setOnItemClickListener(null);
            this.mListLanguages = null;
        }
    }

    /**
     * The continue button belongs to the activity layout, so it is found from the root view;
     * before the view exists the call has no effect.
     */
    public void updateButtonContinue(boolean enabled) {
        if (getView() != null) {
            View buttonContinue = getView().getRootView().findViewById(R.id.settings_next_button);
            buttonContinue.setEnabled(enabled);
        }
    }
}
