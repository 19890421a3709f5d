package com.zensalio.kitchenapp.cooknow.view;

import com.telterel.base.BaseView;

/**
 * Interface presenter related to fragment of My Cook Now
 *
 */
public interface CookNowView extends BaseView {}
