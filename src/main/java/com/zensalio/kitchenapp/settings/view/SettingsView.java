package com.zensalio.kitchenapp.settings.view;

import com.telterel.base.BaseView;

/**
 * Interface for the settings (setup) screen View
 */
public interface SettingsView extends BaseView {

    /**
     * Opens the sync screen for the selected category, product and language.
     */
    void startSync();

    void updatesCategories();

    void updatesProducts();

    void updatesLanguages();
}
