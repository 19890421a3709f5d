package com.telterel.base;

import com.telterel.app.BaseManagerHostInterface;

/**
 * The view a BasePresenter drives; getContext and onCreateManager come from
 * BaseManagerHostInterface.
 */
public interface BaseView extends BaseManagerHostInterface {
}
