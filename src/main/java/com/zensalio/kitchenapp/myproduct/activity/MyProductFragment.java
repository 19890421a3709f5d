/*
 * Shows the detail screen for one product: a title built from the category and product names, an
 * image, an optional video link, an HTML description, links to technical data, manual and warranty
 * PDFs, and attachment and document lists. MyProductPresenter supplies the product and its
 * category. onViewCreated sets the action bar by screen orientation, shows the description tab and
 * registers two download receivers. onStart wires the click listeners and then refreshes every
 * section, and onDestroyView undoes the listeners and the receivers. A manual or warranty tap goes
 * through startDownload and the permission dispatcher to fireDownload, which queues the PDF in
 * DownloadManager; mOnComplete then offers an app to open the finished file.
 */
package com.zensalio.kitchenapp.myproduct.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.androidquery.AQuery;
import com.telterel.app.utils.Log;
import com.telterel.base.BaseFragment;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Attachment;
import com.zensalio.kitchenapp.base.shared.model.bo.Document;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.ProductCategory;
import com.zensalio.kitchenapp.base.utils.ActionBarManager;
import com.zensalio.kitchenapp.base.utils.DeviceManager;
import com.zensalio.kitchenapp.base.utils.ResourcesManager;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.myproduct.presenter.MyProductPresenter;
import com.zensalio.kitchenapp.myproduct.view.MyProductView;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.SettingsRecapFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import permissions.dispatcher.PermissionRequest;

/**
 * Product detail fragment, for one product.
 */
public class MyProductFragment extends BaseFragment implements MyProductView {
    private static final String TAG = MyProductFragment.class.getSimpleName();

    private Button mBtDescription;

    private Button mBtAttachment;

    private Button mBtDocuments;

    /**
     * Description, attachment and document panels; selectTab makes exactly one of them VISIBLE and
     * the other two INVISIBLE.
     */
    private View mVDescriptionContainer;

    private View mVAttachmentContainer;

    private View mVDocumentsContainer;

    private ListView mLvAttachments;

    private ListView mLvDocuments;

    /**
     * Set in setupDownloadManager and cleared in unsetupDownloadManager; fireDownload enqueues
     * requests with it and mOnComplete queries it for the finished file.
     */
    private DownloadManager mDownloadManager;

    /**
     * Looked up in setupClickListeners. refreshButtons uses it to show or hide the warranty link,
     * and startDownload compares the clicked view with it to choose the warranty PDF.
     */
    private View mWarrantyContainer;

    /**
     * A non-null value means the warranty listener is already attached, so setupClickListeners
     * does not attach it again; unsetupClickListeners sets it back to null.
     */
    private View.OnClickListener mWarrantyListener;

    /**
     * Manual counterpart of mWarrantyContainer: found in setupClickListeners, and read by
     * refreshButtons and startDownload.
     */
    private View mManualContainer;

    private View.OnClickListener mManualListener;

    private View.OnClickListener mTechDataListener;

    /**
     * Both adapters are rebuilt from the current product on each refreshAdapters call.
     */
    private AttachmentAdapter mAttachmentAdapter;

    private DocumentAdapter mDocumentAdapter;

    /**
     * Get the navigation tag for the fragment.
     *
     * @return The navigation tag
     */
    @Override
    public String getNavigationTag() {
        return MyProductFragment.class.getName();
    }

    /**
     * Get instance of Presenter.
     *
     * @return Presenter of MyProductFragment: MyProductPresenter.
     */
    public MyProductPresenter getPresenter() {
        // getManager yields a MyProductPresenter because onCreateManager always creates one.
        return getManager();
    }

    /**
     * Create the presenter of this fragment.
     *
     * @return the new MyProductPresenter.
     */
    @Override
    public MyProductPresenter onCreateManager() {
        return new MyProductPresenter(this);
    }

