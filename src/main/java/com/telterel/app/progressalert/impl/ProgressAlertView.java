/*
 * Shows and hides a busy indicator inside an Activity's own layout instead of a dialog. The
 * Builder collects settings, and build creates one ProgressAlertView per Builder, reusing it until
 * detach. show and dismiss share a counter, so the display changes only on the first show and on
 * the dismiss that brings the counter back to zero. Each change runs every configured mode through
 * startProgressOperation: swapping two views by ID, replacing views by ID, replacing views by tag,
 * and disabling views for modal use. In the replacement modes, each target is hidden and a
 * progress layout is inserted at its position in the parent.
 */
package com.telterel.app.progressalert.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telterel.app.BaseOnCancelListener;
import com.telterel.app.progressalert.ProgressAlert;
import com.telterel.app.progressalert.ProgressBuilder;
import com.telterel.app.utils.BaseUIUtils;
import com.telterel.app.utils.LogP;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * All settings are copied from the Builder at construction, so changing the Builder later does not
 * affect an existing instance.
 */
public class ProgressAlertView implements ProgressAlert {

    private final Activity _activity;

    private final boolean useAsModal;
    private final String progressMessage;

    private final int[] resourceIdToHide;

    private final View.OnClickListener onCancelListener;

    private SoftReference<Builder> builder;

    private int idToHide = -1;
    private int visibility = View.GONE;
    private int idToShow = -1;

    private boolean useTagIdentification;
    private String tagForIdentification;
    private int viewResources = -1;


    /**
     * Counts shows not yet matched by a dismiss. It is only read and changed in show and dismiss;
     * the taskId values are not stored.
     */
    private int contatore = 0;

    private ProgressAlertView(final Activity activity, final Builder builder) { //NOSONAR
        this._activity = activity;
        this.useAsModal = builder.useAsModal;
        this.progressMessage = builder.progressMessageString;
        this.resourceIdToHide = builder.resourceIdToHide;
        this.onCancelListener = builder.onCancelListener;
        this.builder = new SoftReference<>(builder);

        this.idToHide = builder.idToHide;
        this.idToShow = builder.idToShow;
        this.visibility = builder.visibility;

        this.useTagIdentification = builder.useTagIdentification;
        this.tagForIdentification = builder.tagForIdentification;

        this.viewResources = builder.viewResources;

    }

    /**
     * Only the 0 to 1 step builds the progress UI. For example, show(1) then show(2) leaves the
     * counter at 2 with one set of progress views in place.
     */
    @Override
    public void show(int taskId) {
        this.contatore++;
        LogP.i(this, "+contatore= " + this.contatore);
        if (this.contatore == 1) {
            startProgressOperation(true);
        }
    }

    @Override
    public void dismiss(int taskId) {
        // -34 marks a dismiss forced by the lifecycle: reset the counter
        if (taskId == -34) {
            LogP.i(this, "Dismiss on lifecycle contatore= 0");
            this.contatore = 0;
            startProgressOperation(false);
            if (builder != null)
                builder.clear();
            builder = null;
        } else {
            // Continuing the example, dismiss(1) drops the counter to 1 and leaves everything as
            // it is; dismiss(2) reaches 0, restores the views and clears the soft builder
            // reference.
            this.contatore--;
            LogP.i(this, "-contatore= " + this.contatore);
            if (this.contatore == 0) {
                startProgressOperation(false);
                if (builder != null)
                    builder.clear();
                builder = null;
            }
        }
    }

    /**
     * Every mode whose settings are present runs, so one instance can swap, replace by ID, replace
     * by tag and disable views in the same call.
     */
    private void startProgressOperation(boolean isToShow) {
        if (isToShow) {
            LogP.d("ProgressAlertView: " + ProgressAlertView.class.getSimpleName(), "show view");
        } else {
            LogP.d("ProgressAlertView: " + ProgressAlertView.class.getSimpleName(), "dismiss view");
        }

        // Both IDs must be positive; the Builder defaults of -1 turn this mode off.
        if (idToHide > 0 && idToShow > 0)
            showProgresssHideView(isToShow, idToHide, visibility, idToShow);

        if (resourceIdToHide != null && resourceIdToHide.length > 0)
            showProgressBarFordId(isToShow, progressMessage, onCancelListener, resourceIdToHide);

        if (useTagIdentification)
            showProgressBarFordTag(isToShow, progressMessage, onCancelListener, tagForIdentification);

        searchModalView(isToShow);
    }

    /**
     * On show, every view tagged "view_to_disable" anywhere under the decor view is disabled; on
     * dismiss, each one is enabled again.
     */
    private void searchModalView(boolean isToShow) {
        if (useAsModal) {
            View activityView = _activity.getWindow().getDecorView().getRootView();

            if (activityView != null) {
                ArrayList<View> list = BaseUIUtils.getViewsByTag(activityView, "view_to_disable");

                for (View v : list) {
                    v.setEnabled(!isToShow);
                }
            }
        }
    }

