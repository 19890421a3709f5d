package com.zensalio.kitchenapp.sync.view;

import com.telterel.base.BaseActivity;
import com.telterel.base.BaseView;

import java.util.List;

/**
 * Interface for the sync screen View
 */
public interface SyncView extends BaseView {

    BaseActivity getActivity();

    void onStartSync();

    /**
     * @param imagesToDownloadUrlArray urls of the images still to download
     * @param imagesDimension          total bytes of those images
     * @param errorMessage             null when the sync succeeded
     */
    void onEndSync(List<String> imagesToDownloadUrlArray, long imagesDimension, String errorMessage);
}