    /**
     * Get the activity cast in the right type (if needed).
     *
     * @return The activity
     */
    @Override
    public MainActivity getMainActivity() {
        // Unchecked cast; it assumes the hosting activity is a MainActivity, and this fragment
        // reads that activity's presenter for the screen orientation.
        return (MainActivity) getActivity();
    }

    /**
     * Create view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        /**
         * Init View.
         */
        view = inflater.inflate(R.layout.fragment_myproduct, null);
        // Provisional value only; onViewCreated sets it again from the screen orientation.
        setHasOptionsMenu(true);

        mVDescriptionContainer = view.findViewById(R.id.myproduct_description);
        mVAttachmentContainer = view.findViewById(R.id.myproduct_attachments);
        mVDocumentsContainer = view.findViewById(R.id.myproduct_documents);

        mLvAttachments = view.findViewById(R.id.myproduct_attachment_listview);
        mLvDocuments = view.findViewById(R.id.myproduct_documents_listview);

        /** Uppercase the three buttons text. */
        mBtDescription = view.findViewById(R.id.myproduct_bt_description);
        // The label is uppercased at runtime from whatever text the layout holds, so the resource
        // string can stay in normal case.
        mBtDescription.setText(mBtDescription.getText().toString().toUpperCase());

        mBtAttachment = view.findViewById(R.id.myproduct_bt_attachments);
        mBtAttachment.setText(mBtAttachment.getText().toString().toUpperCase());

        mBtDocuments = view.findViewById(R.id.myproduct_bt_documents);
        mBtDocuments.setText(mBtDocuments.getText().toString().toUpperCase());

        RelativeLayout titleContainer = view.findViewById(R.id.myproduct_detail_title_container);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCurrentMenuSelectionHighlighted(R.id.bottom_menu_myproduct, true);

