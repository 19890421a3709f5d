package com.zensalio.kitchenapp.base.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Context whose resources use a given locale; activities wrap their base context with it. Only the
 * resources change: the base stays the given context, so a receiver registered through the activity
 * still gets the activity as its context (LocaleManager's shared receiver casts it).
 */
public class LocaleContextWrapper extends ContextWrapper {

    private final Resources mResources;

    public LocaleContextWrapper(Context base, Resources resources) {
        super(base);
        mResources = resources;
    }

    /**
     * Works on a copy of the configuration, so the context passed in is left unchanged.
     */
    public static ContextWrapper wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            return new LocaleContextWrapper(context, context.createConfigurationContext(configuration).getResources());
        }
        configuration.locale = locale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return new LocaleContextWrapper(context, context.getResources());
    }

    @Override
    public Resources getResources() {
        return mResources;
    }
}
