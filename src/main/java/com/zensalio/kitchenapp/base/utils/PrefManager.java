package com.zensalio.kitchenapp.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensalio.kitchenapp.MainApplication;

/**
 * Process-wide singleton holding the app set-up: the chosen product category and product, and
 * whether the set-up was completed. Values are read when the instance is built and again on
 * load(); each setter writes its value at once.
 */
public class PrefManager {

	private static PrefManager sInstance = null;
	private Context mLocalContext = MainApplication.getInstance().getApplicationContext();
	private String mProductCategoryId;
	private String mProductId;
	private boolean mSetupDone;

	private PrefManager() {
		load();
	}

	public static PrefManager getInstance() {
		if (sInstance == null) {
			sInstance = new PrefManager();
		}
		return sInstance;
	}

	/**
	 * The next getInstance() builds a new instance and reads the preferences again.
	 */
	public static void freeResources() {
		sInstance = null;
	}

	/**
	 * Also holds the push registration id that GCMUtils stores.
	 */
	public SharedPreferences getSharedPreferences() {
		return mLocalContext.getSharedPreferences("appPreference", Context.MODE_PRIVATE);
	}

	public PrefManager load() {
		SharedPreferences prefs = getSharedPreferences();
		mProductCategoryId = prefs.getString("kp_pci", null);
		mProductId = prefs.getString("kp_pi", null);
		mSetupDone = prefs.getBoolean("kp_sd", false);
		return this;
	}

	public String getProductCategoryId() {
		return mProductCategoryId;
	}

	public void setProductCategoryId(String productCategoryId) {
		mProductCategoryId = productCategoryId;
		getSharedPreferences().edit().putString("kp_pci", productCategoryId).apply();
	}

	public String getProductId() {
		return mProductId;
	}

	public void setProductId(String productId) {
		mProductId = productId;
		getSharedPreferences().edit().putString("kp_pi", productId).apply();
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public void setSetupDone(boolean setupDone) {
		mSetupDone = setupDone;
		getSharedPreferences().edit().putBoolean("kp_sd", setupDone).apply();
	}
}
