/*
 * Tests recipe lists, a recipe's pages, the tablet layout and favourites. openCategory opens menu
 * item 2 with the category id under "BKSRC" and returns the list, and openRecipe then taps one of
 * its rows. rows reads each row's header label or title the way the adapter builds it. Favourite
 * state is checked in the database through DBManager for "en_US".
 */
package com.zensalio.kitchenapp.main;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zensalio.kitchenapp.HostRunner;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.recipes.activity.RecipeMainFragment;
import com.zensalio.kitchenapp.recipes.activity.details.RecipeDetailsMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zensalio.kitchenapp.main.SyncedApp.idle;
import static com.zensalio.kitchenapp.main.SyncedApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recipes: a category's list, a recipe's pages, and the favourites. */
@RunWith(HostRunner.class)
public class RecipesTest {

	/**
	 * A new rule per test gives each test its own server and data copy, so edits made by replaceIn
	 * stay within one test.
	 */
	@Rule
	public final SyncedApp app = new SyncedApp();

	@Test
	public void aListByNationalityHasItsSectionsAndIndexAndATapReplacesTheScreenWithTheRecipe() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		ListView list = openCategory(main, "RC1");
		// RC1 groups recipes under a header row per nationality, sorted by country.
		assertEquals(Arrays.asList("FRANCE", "Ratatouille", "Roast chicken with potatoes and rosemary", "ITALY", "Lasagne Bolognese",
				"NORWAY", "Salmon with lemon and dill"), rows(list));
		// The index "#ABCDEFGHI" has length 10, so section 9 is the letter I, which maps to
		// position 3, the ITALY header.
		assertEquals(3, ((SectionIndexer) list.getAdapter()).getPositionForSection("#ABCDEFGHI".length() - 1));

