/*
 * Tests the main screen on the JVM under HostRunner. Each test starts from a fresh SyncedApp rule:
 * start or sync fills the database, saves the choice and sets the locale before the screen is
 * built. Steps are driven by clicks, menu items, back presses and broadcasts, and each is followed
 * by idle so that queued fragment transactions and posted work run before anything is asserted.
 * Which section shows is checked through assertShows. Activities that a step starts are read from
 * the Robolectric shadow or from HostRunner.startNext.
 */
package com.zensalio.kitchenapp.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.telterel.utils.ui.NavigationManager;
import com.zensalio.kitchenapp.HostRunner;
import com.zensalio.kitchenapp.base.network.RESTClientManager;
import com.zensalio.kitchenapp.base.utils.LocaleManager;
import com.zensalio.kitchenapp.favorites.activity.FavoritesFragment;
import com.zensalio.kitchenapp.home.activity.HomePageFragment;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.myproduct.activity.MyProductFragment;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.activity.RecipeMainFragment;
import com.zensalio.kitchenapp.settings.activity.SettingsActivity;
import com.zensalio.kitchenapp.settings.activity.SettingsRecapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import static com.zensalio.kitchenapp.main.SyncedApp.idle;
import static com.zensalio.kitchenapp.main.SyncedApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its bottom menu, home, the settings recap, and a locale change. */
@RunWith(HostRunner.class)
public class MainScreenTest {

	/**
	 * A new rule per test gives each test its own copy of the server data and a server on port
	 * 8089, which is stopped after the test.
	 */
	@Rule
	public final SyncedApp app = new SyncedApp();

	@Test
	public void theBottomMenuSwitchesSectionsAndBackGoesHomeThenLeaves() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		// The screen opens on home, with the home button as the only selected one.
		assertShows(main, HomePageFragment.class, R.id.bottom_menu_home);
		// buttons and sections are parallel arrays: entry i of one pairs with entry i of the
		// other, so changing one means changing the other.
		int[] buttons = {R.id.bottom_menu_recipes, R.id.bottom_menu_myproduct, R.id.bottom_menu_favorites};
		Class<?>[] sections = {RecipeMainFragment.class, MyProductFragment.class, FavoritesFragment.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// The fragment swap a click makes is queued on the main looper, so without idle the
			// content frame would still hold the previous section.
			idle();
			assertShows(main, sections[i], buttons[i]);
		}

		// Back from favourites lands on home, not on the section before it, and the activity stays
		// open; only a back from home finishes it.
		main.onBackPressed();
		idle();
		assertShows(main, HomePageFragment.class, R.id.bottom_menu_home);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeFromTheRecapOpenedOverARecipeEmptiesTheBackStack() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		Bundle category = new Bundle();
		category.putString("BKSRC", "RC1");
		main.selectMenuItem(2, category);
		idle();
		((ListView) main.findViewById(R.id.recipes_listview)).performItemClick(null, 4, 0);
		idle();
		// The recap as the sections open it, here over the recipe, whose entry carries the recipes' tag.
		NavigationManager.getInstance().loadFragment(main, new SettingsRecapFragment(), true);
		idle();

		main.findViewById(R.id.bottom_menu_home).performClick();
		idle();
		assertShows(main, HomePageFragment.class, R.id.bottom_menu_home);
		// Had home left the recipe or recap entries on the back stack, this back would pop one of
		// them and the activity would not be finishing.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	private static void assertShows(MainActivity main, Class<?> section, int button) {
		// getClass must equal the class exactly, so a subclass fails; an empty content frame
		// throws NullPointerException instead of failing the assertion.
		assertEquals(section, main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
		// Every bottom button's selected flag must match whether it is the expected one, so
		// exactly one is selected.
		for (int id : new int[]{R.id.bottom_menu_home, R.id.bottom_menu_recipes, R.id.bottom_menu_myproduct, R.id.bottom_menu_favorites}) {
			assertEquals(id == button, main.findViewById(id).isSelected());
		}
	}

	@Test
	public void homeShowsTheCategoriesWithTheirImagesAndATapOpensOne() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		// Each row holds the scroller id, the title id in its cell and the image id, read in that
		// order as cells[i][0], [1] and [2].
		int[][] cells = {
				{R.id.home_horizontal_image_scroller_1, R.id.horizontal_image_scroller_dishes_image_text, R.id.horizontal_image_scroller_dishes_image},
				{R.id.home_horizontal_image_scroller_2, R.id.horizontal_image_scroller_ingredients_image_text, R.id.horizontal_image_scroller_ingredients_image},
				{R.id.home_horizontal_image_scroller_3, R.id.horizontal_image_scroller_specials_image_text, R.id.horizontal_image_scroller_specials_image}};
		String[] titles = {"MAIN COURSES", "VEGETABLES", "STEAM COOKING"};
		for (int i = 0; i < 3; i++) {
			RecyclerView scroller = main.findViewById(cells[i][0]);
			// The cell must exist and its progress view be gone, meaning the image load has
			// finished, before its title and bitmap are read.
			HostRunner.idleUntil(() -> scroller.getChildCount() == 1 && scroller.getChildAt(0).findViewById(R.id.image_progress).getVisibility() == View.GONE);
			assertEquals(titles[i], text(scroller.getChildAt(0), cells[i][1]));
			// The cast fails if the image view holds any drawable other than a BitmapDrawable.
			assertEquals(200, ((BitmapDrawable) ((ImageView) scroller.getChildAt(0).findViewById(cells[i][2])).getDrawable()).getBitmap().getWidth());
		}
		// With categories present the no-data label stays hidden, unlike the empty case tested
		// below.
		assertEquals(View.GONE, main.findViewById(R.id.home_nodata_label).getVisibility());