    /**
     * On show, the first view gets the visibility chosen in the Builder and the second becomes
     * visible and clickable with the cancel listener. On dismiss, the first becomes VISIBLE and
     * the second GONE, whatever their state was before.
     */
    private void showProgresssHideView(boolean isToShow, final int idToHide, final int visibility,
            final int idToShow) {
        View viewToHide = _activity.findViewById(idToHide);
        View viewToShow = _activity.findViewById(idToShow);

        if (isToShow) {
            if (viewToHide != null) {
                viewToHide.setVisibility(visibility);
            } else {
                LogP.w(this, "L'ID della view da nascondere non è stato trovato.");
            }
            if (viewToShow != null) {
                viewToShow.setVisibility(View.VISIBLE);

                if (onCancelListener != null)
                    viewToShow.setOnClickListener(onCancelListener);
            } else {
                LogP.w(this, "L'ID della view da mostrare non è stato trovato.");
            }
        } else {
            if (viewToHide != null) {
                viewToHide.setVisibility(View.VISIBLE);
            }
            if (viewToShow != null) {
                viewToShow.setVisibility(View.GONE);

                // The listener is removed so the hidden view no longer holds the cancel listener.
                viewToShow.setOnClickListener(null);

            }
        }
    }

    private void showProgressBarFordId(boolean isToShow, String msg,
            View.OnClickListener listener, int... idViewsToReplace) {
        if (idViewsToReplace == null || idViewsToReplace.length == 0) {
            LogP.i(this, "Non ci sono ID di view da nascondere.");
            return;
        }

        if (isToShow) {

            for (int index = 0, count = idViewsToReplace.length; index < count; index++) {

                int idView = idViewsToReplace[index];
                View replaceView = _activity.findViewById(idView);

                if (replaceView != null) {
                    // The index is read before insertion, so addView puts the progress layout
                    // where the original was and pushes the now GONE original one slot later.
                    int indexView = ((ViewGroup) replaceView.getParent()).indexOfChild(replaceView);
                    replaceView.setVisibility(View.GONE);

                    ((ViewGroup) replaceView.getParent()).addView(getProgressLayout(msg,
                            replaceView.getLayoutParams(), "tagprbr_" + idViewsToReplace,
                            listener), indexView);
                } else {
                    LogP.w(this, "L'ID della view da sostituire NON esiste!");
                }
            }

        } else {
            // The tag is built by concatenating the int array itself, so its text comes from the
            // array's toString. Show and dismiss produce the same tag because both receive the
            // same resourceIdToHide array.
            ArrayList<View> replaceview = BaseUIUtils.getViewsByTag(_activity.getWindow()
                    .getDecorView().getRootView(), "tagprbr_" + idViewsToReplace);

            // A mismatch is only logged; whatever progress views were found are still removed.
            if (replaceview.size() != idViewsToReplace.length) {
                LogP.w(this, "Il numero degli'ID " + idViewsToReplace.length
                        + " dovrebbe essere uguale a quello delle progress " + replaceview.size());
            }

            for (View progressView : replaceview) {
                progressView.setOnClickListener(null);
                ((ViewGroup) progressView.getParent()).removeView(progressView);
            }

            for (int idView : idViewsToReplace) {
                View replaceView = _activity.findViewById(idView);
                if (replaceView != null)
                    replaceView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Views are found by tag across the whole window, so every view carrying the tag is replaced,
     * not only the first.
     */
    private void showProgressBarFordTag(boolean isToShow, String msg,
            View.OnClickListener listener, String tagForReplace) {

        String tagToCheck = tagForReplace;
        // A null or blank tag falls back to "content_to_replace".
        if (tagForReplace == null || tagForReplace.trim().equals(""))
            tagToCheck = "content_to_replace";

        ArrayList<View> foundedViews =
                BaseUIUtils.getViewsByTag(_activity.getWindow().getDecorView().getRootView(),
                        tagToCheck);

        if (foundedViews != null && foundedViews.size() > 0) {
            if (isToShow) {

                for (View view : foundedViews) {
                    int indexView = ((ViewGroup) view.getParent()).indexOfChild(view);

                    view.setVisibility(View.GONE);

                    ((ViewGroup) view.getParent()).addView(getProgressLayout(msg,
                            view.getLayoutParams(), "tagprbr",
                            listener), indexView);
                }

            } else {
                // Removes every view tagged "tagprbr" in the window, before making the original
                // views visible again.
                ArrayList<View> progressBars =
                        BaseUIUtils.getViewsByTag(
                                _activity.getWindow().getDecorView().getRootView(),
                                "tagprbr");

                for (View progresssBar : progressBars) {
                    progresssBar.setOnClickListener(null);
                    ((ViewGroup) progresssBar.getParent()).removeView(progresssBar);
                }
                for (View view : foundedViews) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            LogP.w(this, "Non è stata trovata alcuna View con il tag 'content_to_replace'.");
        }
    }

    /**
     * With a positive viewResources, the given layout is inflated and returned as is. If inflation
     * throws, the built-in layout is used instead: a vertical LinearLayout with a ProgressBar
     * above the message.
     */
    private View getProgressLayout(String msg, ViewGroup.LayoutParams lp, String tag,
            View.OnClickListener listener) {

        if (viewResources > 0) {
            try {
                LayoutInflater inflater =
                        (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                return inflater.inflate(viewResources, null);
            } catch (Exception e) {
                LogP.e(this,
                        "Impossibile fare l'inflate della view impostata. Verrà generata la progress di default.",
                        e);
            }
        }

        LinearLayout linearLayout = new LinearLayout(_activity);
        if (listener != null)
            linearLayout.setOnClickListener(listener);
        linearLayout.setTag(tag);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams layouLayoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        layouLayoutParams.gravity = Gravity.CENTER;

        linearLayout.setLayoutParams(layouLayoutParams);

        // The replaced view's layout params take precedence over the MATCH_PARENT defaults, so the
        // progress layout fills the same slot in the parent.
        if (lp != null)
            linearLayout.setLayoutParams(lp);

        //add pb
        ProgressBar p = new ProgressBar(_activity);

        p.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        linearLayout.addView(p);

        //add TextView
        TextView tv = new TextView(_activity);
        tv.setText(msg);
        tv.setTag("tagprbrtxt");
        tv.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams layoutParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts 8 dp to pixels using densityDpi / 160. For example, at 320 dpi the top margin
        // is 16 px.
        int progressBarMargin_8 = (int) BaseUIUtils.convertDpToPixel(8, _activity);
        layoutParams.topMargin = progressBarMargin_8;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setLayoutParams(layoutParams);

        linearLayout.addView(tv);

        return linearLayout;

    }

    public static class Builder implements ProgressBuilder {


        private ProgressAlertView progressView = null;

        private boolean useAsModal = false;

        private int[] resourceIdToHide = null;

        private String progressMessageString = null;
        private int progressMessageResorces = -1;

        private View.OnClickListener onCancelListener = null;

        private int idToHide = -1;
        private int visibility = View.GONE;
        private int idToShow = -1;

        private boolean useTagIdentification = false;
        private String tagForIdentification = null;


        private int viewResources = -1;

        private BaseOnCancelListener.Builder onCancelListenerBuilder = null;

        public Builder() { //NOSONAR
        }

        /**
         * Returns the cached instance if one exists. Otherwise it needs an Activity, because it
         * looks up views and the window through it. Any other Context is logged and produces null.
         */
        @Override
        public ProgressAlert build(Context c) {
            LogP.d(this, "ProgressAlert get");
            if (progressView != null) {
                return progressView;
            } else {
                if (c instanceof Activity) {
                    LogP.d(this, "ProgressAlert build: NUOVA ISTANZA");

                    // The cancel listener is built again for each new instance, from the Context
                    // passed to this call.
                    if (onCancelListenerBuilder != null) {
                        onCancelListener = onCancelListenerBuilder.build(c);
                    } else {
                        onCancelListener = null;
                    }

                    // A positive message resource replaces any message string. getString returns
                    // "@" followed by the ID if the lookup throws.
                    if (progressMessageResorces > 0)
                        progressMessageString = BaseUIUtils.getString(c, progressMessageResorces);

                    progressView = new ProgressAlertView((Activity) c, this);

                    return progressView;
                } else {
                    LogP.e(
                            this,
                            new Exception("Il context non è un Activity. "
                                    + ProgressAlertView.class.getSimpleName()
                                    + " necessita di un activity."));
                    return null;
                }
            }
        }

        /**
         * Note the argument order: the view to show comes first. Both IDs must be positive to take
         * effect, and visibility is what the hidden view gets during show.
         */
        public Builder setIdResorcesToSwitch(int idToShow, int idToHide, int visibility) {
            this.idToHide = idToHide;
            this.visibility = visibility;
            this.idToShow = idToShow;

            return this;
        }

        /**
         * Dropping the cached view makes the next build create a fresh instance bound to whatever
         * Activity is passed then.
         */
        @Override
        public void detach() {
            LogP.d(Builder.class.getSimpleName(), "detach");
            progressView = null;
            onCancelListener = null;
        }

    }

}
