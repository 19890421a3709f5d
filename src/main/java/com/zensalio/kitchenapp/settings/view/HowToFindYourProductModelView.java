package com.zensalio.kitchenapp.settings.view;

import com.telterel.base.BaseView;

/**
 * Interface for the How-to-find-your-product-model screen View
 */
public interface HowToFindYourProductModelView extends BaseView {

}
