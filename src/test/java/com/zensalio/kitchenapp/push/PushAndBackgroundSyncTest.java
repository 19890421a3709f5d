/*
 * Robolectric tests of what happens once setup is finished: the sync the app runs on start, the
 * notification a push message posts and the screen its tap opens, and how the push registration
 * token is stored and sent. setUpDone fills the preferences and database as a finished wizard
 * would, addVersion3 publishes a newer recipe version on the test server, and start launches the
 * splash and runs the work it queues. lastSyncRequest then reads the server's request log to show
 * which URL that sync built. PrefManager and DBManager are shared singletons, so each test sets
 * what it needs before it calls start or pushAndTap.
 */
package com.zensalio.kitchenapp.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.zensalio.kitchenapp.HostRunner;
import com.zensalio.kitchenapp.RecipeServerRule;
import com.zensalio.kitchenapp.MainApplication;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.fcm.FcmNotificationService;
import com.zensalio.kitchenapp.base.gcm.GCMUtils;
import com.zensalio.kitchenapp.base.network.RESTClientInterface.RESTAction;
import com.zensalio.kitchenapp.base.network.RESTClientInterface.RESTParams;
import com.zensalio.kitchenapp.base.network.RESTClientManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.main.activity.SplashPageActivity;
import com.zensalio.kitchenapp.sync.activity.SyncActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background sync at start, push messages and the registration token, against the replacement
 * server serving a copy of stubs/server/data.
 */
@RunWith(HostRunner.class)
public class PushAndBackgroundSyncTest {

	/**
	 * JUnit makes a fresh instance of the class for each test, so each test gets its own rule. The
	 * rule's data folder is what the server answers from, and requests() lists the paths it was
	 * asked for.
	 */
	@Rule
	public RecipeServerRule server = new RecipeServerRule();

	private final Context context = RuntimeEnvironment.getApplication();

	/** The setup as the wizard leaves it: oven P1 chosen, its first sync run and kept, setup done. */
	private void setUpDone() throws Exception {
		PrefManager.getInstance().setProductCategoryId("C1");
		PrefManager.getInstance().setProductId("P1");
		Bundle params = new Bundle();
		params.putString(RESTParams.GET_COMPANY_ID.name(), "ZS01");
		params.putString(RESTParams.GET_GROUP_ID.name(), "KA01");
		params.putString(RESTParams.GET_PRODUCT_CATEGORY_ID.name(), "C1");
		params.putString(RESTParams.GET_LOCALE.name(), "en_US");
		params.putString(RESTParams.GET_PRODUCT_ID.name(), "P1");
		// Version 0 asks for the whole catalogue. With the server's data this leaves version 2 in
		// the database, the version that the later sync URLs carry.
		params.putString(RESTParams.GET_CURRENT_RECIPES_VERSION.name(), "0");
		params.putString(RESTParams.GET_DEVICE_TYPE.name(), "android");
		RESTClientManager.getInstance().performRequest(context, "id_br_sr", RESTAction.SYNC_RECIPES, params);
		// Runs the sync that performRequest queued, so the temporary database is complete before
		// it is kept.
		HostRunner.runEnqueuedWork();
		// Keeps the synced temporary database as the main one, which the start-up sync and the
		// assertions then read.
		DBManager.persistTempInstance(context);
		// With setup marked done, the splash goes on to the main screen instead of the wizard.
		PrefManager.getInstance().setSetupDone(true);
	}

