package com.zensalio.kitchenapp.myproduct.view;

import com.telterel.base.BaseView;

/**
 * Interface presenter related to fragment of My Product
 */
public interface MyProductView extends BaseView {}