		// Row 4 is Lasagne Bolognese, whose recipe id is R1; on a phone it replaces the list in
		// the content frame.
		list.performItemClick(null, 4, 0);
		idle();
		assertEquals("R1", ((RecipeDetailsMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getPresenter().getRecipe().getRecipeId());
	}

	@Test
	public void aListByTitleHasASectionForEachFirstLetter() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		// RC3 groups by title, with a header for each first letter: R, then S.
		assertEquals(Arrays.asList("R", "Roast chicken with potatoes and rosemary", "S", "Salmon with lemon and dill"), rows(openCategory(main, "RC3")));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletTheRecipeOpensBesideTheList() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		ListView list = openCategory(main, "RC1");
		RecipeMainFragment recipes = (RecipeMainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(recipes.getChildFragmentManager().findFragmentById(R.id.main_recipe_content_frame_details) instanceof RecipeDetailsMainFragment);
		assertEquals("Ratatouille", text(recipes.getView(), R.id.main_recipe_ingredients_title));

		list.performItemClick(null, 4, 0);
		idle();
		// The content frame keeps the same fragment; only the detail pane changes to the tapped
		// recipe.
		assertEquals(recipes, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
		assertEquals("Lasagne Bolognese", text(recipes.getView(), R.id.main_recipe_ingredients_title));
	}

	@Test
	public void aRecipeShowsItsPagesAndIsFavouritedAndShared() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		// Row 4 of RC1 is Lasagne Bolognese (R1).
		openRecipe(main, "RC1", 4);
		View screen = main.getWindow().getDecorView();
		assertEquals("Layers of egg pasta, meat ragù and béchamel.", text(screen, R.id.recipes_details_description_label));
		assertEquals("Total time: 85'", text(screen, R.id.recipes_details_total_time_label_value));
		assertEquals("Servings: 6", text(screen, R.id.recipes_details_people_label_value));
		assertEquals("620 kcal", text(screen, R.id.recipes_details_calories_label));
		GridView ingredients = main.findViewById(R.id.recipes_details_ingredients_table);
		assertEquals(4, ingredients.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row, so rows off screen can be read
		// too.
		assertEquals("250 g", text(ingredients.getAdapter().getView(0, null, ingredients), R.id.list_recipes_ingredient_item_quantity));

		// The preparation tab shows the cooking time and three steps; the notes tab follows.
		main.findViewById(R.id.recipes_details_button_preparation).performClick();
		idle();
		assertEquals("Cooking time: 45'", text(screen, R.id.recipes_details_cooking_time_label_value));
		ListView steps = main.findViewById(R.id.recipes_details_preparation_steps_listview);
		assertEquals(3, steps.getAdapter().getCount());
		assertEquals("Bake on the second shelf until golden.", text(steps.getAdapter().getView(2, null, steps), R.id.list_recipes_preparation_item_description_normal));

		main.findViewById(R.id.recipes_details_button_note).performClick();
		idle();
		assertEquals("Rest 10 minutes before cutting.", text(screen, R.id.recipes_details_notes_value));

		shadowOf(main).clickMenuItem(R.id.action_save);
		// Saving and unsaving flip the favourite flag stored in the database for R1.
		assertTrue(DBManager.getInstance().getRecipeById("en_US", "R1").isFavorite());
		shadowOf(main).clickMenuItem(R.id.action_unsave);
		assertFalse(DBManager.getInstance().getRecipeById("en_US", "R1").isFavorite());

		shadowOf(main).clickMenuItem(R.id.action_share);
		// Sharing goes through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the
		// recipe's share URL.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://kitchen.example/recipes/R1", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theNotesButtonTakesNoTapWhereThereAreNoNotes() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		// Row 6 is Salmon with lemon and dill, a recipe without notes, so only its notes button
		// refuses taps.
		openRecipe(main, "RC1", 6);
		assertFalse(main.findViewById(R.id.recipes_details_button_note).isClickable());
		assertTrue(main.findViewById(R.id.recipes_details_button_preparation).isClickable());
	}

	@Test
	public void aRecipesVideoPlaysOnATapOfItsIcon() throws Exception {
		// Adds a videoUrl next to R1's shareUrl in the data copy before the sync.
		HostRunner.replaceIn(new File(app.data, "files/sync/P1/en_US/v1.json"), "\"shareUrl\": \"https://kitchen.example/recipes/R1\"",
				"\"shareUrl\": \"https://kitchen.example/recipes/R1\", \"videoUrl\": \"https://www.youtube.com/watch?v=lasagne1\"");
		MainActivity main = app.start("C1", "P1", "en_US");
		Intent youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:lasagne1"));
		// Registering a handler for the vnd.youtube URI lets the app find an activity that can
		// play it.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(youtube, new ResolveInfo());
		openRecipe(main, "RC1", 4);

		View play = main.findViewById(R.id.recipes_details_ingredients_play_video_icon);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The tap is delivered as a raw down and up touch 10 ms apart at (1, 1).
		play.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		play.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(youtube.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void swipingAFavouriteAwayUnfavouritesItAndUndoBringsItBack() throws Exception {
		app.sync("C1", "P1", "en_US");
		// R1 (Lasagne) and R4 are made favourites in the database before the screen starts, so the
		// favourites list shows both.
		for (String id : new String[]{"R1", "R4"}) {
			Recipe recipe = DBManager.getInstance().getRecipeById("en_US", id);
			recipe.setFavorite(true);
			DBManager.getInstance().persistRecipe(recipe);
		}
		MainActivity main = app.start("C1", "P1", "en_US");
		main.findViewById(R.id.bottom_menu_favorites).performClick();
		idle();
		ListView list = main.findViewById(R.id.recipes_listview);
		assertEquals(Arrays.asList("L", "Lasagne Bolognese", "S", "Salmon with lemon and dill"), rows(list));

		// Child 0 is the "L" header, so child 1 is the Lasagne row; y is its vertical middle.
		View lasagne = list.getChildAt(1);
		float y = lasagne.getTop() + lasagne.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 20 ms apart, each 1/12 of the list width further: on a 1200-pixel list, x
			// goes from 110 to 1010.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10 + list.getWidth() * i / 12f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10 + list.getWidth() * 10 / 12f, y, 0));
		// Idling for a second lets the dismiss animation and the removal it triggers finish.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(DBManager.getInstance().getRecipeById("en_US", "R1").isFavorite());
		assertEquals(Arrays.asList("S", "Salmon with lemon and dill"), rows(list));
		assertEquals(View.VISIBLE, main.findViewById(R.id.undo_bar).getVisibility());

		main.findViewById(R.id.undo_row_undobutton).performClick();
		idle();
		assertTrue(DBManager.getInstance().getRecipeById("en_US", "R1").isFavorite());
		// Undo brings back both the "L" header and Lasagne, so the list counts 4 rows again.
		assertEquals(4, list.getCount());
	}

	private static ListView openCategory(MainActivity main, String categoryId) {
		Bundle category = new Bundle();
		category.putString("BKSRC", categoryId);
		main.selectMenuItem(2, category);
		idle();
		return main.findViewById(R.id.recipes_listview);
	}

	private static void openRecipe(MainActivity main, String categoryId, int row) {
		openCategory(main, categoryId).performItemClick(null, row, 0);
		idle();
	}

	/** The text each row shows, as the list draws it: a section's label or a recipe's title. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = row.findViewById(R.id.list_recipes_item_header_label);
			// Header rows have a header label and recipe rows do not, so a missing label means the
			// title is read instead.
			rows.add((label != null ? label : (TextView) row.findViewById(R.id.list_recipes_item_description)).getText().toString());
		}
		return rows;
	}
}