		((RecyclerView) main.findViewById(R.id.home_horizontal_image_scroller_1)).getChildAt(0).performClick();
		idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RecipeMainFragment);
		// The recipes section titles the category in mixed case ("Main courses"), where the home
		// cell showed "MAIN COURSES".
		assertEquals("Main courses", text(main.getWindow().getDecorView(), R.id.recipe_categories_title_label));
	}

	@Test
	public void aThumbnailTheImageDownloadCachedShowsWithoutItsSpinner() throws Exception {
		// Only a sync here, with no screen yet, so the image can be downloaded into the cache
		// before home first binds it.
		app.sync("C1", "P1", "en_US");
		Context context = RuntimeEnvironment.getApplication();
		RESTClientManager.getInstance().fireDownloadImagesEvent(context, "id_br_si",
				new ArrayList<>(Collections.singletonList(context.getString(R.string.base_attachments_url) + "/img/rc_main.png")));
		// Runs the queued download work now, so the file exists before the activity is built.
		HostRunner.runEnqueuedWork();

		// Built directly rather than through app.start, so no second sync runs after the download.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView dishes = main.findViewById(R.id.home_horizontal_image_scroller_1);
		HostRunner.idleUntil(() -> dishes.getChildCount() == 1 && ((ImageView) dishes.getChildAt(0).findViewById(R.id.horizontal_image_scroller_dishes_image)).getDrawable() != null);
		// An image taken from the cache must not leave its spinner showing.
		assertEquals(View.GONE, dishes.getChildAt(0).findViewById(R.id.image_progress).getVisibility());
	}

	@Test
	public void homeShowsItsLabelWhenThereAreNoCategories() {
		// With no sync, the database is empty: the no-data label shows and the progress view is
		// hidden.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_nodata_label).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.progressbar_counterpart).getVisibility());
	}

	@Test
	public void theRecapShowsTheChoiceAndAWizardEndingWithOkRestartsTheScreen() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		shadowOf(main).clickMenuItem(R.id.action_option);
		idle();
		View recap = main.getWindow().getDecorView();
		// The recap values reflect the choice that start synced: C1, P1 and en_US.
		assertEquals("Category: Oven", text(recap, R.id.settings_recap_category_value));
		assertEquals("Model: Combi Steam Oven CS60", text(recap, R.id.settings_recap_model_value));
		assertEquals("Language: English (United States)", text(recap, R.id.settings_recap_language_value));

		main.findViewById(R.id.settings_recap_modify_button).performClick();
		// The modify button starts SettingsActivity for a result, which the shadow records here.
		Intent wizard = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SettingsActivity.class.getName(), wizard.getComponent().getClassName());
		// An OK result makes main finish, and the next activity it started is a new MainActivity.
		shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		assertTrue(HostRunner.startNext(main) instanceof MainActivity);
	}

	@Test
	public void aLocaleChangeRestartsTheMainScreenInTheNewLocale() throws Exception {
		// Synced in Italian, then switched to US before the screen is built, so that the later
		// switch to ITALY is a real change.
		app.sync("C1", "P1", "it_IT");
		Context context = RuntimeEnvironment.getApplication();
		LocaleManager.getInstance().changeAppLocale(context, Locale.US, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BroadcastReceiver localeReceiver = LocaleManager.getInstance().getSharedBR();
		// main must have registered LocaleManager's shared receiver for the "ka_lc" action.
		assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(receiver -> receiver.broadcastReceiver == localeReceiver && receiver.intentFilter.hasAction("ka_lc")));

		// A device hands a receiver registered through an activity that activity as its context; Robolectric hands it
		// the sender's. So the broadcast that the change sends reaches the main screen's receiver here, as on a device.
		main.unregisterReceiver(localeReceiver);
		LocaleManager.getInstance().changeAppLocale(context, Locale.ITALY, true);
		// Since the receiver was unregistered above, it is called by hand with main as its
		// context, as a device would call it.
		localeReceiver.onReceive(main, new Intent("ka_lc"));
		assertTrue(main.isFinishing());
		MainActivity restarted = (MainActivity) HostRunner.startNext(main);
		// The restarted screen runs in the new locale, and its first category shows the Italian
		// title read for it.
		assertEquals(Locale.ITALY, restarted.getResources().getConfiguration().locale);
		RecyclerView dishes = restarted.findViewById(R.id.home_horizontal_image_scroller_1);
		HostRunner.idleUntil(() -> dishes.getChildCount() == 1);
		assertEquals("SECONDI E PIATTI UNICI", text(dishes.getChildAt(0), R.id.horizontal_image_scroller_dishes_image_text));
	}
}
