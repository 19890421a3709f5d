/*
 * Robolectric tests of the first run, driving SplashPageActivity, the SettingsActivity wizard and
 * SyncActivity through clicks, touch events and delivered results. startWizard builds the splash
 * and follows it into the wizard, and toProductStep picks a language and the oven category.
 * syncWithTheImages or syncUntilAsked then carry the product step into the sync screen. Helpers
 * find and pick rows by their label text, so each step depends on the server's catalogue, which
 * moveAirFryer edits between loads. Screens opened with startActivity are not run by themselves,
 * so each test builds the next one with HostRunner.startNext and hands results back with
 * receiveResult, in the order the app would.
 */
package com.zensalio.kitchenapp.settings;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zensalio.kitchenapp.HostRunner;
import com.zensalio.kitchenapp.RecipeServerRule;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.base.utils.PrefManager;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.main.activity.SplashPageActivity;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.HowToFindYourProductModelActivity;
import com.zensalio.kitchenapp.settings.activity.SettingsActivity;
import com.zensalio.kitchenapp.sync.activity.SyncActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first run: from the splash through the setup wizard's steps, the sync and its image question,
 * to the welcome screen and on to the main screen, against the replacement server.
 */
@RunWith(HostRunner.class)
public class SetupWizardTest {

	@Rule
	public RecipeServerRule server = new RecipeServerRule();

	/**
	 * The current test's splash, kept so that the wizard's result can be handed back to it.
	 */
	private Activity splash;

	@Test
	public void languageStepListsTheServersLanguagesAndThePickedOneChoosesTheCategories() throws Exception {
		SettingsActivity settings = startWizard();
		// The labels come from the server's languages. Next stays disabled until a row is picked.
		assertEquals(Arrays.asList("English (United States)", "Italian (Italy)"), labels(settings, R.id.fragment_selector_language_listview, R.id.selector_language_item_label));
		assertFalse(settings.findViewById(R.id.settings_next_button).isEnabled());

		pick(settings, R.id.fragment_selector_language_listview, R.id.selector_language_item_label, "Italian (Italy)");
		next(settings);
		// The air fryer has recipes in English only.
		assertEquals(Arrays.asList("Oven"), labels(settings, R.id.fragment_selector_product_category_listview, R.id.selector_product_category_item_label));
	}

