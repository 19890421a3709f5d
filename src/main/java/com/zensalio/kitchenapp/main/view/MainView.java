package com.zensalio.kitchenapp.main.view;

import com.telterel.base.BaseView;

/**
 * Interface presenter related to the main activity
 */
public interface MainView extends BaseView {}
