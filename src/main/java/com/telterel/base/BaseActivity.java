/*
 * Base for the app's activities: each subclass's context is wrapped in the app locale before
 * anything else runs, and the NavigationManager singleton's transition animations play after each
 * activity start and each back key press. A locale change signalled through onRefreshGUI restarts
 * the activity so that it is rebuilt in the new language. Recursive view lookups by tag or id are
 * offered, and NavigationManager uses the id lookup for logging. Subclasses supply a navigation
 * tag, which NavigationManager uses as the name of back stack entries.
 */
package com.telterel.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.telterel.app.BaseActionBarActivity;
import com.telterel.app.utils.Log;
import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.base.utils.LocaleContextWrapper;
import com.zensalio.kitchenapp.base.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends BaseActionBarActivity {

    public void checkPermission(int requestCode) {
        checkPermission(requestCode, false);
    }

    /**
     * Only request code 1 on Android 13 (TIRAMISU) or later can lead to a request; any other code
     * or an older platform returns without doing anything. Example: code 1 with the permission
     * denied calls requestPermissions with a one-element array holding POST_NOTIFICATIONS and
     * request code 1, and the outcome arrives in onRequestPermissionsResult.
     */
    @SuppressLint("Range")
    public void checkPermission(int requestCode, boolean forceMessage) {
        List<String> permsRequested = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String postNotificationPermission = (requestCode == 1) ? Manifest.permission.POST_NOTIFICATIONS : null;
            if (postNotificationPermission != null) {
                // The array is sized before the add, so its length is 0 plus 1, and toArray fills
                // exactly that slot.
                String permReq[] = new String[permsRequested.size() + 1];
                permsRequested.add(Manifest.permission.POST_NOTIFICATIONS);
                permsRequested.toArray(permReq);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(permReq, 1);
                }
            }
        }
    }

    /**
     * Walks the tree depth first. When root is a ViewGroup only its descendants are tested, never
     * root itself, while a plain View root is tested on its own. A matching child group's own
     * matches come before the group, so a tagged layout holding one tagged button yields [button,
     * layout].
     */
    protected static ArrayList<View> getViewsByTag(View root, String tag) {
        ArrayList<View> views = new ArrayList<View>();
        if (root instanceof ViewGroup) {
            final int childCount = ((ViewGroup) root).getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = ((ViewGroup) root).getChildAt(i);
                if (child instanceof ViewGroup) {
                    views.addAll(getViewsByTag(child, tag));
                }

                final Object tagObj = child.getTag();
                if (tagObj != null && tagObj.equals(tag)) {
                    views.add(child);
                }
            }
        } else {
            Object tagObj = root.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(root);
            }
        }
        return views;
    }

    /**
     * Same walk as getViewsByTag but compares ids; passing View.NO_ID always returns an empty list
     * because views without an id are excluded.
     */
    public static ArrayList<View> getViewsById(View root, int id) {
        ArrayList<View> views = new ArrayList<View>();
        if (root instanceof ViewGroup) {
            final int childCount = ((ViewGroup) root).getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = ((ViewGroup) root).getChildAt(i);
                if (child instanceof ViewGroup) {
                    views.addAll(getViewsById(child, id));
                }
                int idChild = child.getId();
                if (idChild != View.NO_ID && idChild == id) {
                    views.add(child);
                }
            }

        } else {
            int idChild = root.getId();
            if (idChild != View.NO_ID && idChild == id) {
                views.add(root);
            }

        }
        return views;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition has to follow startActivity directly to replace the system
        // transition for this start.
        overridePendingTransition(NavigationManager.getInstance().getAnimIn(), NavigationManager.getInstance().getAnimOut());
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        overridePendingTransition(NavigationManager.getInstance().getAnimIn(), NavigationManager.getInstance().getAnimOut());
    }

    //intercetto l'uscita dall'applicazione con l'utilizzo del back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here by returning true, so the framework's own key handling never runs;
        // the transition call comes after onBackPressed so that it applies to whatever
        // onBackPressed started.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            overridePendingTransition(NavigationManager.getInstance().getAnimIn(), NavigationManager.getInstance().getAnimOut());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onRefreshGUI(String key) {
        Log.i("", "OnRefreshGUI with key " + key);
        // Only this key triggers a restart: the activity finishes and is started again from its
        // own intent, so its views are rebuilt through attachBaseContext with the new locale.
        if (key.equals("ka_lc")) {
            Log.i("", "Locale changed! Updating all activity " + this.toString());
            Intent i = getIntent();
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(i);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        LocaleManager localeManager = LocaleManager.getInstance();
        localeManager.load();
        // load() runs before getAppLocaleObject so that the locale read is current, and the
        // wrapping happens before super so that every resource looked up later resolves in that
        // locale.
        final Context wrappedContext = LocaleContextWrapper.wrap(newBase, localeManager.getAppLocaleObject(null));
        super.attachBaseContext(wrappedContext);
    }

    public abstract String getNavigationTag();
}
