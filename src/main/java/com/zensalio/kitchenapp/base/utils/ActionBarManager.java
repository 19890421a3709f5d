/*
 * Configures the support action bar of a BaseActionBarActivity in one of three styles, then
 * updates the custom view those styles install. initActionBar picks the style; for the back style
 * it calls changeActionBarTitle and setOnBackClickListener after installing the layout. Those
 * helpers and changeActionBarImage look up views by id inside the current custom view. Each helper
 * does nothing when the context is not a BaseActionBarActivity, the action bar is missing, or the
 * custom view or the child view is absent.
 */
package com.zensalio.kitchenapp.base.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.androidquery.AQuery;
import com.telterel.app.BaseActionBarActivity;
import com.zensalio.kitchenapp.prod.R;

/**
 * Classe di Utils per configurare la Actionbar a seconda di alcune variabili
 *
 */
public class ActionBarManager {


    /**
     * initActionBar treats a null style as BAR_STYLE_DEFAULT.
     */
    public enum ActionBarCustomStyle {
        BAR_STYLE_DEFAULT,
        BAR_STYLE_WITH_BACK,
        BAR_STYLE_HOME
    }

    /**
     * The default style turns on the standard home, logo, up arrow and title. The back and home
     * styles turn all of these off and install a custom layout instead.
     */
    public static void initActionBar(final Context context, ActionBarCustomStyle barStyle, String title) {

        if (barStyle == null) {
            barStyle = ActionBarCustomStyle.BAR_STYLE_DEFAULT;
        }

        if (context != null && context instanceof BaseActionBarActivity) {

            final BaseActionBarActivity activity = (BaseActionBarActivity) context;
            final ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                if (barStyle == ActionBarCustomStyle.BAR_STYLE_DEFAULT) {
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayUseLogoEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(true);
                } else if (barStyle == ActionBarCustomStyle.BAR_STYLE_WITH_BACK) {
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayUseLogoEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                    // The custom view must be set before the title and listener calls below,
                    // because both calls find their views inside it and do nothing otherwise.
                    actionBar.setCustomView(R.layout.actionbar_back);
                    ActionBarManager.changeActionBarTitle(context, title);
                    // The back button behaves like the system back key by calling onBackPressed on
                    // this activity.
                    ActionBarManager.setOnBackClickListener(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.onBackPressed();
                        }
                    });
                    // This is posted so it runs once the custom view is attached. Only then is its
                    // parent the Toolbar, whose absolute left and right content insets are set to
                    // 0 so the layout is not indented.
                    actionBar.getCustomView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (actionBar.getCustomView().getParent() instanceof Toolbar) {
                                ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
                            }
                        }
                    });
                } else if (barStyle == ActionBarCustomStyle.BAR_STYLE_HOME) {
                    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayUseLogoEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);
                    // The home style only installs its layout; it sets no title and no back
                    // listener here.
                    actionBar.setCustomView(R.layout.actionbar);
                }
            }
        }
    }

    public static void changeActionBarTitle(Context context, String title) {
        if (context != null && context instanceof BaseActionBarActivity) {
            BaseActionBarActivity activity = (BaseActionBarActivity) context;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null && actionBar.getCustomView() != null) {
                final TextView tvTitle = actionBar.getCustomView().findViewById(R.id.ab_title);
                if (tvTitle != null) {
                    // A null or empty title hides the view with GONE, so it takes no space, rather
                    // than showing blank text.
                    if (title != null && title.length() > 0) {
                        tvTitle.setText(title);
                        tvTitle.setVisibility(View.VISIBLE);

                    } else {
                        tvTitle.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * imageId is the id of an ImageView inside the custom view. A non-null URL is loaded through
     * AQuery with memory and file caching enabled, and the view is shown. A null URL hides the
     * view with INVISIBLE, which keeps its space in the layout.
     */
    public static void changeActionBarImage(Context context, int imageId, String imageUrl) {
        if (context != null && context instanceof BaseActionBarActivity) {
            BaseActionBarActivity activity = (BaseActionBarActivity) context;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null && actionBar.getCustomView() != null) {
                ImageView imageView = actionBar.getCustomView().findViewById(imageId);
                if (imageView != null) {
                    if (imageUrl != null) {
                        AQuery query = new AQuery(context);
                        query.id(imageView).image(imageUrl, true, true);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The listener replaces any listener already on ab_back_button. If the current custom view has
     * no such view, nothing happens.
     */
    public static void setOnBackClickListener(Context context, View.OnClickListener listener) {
        if (context != null && context instanceof BaseActionBarActivity) {
            BaseActionBarActivity activity = (BaseActionBarActivity) context;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null && actionBar.getCustomView() != null) {
                View button = actionBar.getCustomView().findViewById(R.id.ab_back_button);
                if (button != null) {
                    button.setOnClickListener(listener);
                }
            }
        }
    }
}