	@Test
	public void categoryStepPulledDownLoadsTheCategoriesAgainAndKeepsThePickedOne() throws Exception {
		SettingsActivity settings = startWizard();
		pick(settings, R.id.fragment_selector_language_listview, R.id.selector_language_item_label, "English (United States)");
		next(settings);
		// In English, both categories are listed.
		assertEquals(Arrays.asList("Air Fryer", "Oven"), labels(settings, R.id.fragment_selector_product_category_listview, R.id.selector_product_category_item_label));
		assertFalse(settings.findViewById(R.id.settings_next_button).isEnabled());
		pick(settings, R.id.fragment_selector_product_category_listview, R.id.selector_product_category_item_label, "Oven");

		// The air fryer leaves the server's catalogue; a pull on the list shows it, the oven still picked.
		moveAirFryer("C2", "C9");
		// The pull reloads the categories from the server, which no longer files the air fryer
		// under them.
		pullDown(settings.findViewById(R.id.fragment_selector_product_category_listview_refreshable_container));
		ListView categories = settings.findViewById(R.id.fragment_selector_product_category_listview);
		// The reload answers asynchronously, so the test waits until the list shrinks to one row.
		HostRunner.idleUntil(() -> categories.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Oven"), labels(settings, R.id.fragment_selector_product_category_listview, R.id.selector_product_category_item_label));
		assertChecked(settings, R.id.fragment_selector_product_category_listview, R.id.selector_product_category_item_label, "Oven");
		// The picked oven survives the reload as category C1, and Next stays enabled.
		assertEquals("C1", settings.getPresenter().getCategory());
		assertTrue(settings.findViewById(R.id.settings_next_button).isEnabled());
	}

	@Test
	public void aCategoryReloadAnsweredOnTheProductStepKeepsThePickedProduct() throws Exception {
		// The air fryer is listed as an oven, ahead of the steam oven, which is the second row.
		moveAirFryer("C2", "C1");
		SettingsActivity settings = startWizard();
		pick(settings, R.id.fragment_selector_language_listview, R.id.selector_language_item_label, "English (United States)");
		next(settings);

		// On a slow network the answer to a pull on the categories, the air fryer gone, lands once
		// the steam oven is picked; a pull on the products then lists that answer's products.
		moveAirFryer("C1", "C9");
		List<Runnable> late = new ArrayList<>();
		// From here on, AsyncTasks are held in late instead of being run, so the category reload
		// that the pull queues has to wait.
		ShadowPausedAsyncTask.overrideExecutor(late::add);
		pullDown(settings.findViewById(R.id.fragment_selector_product_category_listview_refreshable_container));
		pick(settings, R.id.fragment_selector_product_category_listview, R.id.selector_product_category_item_label, "Oven");
		next(settings);
		// The product list still comes from the first load, which filed the air fryer under the
		// oven.
		assertEquals(Arrays.asList("Air Fryer AF35", "Combi Steam Oven CS60"), labels(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label));
		pick(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label, "Combi Steam Oven CS60");
		// The first held task is the category reload. It runs on its own thread, and idleWhile
		// waits on that thread so the answer it posts back is handled before the product pull.
		Thread answer = new Thread(late.get(0));
		answer.start();
		HostRunner.idleWhile(answer);

		pullDown(settings.findViewById(R.id.fragment_selector_product_listview_refreshable_container));
		idle();
		// The product pull now lists the late answer's products: only the steam oven, still
		// checked and stored as P1.
		assertEquals(Arrays.asList("Combi Steam Oven CS60"), labels(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label));
		assertChecked(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label, "Combi Steam Oven CS60");
		assertEquals("P1", settings.getProductId());
	}

	@Test
	public void productStepShowsTheHowToFindLinkAndBackGoesBackAStepAndFromTheFirstLeavesTheWizard() throws Exception {
		SettingsActivity settings = toProductStep("English (United States)");
		// In English, only the steam oven is filed under Oven.
		assertEquals(Arrays.asList("Combi Steam Oven CS60"), labels(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label));
		assertFalse(settings.findViewById(R.id.settings_next_button).isEnabled());
		pick(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label, "Combi Steam Oven CS60");
		assertTrue(settings.findViewById(R.id.settings_next_button).isEnabled());

		View howTo = settings.findViewById(R.id.settings_howtofind_button);
		assertEquals(View.VISIBLE, howTo.getVisibility());
		// The link starts the instructions screen, which startNext builds so that its text can be
		// read.
		howTo.performClick();
		Activity instructions = HostRunner.startNext(settings);
		assertTrue(instructions instanceof HowToFindYourProductModelActivity);
		assertTrue(((TextView) instructions.findViewById(R.id.settings_how_to_find_model_instructions)).getText().length() > 0);

		// The wizard's back button goes from the product step to the category step, as the
		// description text shows.
		settings.findViewById(R.id.settings_back_button).performClick();
		idle();
		assertEquals(settings.getString(R.string.setting_description_product_categories), description(settings));
		// The system back also steps back, here to languages, without finishing the wizard.
		settings.onBackPressed();
		idle();
		assertEquals(settings.getString(R.string.setting_description_languages), description(settings));
		assertFalse(settings.isFinishing());
		// Back on the first step finishes the wizard with RESULT_CANCELED, and the splash finishes
		// too once it gets that result.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
		shadowOf(splash).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void continueOnTheProductSyncsFetchesTheImagesWelcomesAndGoesOnToTheMainScreen() throws Exception {
		SettingsActivity settings = toProductStep("Italian (Italy)");
		SyncActivity sync = syncWithTheImages(settings);
		// The sync ends with result code 1 after the images are fetched. The clip drawable's level
		// is 10000, the top of the drawable level range.
		assertEquals(1, shadowOf(sync).getResultCode());
		assertEquals(10000, ((ImageView) sync.findViewById(R.id.sync_download_images_clip)).getDrawable().getLevel());
		// The recipes were synced for it_IT, the picked language, and the picked product is
		// stored.
		assertEquals(2, DBManager.getInstance().getCurrentRecipesSyncVersion("it_IT").getVersionNumber());
		assertEquals("P1", PrefManager.getInstance().getProductId());

		// The steps' exit animations run in a frame that the welcome screen removes, so they never
		// end: frames then come only as time passes, as on a device.
		ShadowChoreographer.setPaused(true);
		// Handing the sync's result to the wizard brings up the welcome screen, and one second of
		// idle time lets its frames run.
		shadowOf(settings).receiveResult(sync.getIntent(), 1, shadowOf(sync).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Start finishes the wizard with RESULT_OK, and on that result the splash opens the main
		// screen.
		settings.findViewById(R.id.welcome_page_start_button).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		shadowOf(splash).receiveResult(settings.getIntent(), Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// A later launch finds setup done and goes straight to the main screen.
		Activity next = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theWizardOpenedAgainChecksTheCurrentLanguageCategoryAndProduct() throws Exception {
		// Runs a full Italian first run, which leaves the wizard's choices stored.
		syncWithTheImages(toProductStep("Italian (Italy)"));

		// The wizard, built again, opens with the stored choices checked. The labels now read in
		// Italian, because the app locale was switched to the picked language.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertChecked(settings, R.id.fragment_selector_language_listview, R.id.selector_language_item_label, "Italiano (Italia)");
		next(settings);
		assertChecked(settings, R.id.fragment_selector_product_category_listview, R.id.selector_product_category_item_label, "Forno");
		next(settings);
		assertChecked(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label, "Forno combinato a vapore CS60");
		// With a product already checked, Next is enabled at once.
		assertTrue(settings.findViewById(R.id.settings_next_button).isEnabled());
	}

	@Test
	public void cancellingTheImageQuestionDropsTheSyncedDataAndIsBackAtTheProductStep() throws Exception {
		SettingsActivity settings = toProductStep("English (United States)");
		pick(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label, "Combi Steam Oven CS60");
		next(settings);
		SyncActivity sync = syncUntilAsked(settings);
		// The on-demand button declines the image download for now, and the sync screen returns
		// RESULT_CANCELED.
		sync.findViewById(R.id.sync_download_images_button_ondemand).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sync).getResultCode());
		assertDroppedAndBackAtTheProductStep(settings, sync);
	}

	@Test
	public void aSyncWithTheServerDownShowsTheErrorDropsTheSyncedDataAndIsBackAtTheProductStep() throws Exception {
		SettingsActivity settings = toProductStep("English (United States)");
		pick(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label, "Combi Steam Oven CS60");
		// Stopping the server before Next makes the sync's request fail.
		server.stop();
		next(settings);
		SyncActivity sync = (SyncActivity) HostRunner.startNext(settings);
		// The sync screen shows the generic connection error toast and then finishes by itself.
		HostRunner.idleUntil(sync::isFinishing);
		assertEquals(settings.getString(R.string.connection_generic_request_error), ShadowToast.getTextOfLatestToast());
		// Here the result code is -1, not the cancel code, yet the wizard still goes back to the
		// product step.
		assertEquals(-1, shadowOf(sync).getResultCode());
		assertDroppedAndBackAtTheProductStep(settings, sync);
	}

	private void assertDroppedAndBackAtTheProductStep(SettingsActivity settings, SyncActivity sync) throws Exception {
		// The sync leaves neither the temporary database file nor an en_US version in the main
		// database.
		assertFalse(settings.getDatabasePath("kitchen_temp.db").exists());
		assertNull(DBManager.getInstance().getCurrentRecipesSyncVersion("en_US"));

		// Delivering the sync's result brings the wizard back to the product step with its list
		// and its pick kept, so Next starts the sync again.
		shadowOf(settings).receiveResult(sync.getIntent(), shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
		idle();
		assertEquals(settings.getString(R.string.setting_description_products), description(settings));
		assertEquals(Arrays.asList("Combi Steam Oven CS60"), labels(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label));
		next(settings);
		assertEquals(SyncActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	/** Moves the air fryer from category {@code from} to {@code to} in the server's English catalogue. */
	private void moveAirFryer(String from, String to) throws Exception {
		// This is a plain text replacement, so the pattern must match the catalogue's exact
		// "productId"/"categoryId" spacing.
		HostRunner.replaceIn(new File(server.data, "catalogue/ZS01/KA01/en_US.json"),
				"\"productId\": \"P2\", \"categoryId\": \"" + from + "\"", "\"productId\": \"P2\", \"categoryId\": \"" + to + "\"");
	}

	private SettingsActivity startWizard() throws Exception {
		// Kept in the field so that tests can later deliver the wizard's result to it.
		splash = Robolectric.buildActivity(SplashPageActivity.class).setup().get();
		// Two seconds of main looper time let the splash start the wizard, since setup is not
		// done.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SettingsActivity settings = (SettingsActivity) HostRunner.startNext(splash);
		ListView languages = settings.findViewById(R.id.fragment_selector_language_listview);
		// The languages come from the server, so the test waits for the list to get its adapter.
		HostRunner.idleUntil(() -> languages.getAdapter() != null);
		return settings;
	}

	private SettingsActivity toProductStep(String language) throws Exception {
		SettingsActivity settings = startWizard();
		pick(settings, R.id.fragment_selector_language_listview, R.id.selector_language_item_label, language);
		next(settings);
		pick(settings, R.id.fragment_selector_product_category_listview, R.id.selector_product_category_item_label, "Oven");
		next(settings);
		return settings;
	}

	/** Picks the oven on the product step, continues, and fetches the images the sync asks for. */
	private static SyncActivity syncWithTheImages(SettingsActivity settings) throws Exception {
		pick(settings, R.id.fragment_selector_product_listview, R.id.selector_product_item_label, "Combi Steam Oven CS60");
		next(settings);
		// Next on the product step stored the product and its category and switched the app locale
		// to the picked language before the sync screen started.
		assertNotNull(DBManager.getInstance().getProductById("C1", "P1", "en_US"));
		assertNotNull(DBManager.getInstance().getProductCategoryById("C1", "en_US"));
		assertEquals(settings.getPresenter().getLanguage(), LocaleManager.getInstance().getAppLocale());
		SyncActivity sync = syncUntilAsked(settings);
		// The "now" button starts the image download at once, and its clip progress shows while it
		// runs.
		sync.findViewById(R.id.sync_download_images_button_now).performClick();
		assertEquals(View.VISIBLE, sync.findViewById(R.id.fragment_sync_clipprogress).getVisibility());
		// The sync screen finishes by itself once the downloads end.
		HostRunner.idleUntil(sync::isFinishing);
		return sync;
	}

	/** Starts the sync screen that Continue on the product asked for and waits for its image question. */
	private static SyncActivity syncUntilAsked(SettingsActivity settings) throws Exception {
		SyncActivity sync = (SyncActivity) HostRunner.startNext(settings);
		View question = sync.findViewById(R.id.fragment_sync_download_images_dialog_content);
		// The question only appears once the recipe sync ends, so the test waits for it to become
		// visible.
		HostRunner.idleUntil(() -> question.getVisibility() == View.VISIBLE);
		return sync;
	}

	private static void idle() {
		// Runs the main looper tasks that are due at the current clock, without moving the clock
		// forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String description(Activity activity) {
		// The wizard's header text shows which step is on screen.
		return ((TextView) activity.findViewById(R.id.settings_description)).getText().toString();
	}

	/** The labels of the rows of the current step's list, once it has them. */
	private static List<String> labels(Activity activity, int listId, int labelId) throws Exception {
		ListView list = activity.findViewById(listId);
		// Lists fill asynchronously, so the adapter must be there before rows are read.
		HostRunner.idleUntil(() -> list.getAdapter() != null);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Calling getView with no view to recycle builds a fresh row for each index, so rows
			// that are off screen are read too.
			labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(labelId)).getText().toString());
		}
		return labels;
	}

	/** Clicks the row of the current step's list whose label reads {@code label}. */
	private static void pick(Activity activity, int listId, int labelId, String label) throws Exception {
		// indexOf gives -1 for a missing label, which fails the assertion and names that label.
		int position = labels(activity, listId, labelId).indexOf(label);
		assertTrue(label + " not listed", position >= 0);
		ListView list = activity.findViewById(listId);
		// performItemClick runs the list's item click listener as a tap on that row would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
	}

	private static void assertChecked(Activity activity, int listId, int labelId, String label) throws Exception {
		ListView list = activity.findViewById(listId);
		// getCheckedItemPosition is -1 when nothing is checked, which makes get throw instead of
		// comparing.
		assertEquals(label, labels(activity, listId, labelId).get(list.getCheckedItemPosition()));
	}

	private static void next(Activity activity) {
		View button = activity.findViewById(R.id.settings_next_button);
		// performClick runs the listener even on a disabled button, so the enabled state is
		// asserted first.
		assertTrue(button.isEnabled());
		button.performClick();
		// Lets the step change that the click posted take place.
		idle();
	}

	/** A finger that pulls the list down well past the refresh header and lets go. */
	private static void pullDown(View container) {
		long time = SystemClock.uptimeMillis();
		float x = container.getWidth() / 2f;
		// The finger goes down at y 10, moves to 60, 110 and 600, and lifts at 600, a pull of 590
		// pixels.
		float[] ys = {10, 60, 110, 600};
		container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			// The moves are stamped 10, 20 and 30 ms after the down and the up 50 ms after it,
			// with x kept at the container's centre.
			container.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, ys[i], 0));
		}
		container.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
	}
}
