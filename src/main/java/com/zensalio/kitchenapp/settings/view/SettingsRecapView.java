package com.zensalio.kitchenapp.settings.view;

import com.telterel.base.BaseView;

/**
 * Interface for the settings recap screen View
 */
public interface SettingsRecapView extends BaseView {}
