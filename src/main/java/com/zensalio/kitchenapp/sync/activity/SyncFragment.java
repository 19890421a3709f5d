/*
 * Draws the sync screen: a loading indicator, a clip-drawable bar with a size label for image
 * downloads, and a prompt asking whether to download images. SyncActivity drives it through
 * showProgress, ShowAndUpdateClipProgress and showDownloadImagesDialog. The prompt's two buttons
 * call back into the host's startDownloadImages or cancelImagesDownload. Each update method looks
 * its views up through getView, so calls made while the fragment has no view do nothing.
 */
package com.zensalio.kitchenapp.sync.activity;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.app.BaseManager;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseFragment;
import com.zensalio.kitchenapp.prod.R;

import java.text.DecimalFormat;

/**
 * Fragment to provide UI for the Sync screen.
 */
public class SyncFragment extends BaseFragment {

    // LIFECYCLE

    public SyncActivity getSyncActivity() {
        // The host activity must be a SyncActivity, or this cast throws.
        return (SyncActivity) getActivityTyped();
    }

    @Override
    public BaseManager onCreateManager() {
        // No manager of its own; the activity's presenter drives this fragment.
        return null;
    }

    @Override
    public String getNavigationTag() {
        Log.d("STACK",SyncFragment.class.getName());
        return SyncFragment.class.getName();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate XML
        View view = inflater.inflate(R.layout.fragment_sync, null);
        // Init various UI
        initUI(view);
        // buttons listeners
        setupClickListeners(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsetupClickListeners(getView());
    }

    // METHODS
    public void initUI(View mainView) {
        // The download prompt starts hidden and is shown only through showDownloadImagesDialog.
        // Its view must exist in the layout, because this lookup is not null-checked.
        if (mainView != null) {
            //hide downloadimages dialog
            View mDownloadImagesDialogView = mainView.findViewById(R.id.fragment_sync_download_images_dialog_content);
            mDownloadImagesDialogView.setVisibility(View.GONE);

            TextView progressBarLabelTV = mainView.findViewById(R.id.progressbar_label);
            if (progressBarLabelTV != null) {
                progressBarLabelTV.setText(R.string.sync_loading);
            }

        }
    }

    /**
     * Sets up the buttons of the download images dialog.
     */
    private void setupClickListeners(View root) {
        // The back-labelled button cancels the download and the continue-labelled button starts
        // it. Both buttons must exist in the layout; their labels are upper-cased with the default
        // locale.
        Button buttonOnDemand = root.findViewById(R.id.sync_download_images_button_ondemand);
        buttonOnDemand.setText(getString(R.string.setting_button_back).toUpperCase());
        buttonOnDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelImagesDownload();
            }
        });
        Button buttonNow = root.findViewById(R.id.sync_download_images_button_now);
        buttonNow.setText(getString(R.string.setting_button_continue).toUpperCase());
        buttonNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadNow();
            }
        });
    }


    /**
     * Clears the button listeners, so the buttons stop holding references to this fragment.
     */
    private void unsetupClickListeners(View root) {
        Button buttonOnDemand = root.findViewById(R.id.sync_download_images_button_ondemand);
        if (buttonOnDemand != null) {
            buttonOnDemand.setOnClickListener(null);
        }

        Button buttonNow = root.findViewById(R.id.sync_download_images_button_now);
        if (buttonNow != null) {
            buttonNow.setOnClickListener(null);
        }
    }

    public void showProgress(boolean show) {
        if (getView() != null) {
            View progressView = getView().findViewById(R.id.fragment_sync_progress);
            if (progressView != null) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The ClipDrawable level runs from 0 to 10000. Example: 3 of 12 images gives 10000*3/12 =
     * 2500, a quarter of the bar. With 5,242,880 total bytes, the downloaded share is 1,310,720
     * bytes, so the label reads "1.25 MB / 5.00 MB". Zero images gives level 0, and the image
     * view's drawable must be a ClipDrawable.
     */
    public void ShowAndUpdateClipProgress(boolean show, long totalBytes, int numOfImages,
                                          int numOfImagesDownloaded) {
        if (getView() != null) {

            View downloadProgressView = getView().findViewById(R.id.fragment_sync_clipprogress);
            if (downloadProgressView != null) {
                if (show) {
                    downloadProgressView.setVisibility(View.VISIBLE);

                    //update clip progress
                    int level = (numOfImages == 0) ? 0 : 10000 * numOfImagesDownloaded / numOfImages;

                    ImageView imageView = getView().findViewById(R.id.sync_download_images_clip);
                    ClipDrawable drawable = (ClipDrawable) imageView.getDrawable();
                    drawable.setLevel(level);

                    //update text
                    TextView txtFilesize = getView().findViewById(R.id.sync_download_images_text_filesize_update);

                    if (txtFilesize != null) {
                        if (totalBytes > 0) {
                            //update actual dimension
                            double sizeKiloByte = totalBytes / 1024.0;
                            double sizeMegaByte = sizeKiloByte / 1024.0;
                            long actualSize = (numOfImages == 0) ? 0 : (totalBytes * numOfImagesDownloaded / numOfImages);
                            double actualSizeKiloByte = actualSize / 1024.0;

                            DecimalFormat decimalFormatKB = new DecimalFormat("0.00");

                            String message = "";

                            // The MB branch needs strictly more than 1 MB: exactly 1,048,576 bytes
                            // shows "1024.00 KB" as the total. At 1024 bytes or fewer, the label
                            // is empty but still visible.
                            if (sizeMegaByte > 1) {
                                // display MB:
                                message = decimalFormatKB.format(actualSizeKiloByte /= 1024).concat(" MB / ");
                                message += decimalFormatKB.format(sizeMegaByte).concat(" MB");
                            } else {
                                if (sizeKiloByte > 1) {
                                    // display KB:
                                    message = decimalFormatKB.format(actualSizeKiloByte).concat(" KB / ");
                                    message += decimalFormatKB.format(sizeKiloByte).concat(" KB");
                                }
                            }

                            txtFilesize.setText(message);
                            txtFilesize.setVisibility(View.VISIBLE);
                        } else {
                            txtFilesize.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    downloadProgressView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Example: 800,000 bytes is 781.25 KB, shown as "781.25 KB". A size of zero or less hides the
     * label (GONE here, INVISIBLE in the clip progress); 1024 bytes or fewer leaves it empty.
     */
    public void showDownloadImagesDialog(boolean show, long totalBytes) {
        if (getView() == null) {
            return;
        }

        //update text
        View dlg = getView().findViewById(R.id.fragment_sync_download_images_dialog_content);
        if (dlg != null) {
            dlg.setVisibility(show ? View.VISIBLE : View.GONE);
            TextView txtFilesize = dlg.findViewById(R.id.sync_download_images_text_filesize);
            if (txtFilesize != null) {
                if (totalBytes > 0) {
                    //update actual dimension
                    double sizeKiloByte = totalBytes / 1024.0;
                    double sizeMegaByte = sizeKiloByte / 1024.0;

                    DecimalFormat decimalFormatKB = new DecimalFormat("0.00");

                    String message = "";

                    if (sizeMegaByte > 1) {
                        // display MB:
                        message = decimalFormatKB.format(sizeMegaByte).concat(" MB");
                    } else {
                        if (sizeKiloByte > 1) {
                            // display KB:
                            message = decimalFormatKB.format(sizeKiloByte).concat(" KB");
                        }
                    }

                    txtFilesize.setText(message);
                    txtFilesize.setVisibility(View.VISIBLE);
                } else {
                    txtFilesize.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Does nothing when no SyncActivity hosts this fragment.
     */
    public void downloadNow() {
        if (getSyncActivity() != null) {
            getSyncActivity().startDownloadImages();
        }
    }

    public void cancelImagesDownload() {
        if (getSyncActivity() != null) {
            getSyncActivity().cancelImagesDownload();
        }
    }
}
