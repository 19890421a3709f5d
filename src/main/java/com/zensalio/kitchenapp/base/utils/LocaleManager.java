/*
 * Keeps the app's current locale as a "language_country" string, read by load() from the
 * "localePreference" shared preferences and falling back to the device locale. changeAppLocale can
 * persist a new locale, then applies it to the default Locale and to the context's resource
 * configuration, reloads supported locales through LocaleLoadingManager, and broadcasts "ka_lc".
 * The single receiver from getSharedBR passes any received action to the receiving BaseActivity's
 * onRefreshGUI. The lazily created singleton holds mCurrentLocale, so getAppLocale returns null
 * until load() or a persisted change has run.
 */
package com.zensalio.kitchenapp.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.telterel.app.utils.Log;
import com.telterel.base.BaseActivity;
import com.zensalio.kitchenapp.MainApplication;

import java.util.Locale;
import java.util.StringTokenizer;

public class LocaleManager {

	/**
	 * Created once and handed to every caller, so all activities that register it share one
	 * instance.
	 */
	private static BroadcastReceiver sBroadcastReceiver;
	private static LocaleManager sInstance = null;
	/**
	 * Field initializer runs at construction, so MainApplication's instance must already exist
	 * when getInstance is first called.
	 */
	private Context mLocalContext = MainApplication.getInstance().getApplicationContext();
	/**
	 * Held as "language_country", e.g. "it_IT".
	 */
	private String mCurrentLocale;

	public static LocaleManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocaleManager();
		}
		return sInstance;
	}

	public static void freeResources() {
	}

	/**
	 * Locale("it", "IT") gives "it_IT"; a locale with no country gives "it_".
	 */
	public static String localeToString(Locale loc) {
		StringBuilder sb = new StringBuilder();
		sb.append(loc.getLanguage());
		sb.append("_");
		sb.append(loc.getCountry());
		return sb.toString();
	}

	public LocaleManager load() {
		SharedPreferences prefs = mLocalContext.getSharedPreferences("localePreference", Context.MODE_PRIVATE);
		String defaultLocale = localeToString(new Locale("it", "IT"));
		prefs.getString("kp_stdl", defaultLocale);

		String deviceDefaultLocale = localeToString(getDeviceLocale(mLocalContext));
		// "kp_cl" is the key setPreferenceLocale writes, so a saved choice wins over the device
		// locale.
		mCurrentLocale = prefs.getString("kp_cl", deviceDefaultLocale);
		return this;
	}

	public BroadcastReceiver getSharedBR() {
		if (sBroadcastReceiver == null) {
			sBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					((BaseActivity) context).onRefreshGUI(action);
				}
			};
		}
		return sBroadcastReceiver;
	}

	/**
	 * The preference and mCurrentLocale are updated before resources change and before the
	 * broadcast, so receivers see the new value from getAppLocale; with updatePreference false,
	 * mCurrentLocale keeps its old value.
	 */
	public void changeAppLocale(Context context, Locale newLocale, boolean updatePreference) {
		if (updatePreference) {
			setPreferenceLocale(context, newLocale);
		}
		setAppLocale(context, newLocale);
		LocaleLoadingManager.loadSupportedLocale(context);
		Intent intent = new Intent("ka_lc");
		context.sendBroadcast(intent);
	}

	public Locale getAppLocaleObject(Context context) {
		return stringToLocale(mCurrentLocale);
	}

	public String getAppLocale() {
		return mCurrentLocale;
	}

	public Locale getDeviceLocale(Context context) {
		return context.getResources().getConfiguration().locale;
	}

	private void setPreferenceLocale(Context context, Locale locale) {
		String localeString = localeToString(locale);

		Log.i("LocaleManager", "Update locale in preference to " + localeString);
		mCurrentLocale = localeString;
		SharedPreferences prefs = context.getSharedPreferences("localePreference", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("kp_cl", localeString);
		editor.apply();
	}

	/**
	 * Changes the JVM default locale and rewrites the given context's resource configuration in
	 * place, so later lookups through those Resources use the new locale.
	 */
	private void setAppLocale(Context appContext, Locale locale) {
		Locale.setDefault(locale);
		Resources res = appContext.getResources();
		Configuration conf = res.getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			appContext.createConfigurationContext(conf);
		}
		conf.locale = locale;
		DisplayMetrics dm = res.getDisplayMetrics();
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Reverses localeToString: "it_IT" gives language "it" and country "IT", "it" gives country
	 * "", and null gives empty language and country. StringTokenizer skips empty tokens, so "_IT"
	 * yields language "IT".
	 */
	public Locale stringToLocale(String s) {
		String language = "";
		String country = "";

		if (s != null) {
			StringTokenizer st = new StringTokenizer(s, "_");
			if (st.hasMoreTokens()) {
				language = (String) st.nextElement();
			}
			country = "";
			if (st.hasMoreTokens()) {
				country = (String) st.nextElement();
			}
		}
		return new Locale(language, country);
	}

}
