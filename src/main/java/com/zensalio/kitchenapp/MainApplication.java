/*
 * Initialises process-wide services once, when the application process starts and before any
 * component runs. onCreate first stores the instance for static access. It then builds the
 * notification channel id and channel, sets the default fonts, initialises the database layer,
 * sets image cache limits, starts analytics, picks a log level and obtains Picasso. Last, it
 * installs a crash handler that is chained to the previous default handler. CHANNEL_ID is empty
 * and getInstance() is null until onCreate has run.
 */
package com.zensalio.kitchenapp;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telterel.app.utils.Log;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.utils.AnayticsManager;
import com.zensalio.kitchenapp.base.utils.UncaughtThrowableHandler;
import com.zensalio.kitchenapp.prod.R;
import com.facebook.stetho.Stetho;
import com.squareup.picasso.Picasso;

import font.FontUtils;

public class MainApplication extends MultiDexApplication {

	static public boolean SKIP_SYNC_AT_STARTUP = false;
	static public boolean USE_MOCK_URL_IN_SETTINGS = false;
	/**
	 * Filled in by initNotificationChannel on every API level, so code that posts notifications
	 * must run after onCreate to get a non-empty id.
	 */
	static public String CHANNEL_ID = "";

	private UncaughtThrowableHandler mUncaughtThrowableHandler;
	private static MainApplication sInstance;
	private Picasso mPicasso;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initNotificationChannel, which reads the application through
		// getInstance() rather than through this.
		sInstance = this;
		initNotificationChannel();
		FontUtils.setDefaultFont(this, "DEFAULT", getString(R.string.font_normal));
		FontUtils.setDefaultFont(this, "DEFAULT_BOLD", getString(R.string.font_bold));

		DBManager.init(this);

		initCache();

		AnayticsManager.initTracker(this);
		AnayticsManager.trackPageView("Startup");

		// FLAG_DEBUGGABLE comes from the built manifest. Debuggable builds log at DEBUG and open the
		// Stetho inspector; all other builds log only ERROR and above.
		boolean debug = (this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

		if (debug) {
			Log.LOG_LEVEL = android.util.Log.DEBUG;
			initStetho();
		} else {
			Log.LOG_LEVEL = android.util.Log.ERROR;
		}

		initPicasso();

		mUncaughtThrowableHandler = new UncaughtThrowableHandler();

		// The old default handler is read before it is replaced, so the new handler can pass
		// crashes on to it.
		Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		mUncaughtThrowableHandler.setDefaultHandler(previousHandler);
		Thread.setDefaultUncaughtExceptionHandler(mUncaughtThrowableHandler);

		// No crash reporter installs its own handler in between, so the first crash is reported
		// through the previous handler as well.
		mUncaughtThrowableHandler.setFabricUncaughtExceptionHandler(previousHandler);

		// Finally set the default (application) UncaughtExceptionHandler again
		Thread.setDefaultUncaughtExceptionHandler(mUncaughtThrowableHandler);
	}

	private void initPicasso() {
		// Picasso.get() returns the library's shared singleton, and getPicasso() hands out that
		// same object; it is null before onCreate.
		mPicasso = Picasso.get();
	}

	public Picasso getPicasso() {
		return mPicasso;
	}

	public static MainApplication getInstance() {
		return sInstance;
	}

	private void initStetho() {
		Stetho.initialize(Stetho.newInitializerBuilder(this)
				.enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
				.enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
				.build());
	}

	private void initCache() {
		// AQuery limits: 8 concurrent network requests, 20 cached icons, no practical cap on the
		// number of cached bitmaps, and a pixel limit of 1,000,000 for bitmap caching.
		AbstractAjaxCallback.setNetworkLimit(8);
		BitmapAjaxCallback.setIconCacheLimit(20);
		BitmapAjaxCallback.setCacheLimit(Integer.MAX_VALUE);
		BitmapAjaxCallback.setPixelLimit(1000000);
	}

	private void initNotificationChannel() {
		String appName = getString(R.string.app_name);
		// The channel id is the channel_id string resource formatted with the app name,
		// upper-cased and with spaces turned into underscores. For example, "Kitchen App" becomes
		// "KITCHEN_APP".
		CHANNEL_ID = getString(R.string.channel_id, appName.replace(" ", "_").toUpperCase().trim());
		// Notification channels exist only from API 26; below that level only the id is computed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Application application = MainApplication.getInstance();
			CharSequence name = application.getString(R.string.channel_name);
			String description = application.getString(R.string.channel_description, appName);
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(MainApplication.CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = application.getSystemService(NotificationManager.class);
			if (notificationManager != null) notificationManager.createNotificationChannel(channel);
		}
	}
}