	/** The app from its launcher to the screen the splash opens, with the work it started run. */
	private Activity start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
		// Advances the main looper clock by two seconds, so that whatever the splash posts for
		// later gets to run and it starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The started screen is not run by itself; startNext builds it.
		Activity next = HostRunner.startNext(splash);
		// Runs the work that the opened screen queued, such as its start-up sync.
		HostRunner.runEnqueuedWork();
		return next;
	}

	private void addVersion3(String json) throws Exception {
		// Written beside the versions the server already has, the file is listed as version 3 for
		// P1 in en_US.
		Files.write(new File(server.data, "files/sync/P1/en_US/v3.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	private String lastSyncRequest() {
		String last = null;
		for (String path : server.requests()) {
			// Later entries overwrite earlier ones, so the most recent sync path wins. The method
			// returns null when no sync was made.
			if (path.contains("/synch")) last = path;
		}
		return last;
	}

	private int currentVersion() throws Exception {
		return DBManager.getInstance().getCurrentRecipesSyncVersion("en_US").getVersionNumber();
	}

	private static FcmNotificationService fcm() {
		return Robolectric.buildService(FcmNotificationService.class).create().get();
	}

	/** Posts a push message and taps the notification it leaves; gives the activity it opens. */
	private Intent pushAndTap() throws Exception {
		fcm().onMessageReceived(new RemoteMessage.Builder("kitchen@fcm.example").addData("update", "recipes").build());
		// This is the id the service posts its notification under, and the shadow manager returns
		// that notification.
		Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(98340);
		assertEquals(MainApplication.CHANNEL_ID, notification.getChannelId());
		// From targetSdk 31 a device refuses a PendingIntent that states no mutability.
		assertTrue(shadowOf(notification.contentIntent).isImmutable());
		// Sending the content intent records the activity start on the application's shadow.
		notification.contentIntent.send();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startWithSetupDoneSyncsANewerVersionIntoTheMainDatabase() throws Exception {
		setUpDone();
		// Version 3 adds a single recipe, R6, so a sync from version 2 has to fetch it.
		addVersion3("{\"recipes\": [{\"recipeId\": \"R6\", \"recipeTitle\": \"Focaccia\", \"categories\": [\"RC1\"],"
				+ " \"ingredients\": [{\"label\": \"Flour\", \"quantity\": \"500 g\"}],"
				+ " \"preparationSteps\": [{\"value\": \"1\", \"duration\": \"25'\", \"description\": \"Bake at 220 °C.\", \"highlight\": \"true\"}]}]}");


		assertTrue(start() instanceof MainActivity);

		// The sync sent at start asks from version 2, the version setUpDone left. The path is also
		// used as the assertion message.
		assertTrue(lastSyncRequest(), lastSyncRequest().contains("/synch/company-id/ZS01/group-id/KA01/locale/en_US/product-id/P1/current-version/2/"));
		assertEquals(3, currentVersion());
		assertEquals("Focaccia", DBManager.getInstance().getRecipeById("en_US", "R6").getRecipeTitle());
	}

	@Test
	public void aSyncThatFailsLeavesTheDatabaseAsItWas() throws Exception {
		setUpDone();
		int recipes = DBManager.getInstance().getAllRecipes("P1", "en_US", true).size();
		// Because version 3's body is not JSON, the main database keeps version 2 and the same
		// recipe count.
		addVersion3("{ not json");

		assertTrue(start() instanceof MainActivity);

		assertEquals(2, currentVersion());
		assertEquals(recipes, DBManager.getInstance().getAllRecipes("P1", "en_US", true).size());
	}

	@Test
	public void pushMessageNotifiesAndOpensTheSyncForTheStoredProduct() throws Exception {
		PrefManager.getInstance().setProductCategoryId("C1");
		PrefManager.getInstance().setProductId("P1");

		Intent opened = pushAndTap();

		// With a product stored, the tap opens the sync screen with the stored category, product
		// and locale extras and with the EFSMA flag set.
		assertEquals(SyncActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("C1", opened.getStringExtra("EPC"));
		assertEquals("P1", opened.getStringExtra("EPI"));
		assertEquals("en_US", opened.getStringExtra("EL"));
		assertTrue(opened.getBooleanExtra("EFSMA", false));
	}

	@Test
	public void pushMessageWithNoProductStoredOpensTheSplash() throws Exception {
		// With nothing stored, the tap opens the splash instead.
		assertEquals(SplashPageActivity.class.getName(), pushAndTap().getComponent().getClassName());
	}

	@Test
	public void aNewTokenIsSentByTheNextSync() throws Exception {
		setUpDone();
		// The sync that setUpDone made, with no token stored yet, carries the bare -token segment.
		assertTrue(lastSyncRequest(), lastSyncRequest().contains("/product-id/P1/-token/device-type/android/"));

		fcm().onNewToken("tok-1");
		// The sync run at start picks up the token that onNewToken stored.
		start();

		assertTrue(lastSyncRequest(), lastSyncRequest().contains("/current-version/2/token/tok-1/device-type/android/"));
	}

	@Test
	public void theStoredTokenOutlivesAnEmptyOneButNotAnUpgrade() throws Exception {
		SharedPreferences prefs = PrefManager.getInstance().getSharedPreferences();
		fcm().onNewToken("tok-1");
		// An empty token does not replace the stored one.
		fcm().onNewToken("");
		assertEquals("tok-1", GCMUtils.getRegistrationId(context, prefs));

		// Bumping the installed versionCode makes the stored id read as empty.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode++;
		assertEquals("", GCMUtils.getRegistrationId(context, prefs));
	}
}