        // Only sensor landscape gets the options menu and the home-style action bar. Any other
        // orientation value, including null (Objects.equals handles it), gets the back-button
        // style and no menu.
        if (!Objects.equals(getMainActivity().getPresenter().getScreenOrientation(),
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
            setHasOptionsMenu(false);
            ActionBarManager.initActionBar(getActivityTyped(),
                    ActionBarManager.ActionBarCustomStyle.BAR_STYLE_WITH_BACK, null);
        } else {
            setHasOptionsMenu(true);
            ActionBarManager.initActionBar(getActivityTyped(),
                    ActionBarManager.ActionBarCustomStyle.BAR_STYLE_HOME, null);
        }

        DeviceManager.isSmartphone(getMainActivity());

        // Tab 0 is the description panel, so the screen always opens on it.
        selectTab(0);
        // Registers the two receivers that unsetupDownloadManager removes in onDestroyView; the
        // two calls must stay paired.
        setupDownloadManager();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu's only handled item is action_option, which onOptionsItemSelected routes to
        // openSettingsRecap.
        inflater.inflate(R.menu.main_activity_actions, menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant result to MyProductFragmentPermissionsDispatcher, which completes the
        // storage permission check that startDownload began.
        MyProductFragmentPermissionsDispatcher.onRequestPermissionsResult(this,
                requestCode, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // Open and display the settings recap section.
        case R.id.action_option:
            openSettingsRecap();
            return true;
        default:
            /** Do nothing. */
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Display the "Settings Recap" information section.
     */
    private void openSettingsRecap() {
        SettingsRecapFragment settingsFragment;
        Bundle extras;

        /** Display SettingsRecapFragment. */
        settingsFragment = new SettingsRecapFragment();
        extras = new Bundle();
        // The recap fragment gets a fixed string under the key "ACK" as its argument.
        extras.putString("ACK", "SETTINGS RECAP CONTENT");
        settingsFragment.setArguments(extras);

        // The fade-in and fade-out animations come from the stetho library's R class rather than
        // from this app's resources.
        NavigationManager.getInstance().loadFragment(getMainActivity(), settingsFragment, true,
                com.facebook.stetho.R.anim.abc_fade_in, com.facebook.stetho.R.anim.abc_fade_out);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Runs on every start. setupClickListeners must come before refreshButtons because it assigns
     * mManualContainer and mWarrantyContainer, and refreshButtons skips any container that is
     * still null.
     */
    @Override
    public void onStart() {
        super.onStart();

        /** Set click listeners. */
        setupClickListeners();

        refreshActionbarTitle();

        refreshTitle();

        refreshImage();

        refreshDescription();

        refreshButtons();

        refreshAdapters();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Listener fields are cleared so the next onStart attaches fresh listeners to the new view,
     * and the receivers registered in onViewCreated are unregistered here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unsetupClickListeners();

        unsetupDownloadManager();
    }

    /**
     * Refresh the action bar, displaying the image of the product category.
     */
    private void refreshActionbarTitle() {
        String attachmentUrl;

        // The image URL is the base attachments URL followed by the category's image path. In
        // landscape the image goes into the ab_product_name view; otherwise it goes into
        // ab_title_image. Nothing changes when the presenter, the category or its image is null.
        attachmentUrl = getString(R.string.base_attachments_url);
        if (null != getPresenter() && null != getPresenter().getProductCategory() &&
                null != getPresenter().getProductCategory().getImage()) {
            if (!Objects.equals(getMainActivity().getPresenter().getScreenOrientation(),
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) {
                ActionBarManager.changeActionBarImage(getContext(), R.id.ab_title_image,
                        attachmentUrl + getPresenter().getProductCategory().getImage());
            } else {
                ActionBarManager.changeActionBarImage(getContext(), R.id.ab_product_name,
                        attachmentUrl + getPresenter().getProductCategory().getImage());
            }
        }
    }

    /**
     * Hides the tab buttons, shows the label row, and writes "category product" in uppercase. For
     * example, category "Ovens" and product "X200" give "OVENS X200"; a category alone gives
     * "OVENS " with a trailing space; a product alone gives "X200"; neither gives an empty title.
     */
    private void refreshTitle() {
        View titleContainer;
        View labelContainer;

        if (null == getPresenter() ||
                null == getView()) {
            return;
        }

        labelContainer = getView().findViewById(R.id.myproduct_detail_title_label_container);
        titleContainer = getView().findViewById(R.id.myproduct_tab_buttons_container);
        if (null != titleContainer) {
            titleContainer.setVisibility(View.GONE);
        }
        if (null != labelContainer) {
            labelContainer.setVisibility(View.VISIBLE);
        }

        TextView tvTitle = getView().findViewById(R.id.myproduct_detail_title);
        if (null != tvTitle) {
            String text;
            String category = null;
            String product = null;
            ProductCategory productCategory = getPresenter().getProductCategory();
            if (null != productCategory) {
                category = productCategory.getTitle();
            }
            Product prod = getPresenter().getProduct();
            if (null != prod) {
                product = prod.getTitle();
            }

            text = null == category ? "" : category + " ";
            if (null != product) {
                text += product;
            }

            tvTitle.setText(text.toUpperCase());
        }
    }

    private void refreshImage() {
        AQuery aQueryImage;
        View videoPreview;
        String attachmentUrl;

        aQueryImage = new AQuery(getActivity());
        attachmentUrl = getString(R.string.base_attachments_url);

        Product product = getPresenter().getProduct();

        // AQuery loads the image from the base URL plus the product's relative path; the two flags
        // turn the memory cache off and the file cache on.
        aQueryImage.id(R.id.myproduct_detail_image).image(
                attachmentUrl + product.getImageUrl(), false, true);

        // The video tooltip and the title container are looked up in the activity rather than in
        // this fragment's view.
        videoPreview = getActivity().findViewById(R.id.list_recipes_preparation_video_tooltip);
        if (null != product.getVideoUrl() && isValidYouTubeURL(product.getVideoUrl())) {
            videoPreview.setVisibility(View.VISIBLE);
            View titleContainer = getActivity().findViewById(R.id.myproduct_detail_title_container);
            // Tapping the title opens the video URL with ACTION_VIEW only when isUriAvailable
            // finds an app for it; otherwise the tap does nothing. Parse or launch errors are
            // logged and shown in a toast.
            titleContainer.setOnClickListener(v -> {
                try {
                    Uri uri = Uri.parse(product.getVideoUrl());

                    if (isUriAvailable(getContext(), uri)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                    Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            videoPreview.setVisibility(View.INVISIBLE);
            View titleContainer = getActivity().findViewById(R.id.myproduct_detail_title_container);
            // The listener is removed so that a click handler attached on an earlier start does
            // not stay active when the product has no valid video.
            titleContainer.setOnClickListener(null);
        }
    }

    /**
     * Show the product description in the web view.
     */
    private void refreshDescription() {
        WebView webView;
        StringBuilder strBuilder;

        webView = null;
        if (null != getView()) {
            webView = getView().findViewById(R.id.myproduct_detail_description);
        }
        // Nothing is rendered when the view or the web view is missing.
        if (null == webView) {
            return;
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = webView.getSettings();

        if (null != settings) {
            // The web view reads the description as UTF-8 text.
            settings.setDefaultTextEncodingName("UTF-8");
        }

        strBuilder = new StringBuilder();
        strBuilder.append(getPresenter().getProduct().getDescription());

        if (!TextUtils.isEmpty(strBuilder)) {
            String stringData = strBuilder.toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Each CRLF or LF becomes an HTML line break, so plain-text line breaks show in
                // the HTML view; for example "a\r\nb\nc" becomes "a<br/>b<br/>c". This conversion
                // only runs on KitKat and later.
                stringData = stringData.replaceAll("(\r\n|\n)", "<br/>");
            }

            /** Load the formatted String into the WebView. */
            webView.loadDataWithBaseURL("file:///android_asset/", stringData, "text/html", "UTF-8",
                    null);
        }
    }

    /**
     * Each of the three links becomes VISIBLE only if its URL is non-null, non-empty, starts with
     * "/", and passes ResourcesManager.isValidURL once the base URL is prefixed. For example
     * "/files/m.pdf" can pass, while "files/m.pdf" fails the prefix test. Failing links are
     * INVISIBLE, so they keep their layout space.
     */
    private void refreshButtons() {
        View techdata;
        boolean isTechdataValid = false;
        boolean isManualValid = false;
        boolean isWarrantyValid = false;
        String url;

        techdata = null;
        if (null != getView()) {
            techdata = getView().findViewById(R.id.myproduct_detail_techdata_container);
        }
        if (null != techdata) {
            Product product = getPresenter().getProduct();

            url = product.getTechicalDataUrl();
            if (null != url && !url.isEmpty() && url.startsWith("/") &&
                    ResourcesManager.isValidURL(getString(R.string.base_attachments_url) + url)) {
                isTechdataValid = true;
                techdata.setVisibility(View.VISIBLE);
            } else {
                techdata.setVisibility(View.INVISIBLE);
            }
        }

        // mManualContainer is null until setupClickListeners has run; in that case the manual link
        // is left as it is.
        if (null != mManualContainer) {
            Product product = getPresenter().getProduct();

            url = product.getManualUrl();
            if (null != url && !url.isEmpty() && url.startsWith("/") &&
                    ResourcesManager.isValidURL(getString(R.string.base_attachments_url) + url)) {
                isManualValid = true;
                mManualContainer.setVisibility(View.VISIBLE);
            } else {
                mManualContainer.setVisibility(View.INVISIBLE);
            }
        }

        if (null != mWarrantyContainer) {
            Product product = getPresenter().getProduct();

            url = product.getWarrantyUrl();
            if (null != url && !url.isEmpty() && url.startsWith("/") &&
                    ResourcesManager.isValidURL(getString(R.string.base_attachments_url) + url)) {
                isWarrantyValid = true;
                mWarrantyContainer.setVisibility(View.VISIBLE);
            } else {
                mWarrantyContainer.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Hide description container if nothing to display.
         */
        if (!isTechdataValid &&
                !isManualValid &&
                !isWarrantyValid &&
                null != getView())
            getView().findViewById(R.id.myproduct_description_container).setVisibility(View.GONE);
    }

    /**
     * A null or empty collection from the product becomes an empty list, so each adapter always
     * holds a list when the ListView asks for its count.
     */
    private void refreshAdapters() {
        mAttachmentAdapter = new AttachmentAdapter(getContext());
        Collection<Attachment> attachmentCollection = getPresenter().getProduct().getAttachments();
        if (null != attachmentCollection && !attachmentCollection.isEmpty()) {
            List<Attachment> list = new ArrayList<>(attachmentCollection);
            mAttachmentAdapter.setItems(list);
        } else {
            mAttachmentAdapter.setItems(new ArrayList<>());
        }
        mLvAttachments.setAdapter(mAttachmentAdapter);

        mDocumentAdapter = new DocumentAdapter(getContext());
        Collection<Document> documentCollection = getPresenter().getProduct().getDocuments();
        if (null != documentCollection && !documentCollection.isEmpty()) {
            List<Document> list = new ArrayList<>(documentCollection);
            mDocumentAdapter.setItems(list);
        } else {
            mDocumentAdapter.setItems(new ArrayList<>());
        }
        mLvDocuments.setAdapter(mDocumentAdapter);
    }

    private void setupClickListeners() {
        if (null == mTechDataListener) {
            // The technical data link opens the base URL plus the product's technical data path
            // with ACTION_VIEW. Any failure, such as no app handling the URL, is shown as a toast.
            mTechDataListener = v -> {
                try {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(
                            R.string.base_attachments_url) + getPresenter().getProduct().
                            getTechicalDataUrl()));
                    startActivity(in);
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            };

            if (null != getView()) {
                getView().findViewById(R.id.myproduct_detail_techdata_container)
                        .setOnClickListener(mTechDataListener);
            }
        }

        if (null == mManualListener) {
            // The manual and warranty listeners both call startDownload, which tells the two apart
            // by the view that was clicked.
            mManualListener = v -> startDownload(v);

            if (null != getView()) {
                mManualContainer = getView().findViewById(R.id.myproduct_detail_manual_container);
            }
            mManualContainer.setOnClickListener(mManualListener);
        }

        if (null == mWarrantyListener) {
            mWarrantyListener = v -> startDownload(v);

            if (null != getView()) {
                mWarrantyContainer = getView().findViewById(R.id.myproduct_detail_warranty_container);
            }
            mWarrantyContainer.setOnClickListener(mWarrantyListener);
        }

        // With the documents and attachments buttons hidden below, the description button is the
        // only tab button left visible.
        mBtDescription.setOnClickListener(v -> selectTab(0));

        /**
         * Hide the documents and attachments tabs.
         */
        mBtDocuments.setVisibility(View.GONE);
        mBtAttachment.setVisibility(View.GONE);
    }

    /**
     * Reverses setupClickListeners. Setting each listener field to null is what lets the next
     * setupClickListeners attach new listeners.
     */
    private void unsetupClickListeners() {
        if (null != mTechDataListener) {
            if (null != getView()) {
                getView().findViewById(R.id.myproduct_detail_techdata_container).
                        setOnClickListener(null);
            }
            mTechDataListener = null;
        }
        if (null != mManualListener) {
            mManualContainer.setOnClickListener(null);
            mManualListener = null;
        }
        if (null != mWarrantyListener) {
            mWarrantyContainer.setOnClickListener(null);
            mWarrantyListener = null;
        }
    }

    /**
     * An index other than 0, 1 or 2 leaves the panels unchanged.
     */
    private void selectTab(int index) {
        switch (index) {
        case 0: // Description
            selectDescription();
            break;
        case 1: // Attachments
            selectAttachments();
            break;
        case 2: // Documents
            selectDocuments();
            break;
        default:
            break;
        }
    }

    private void selectDescription() {
        DeviceManager.isSmartphone(getMainActivity());
        // INVISIBLE rather than GONE keeps the hidden panels in the layout, so switching tabs does
        // not resize the screen.
        mVDescriptionContainer.setVisibility(View.VISIBLE);
        mVAttachmentContainer.setVisibility(View.INVISIBLE);
        mVDocumentsContainer.setVisibility(View.INVISIBLE);
    }

    private void selectAttachments() {
        DeviceManager.isSmartphone(getMainActivity());
        mVDescriptionContainer.setVisibility(View.INVISIBLE);
        mVAttachmentContainer.setVisibility(View.VISIBLE);
        mVDocumentsContainer.setVisibility(View.INVISIBLE);
    }

    private void selectDocuments() {
        DeviceManager.isSmartphone(getMainActivity());
        mVDescriptionContainer.setVisibility(View.INVISIBLE);
        mVAttachmentContainer.setVisibility(View.INVISIBLE);
        mVDocumentsContainer.setVisibility(View.VISIBLE);
    }

    private void setupDownloadManager() {
        // DownloadManager is the system service; both receivers are registered on the activity,
        // not the fragment, so the activity must be present here.
        mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        getActivity().registerReceiver(mOnComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        getActivity().registerReceiver(mOnNotificationClick, new IntentFilter(
                DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }

    /**
     * Called by the manual and warranty click listeners. It builds the notification title, the
     * relative PDF URL and a file name with spaces turned into underscores; for example product
     * "Chef Pro 3" gives "Chef_Pro_3_manual.pdf". For any other view everything stays null, and
     * fireDownload then does nothing because the URL is empty.
     */
    public void startDownload(View view) {
        // Get the pdf url and file name
        String pdfUrl = null;
        String fileName = null;
        String downloadTitle = null;
        int progressResource = -1;
        if (view.equals(mWarrantyContainer)) {
            downloadTitle = getString(R.string.product_warranty) + " " + getPresenter().getProduct().getTitle();
            pdfUrl = getPresenter().getProduct().getWarrantyUrl();
            fileName = getPresenter().getProduct().getTitle() + "_warranty.pdf";
            fileName = fileName.replace(" ", "_");
            progressResource = R.id.myproduct_detail_warranty_progress;
        } else if (view.equals(mManualContainer)) {
            downloadTitle = getString(R.string.product_manual) + " " + getPresenter().getProduct().getTitle();
            pdfUrl = getPresenter().getProduct().getManualUrl();
            fileName = getPresenter().getProduct().getTitle() + "_manual.pdf";
            fileName = fileName.replace(" ", "_");
            progressResource = R.id.myproduct_detail_manual_progress;
        }

        // Check/request the external storage permission. If it's granted, then continue with the
        // downloading.
        MyProductFragmentPermissionsDispatcher.fireDownloadWithPermissionCheck(this, pdfUrl,
                fileName, downloadTitle, progressResource);
    }

    /**
     * Must match setupDownloadManager. Clearing mDownloadManager makes mOnComplete's lookup return
     * null from then on.
     */
    private void unsetupDownloadManager() {
        getActivity().unregisterReceiver(mOnComplete);
        getActivity().unregisterReceiver(mOnNotificationClick);
        mDownloadManager = null;
    }

    private static boolean isValidYouTubeURL(String urlYouTube) {
        urlYouTube = urlYouTube.toLowerCase();

        boolean ret = ResourcesManager.isValidURL(urlYouTube);

        if (!ret)
            return false;

        if (urlYouTube.contains("youtube.com") || urlYouTube.contains("youtu.be")) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Enqueue the download of a Pdf file in the download manager.
     *
     * @param relativePdfUrl relative URL to the Pdf file
     * @param pdfFileName    the name of the downloaded file
     * @param downloadTitle  title displayed by the download manager
     * @param id             id of the progress view of the download
     */
    public void fireDownload(String relativePdfUrl, String pdfFileName, String downloadTitle, int id) {
        // A null or empty relative URL does nothing. Otherwise the absolute URL is built the same
        // way as for the link checks.
        if (!TextUtils.isEmpty(relativePdfUrl)) {
            String absolutePdfUrl = getString(R.string.base_attachments_url) + relativePdfUrl;

            Uri uri = Uri.parse(absolutePdfUrl);
            Activity activity = getActivity();
            if (null != activity) {
                // The app's external files directory is created when the activity is present,
                // since the request below saves the file in that directory.
                File dir = activity.getExternalFilesDir(null);

                if (null != dir) {
                    dir.mkdirs();
                }
            }
            // The request allows Wi-Fi and mobile networks but not roaming, shows a notification
            // while downloading and after completion, and saves the file under pdfFileName in the
            // app's external files directory.
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(downloadTitle)
                    .setDescription(getString(R.string.product_detail_pdf_downloading))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(activity, null, pdfFileName);

            // The returned download id is not kept. mOnComplete instead reads the id from the
            // completion broadcast.
            mDownloadManager.enqueue(request);
        }
    }

    /**
     * Receives download notification clicks and takes no action.
     */
    private BroadcastReceiver mOnNotificationClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Handles ACTION_DOWNLOAD_COMPLETE: it finds the finished file through DownloadManager and
     * offers an app to open it as a PDF.
     */
    private BroadcastReceiver mOnComplete = new BroadcastReceiver() {
        private String getFileName(Intent intent) {
            String ret = null;

            if (null != mDownloadManager) {
                Bundle extras = intent.getExtras();
                DownloadManager.Query query = new DownloadManager.Query();
                long downloadID = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                query.setFilterById(downloadID);
                Cursor cursor = mDownloadManager.query(query);
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String uriDownload = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        ret = uriDownload.replaceAll("file://", "");
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
            return ret;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String downloadFilename;
            File pdfFile;

            // A null path, meaning the download was not successful or not found, ends the handler
            // with nothing shown.
            downloadFilename = getFileName(intent);
            if (null != downloadFilename) {
                pdfFile = new File(downloadFilename);
                Intent target = new Intent(Intent.ACTION_VIEW);
                // FileProvider gives a content URI instead of a file path. The authority string
                // must match a provider declared for this app, or getUriForFile throws.
                Uri pdfUri = FileProvider.getUriForFile(getActivity(),
                        "com.zensalio.kitchenapp.prod.provider",
                        pdfFile);
                target.setDataAndType(pdfUri, "application/pdf");
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The read grant lets the chosen PDF viewer open the content URI.
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(target, context.getString(R.string.product_detail_pdf_open));
                try {
                    // When no app can open the chooser, the error is only logged.
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "onReceive: ", e);
                }
            }
        }
    };

    /**
     * Show a message to justify the requesting of the storage permission.
     *
     * @param request Permission request.
     */
    @SuppressLint("NoCorrespondingNeedsPermission")
    void showRationaleForExternalStorage(PermissionRequest request) {
        AlertDialog.Builder messageBox;

        // Explains why storage access is needed. OK calls request.proceed() to continue the
        // permission request, and Cancel calls request.cancel().
        messageBox = new AlertDialog.Builder(getActivity());
        messageBox.setMessage(R.string.permission_external_storage_rationale);
        messageBox.setPositiveButton(R.string.common_ok, (dialog, which) -> request.proceed());
        messageBox.setNegativeButton(R.string.common_cancel, (dialog, which) -> request.cancel());
        messageBox.show();
    }

    /**
     * Called if the user denied the permission request; nothing is shown.
     */
    void showDeniedForExternalStorage() {

    }

    /**
     * Show a dialog to open the settings of the App, to allow the user to grant again a permission
     * request.
     */
    void showNeverAskForExternalStorage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setMessage(R.string.permission_external_storage_denied);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The "package:" URI points the settings screen at this app's details page, where the
            // user can grant the permission by hand.
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            requireContext().startActivity(intent);
        });
        // Cancel only dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Check is an uri is available.
     *
     * @param context : to access application resources and classes, as well as up-calls
     * @param uri     : contain the data to be passed.
     * @return boolean indicate if uri is available. false if the uri is not available
     */
    public boolean isUriAvailable(Context context, Uri uri) {
        Intent target = new Intent(Intent.ACTION_VIEW, uri);
        // Resolves an ACTION_VIEW intent for the URI with no flags; a null result means no
        // installed activity can handle it.
        return context.getPackageManager().resolveActivity(target, 0) != null;
    }

    /**
     * Lists documents by title, reusing the attachment row layout and its single TextView.
     */
    private static class DocumentAdapter extends BaseAdapter {

        private List<Document> mDocuments;
        private LayoutInflater mInflater;

        DocumentAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps only documents with a non-empty title; for example three documents where one has
         * an empty title give a count of 2. An empty list is stored as it is, and a null list
         * would be stored as null, which getCount does not handle; refreshAdapters never passes
         * null.
         */
        public void setItems(List<Document> documents) {
            if (null != documents && !documents.isEmpty()) {
                // Build list using only items which title is not empty
                List<Document> list = new ArrayList<>();
                int length = documents.size();
                for (int i = 0; i < length; i++) {
                    Document document = documents.get(i);
                    if (!TextUtils.isEmpty(document.getTitle())) {
                        list.add(document);
                    }
                }
                documents = list;
            }
            mDocuments = documents;
        }

        @Override
        public int getCount() {
            return mDocuments.size();
        }

        @Override
        public Object getItem(int position) {
            return mDocuments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        /**
         * Recycles convertView when possible: a new row is inflated only when none is given, and
         * its ViewHolder is stored in the row tag so later calls skip findViewById.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            ViewHolder holder = null;

            if (null == row) {
                row = mInflater.inflate(R.layout.list_myproduct_attachment_item, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            setHolderViews(holder, position);

            return row;
        }

        private void setHolderViews(ViewHolder holder, int position) {

            holder.TEXT_VIEW.setText(((Document) getItem(position)).getTitle());
        }

        /**
         * Caches the row's single TextView so recycled rows do not look it up again.
         */
        private static class ViewHolder {
            final TextView TEXT_VIEW;

            public ViewHolder(View view) {
                TEXT_VIEW = view.findViewById(R.id.myproduct_list_tv);
            }
        }
    }

    /**
     * Lists attachments by name, with the same row layout and view-holder reuse as
     * DocumentAdapter.
     */
    private static class AttachmentAdapter extends BaseAdapter {

        private List<Attachment> mAttachments;
        private LayoutInflater mInflater;

        public AttachmentAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps an attachment only when both its name and its description are non-empty, even
         * though only the name is displayed.
         */
        public void setItems(List<Attachment> attachments) {
            if (null != attachments && !attachments.isEmpty()) {
                // Build list using only items which name and description are not empty
                List<Attachment> list = new ArrayList<>();
                int length = attachments.size();
                for (int i = 0; i < length; i++) {
                    Attachment attachment = attachments.get(i);
                    if (!TextUtils.isEmpty(attachment.getName()) && !TextUtils.isEmpty(attachment.getDescription())) {
                        list.add(attachment);
                    }
                }
                attachments = list;
            }
            mAttachments = attachments;
        }

        @Override
        public int getCount() {
            return mAttachments.size();
        }

        @Override
        public Object getItem(int position) {
            return mAttachments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            ViewHolder holder = null;

            if (null == row) {
                row = mInflater.inflate(R.layout.list_myproduct_attachment_item, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            setHolderViews(holder, position);

            return row;
        }

        private void setHolderViews(ViewHolder holder, int position) {

            // The row shows the attachment's name; the description is only used as a filter in
            // setItems.
            holder.TEXT_VIEW.setText(((Attachment) getItem(position)).getName());
        }

        private static class ViewHolder {
            final TextView TEXT_VIEW;

            public ViewHolder(View view) {
                TEXT_VIEW = view.findViewById(R.id.myproduct_list_tv);
            }
        }
    }
}
