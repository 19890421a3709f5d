/*
 * Robolectric tests of the recipe sync, driven through RESTClientManager as the app drives it,
 * against the test server. sync() builds the request bundle from the database's current version,
 * sends SYNC_RECIPES under id_br_sr and waits for the broadcast that carries the
 * SyncFinalResponse. Each test then keeps the temporary database with persistTempInstance or drops
 * it with clearTempInstance before it reads DBManager. Between syncs, tests edit the server's data
 * folder to publish a newer version, a broken one or none. The last test fires image download
 * events and reads the counts on their end broadcasts.
 */
package com.zensalio.kitchenapp.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zensalio.kitchenapp.HostRunner;
import com.zensalio.kitchenapp.RecipeServerRule;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.base.network.RESTClientInterface.RESTAction;
import com.zensalio.kitchenapp.base.network.RESTClientInterface.RESTParams;
import com.zensalio.kitchenapp.base.network.RESTClientManager;
import com.zensalio.kitchenapp.base.shared.model.bo.Product;
import com.zensalio.kitchenapp.base.shared.model.bo.Recipe;
import com.zensalio.kitchenapp.base.shared.model.bo.RecipeCategory;
import com.zensalio.kitchenapp.base.shared.model.response.SyncFinalResponse;
import com.zensalio.kitchenapp.prod.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The recipe sync: SyncService run as RESTClientManager hands it the work, against the replacement
 * server, its response read as the app reads it, then the temporary database kept or dropped.
 */
@RunWith(HostRunner.class)
public class RecipeSyncTest {

	@Rule
	public RecipeServerRule server = new RecipeServerRule();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstSyncFillsTheDatabaseAndALaterOneAppliesOnlyWhatIsNewer() throws Exception {
		// With no version stored, the first sync asks from 0 and receives the whole catalogue.
		SyncFinalResponse response = sync();
		assertTrue(response.getMessageLocalized(), response.isValidResponse());
		// Image URLs come back rooted at base_attachments_url.
		assertTrue(response.getRecipeImageUrls().contains(context.getString(R.string.base_attachments_url) + "/img/r1.png"));
		// The temporary database has to become the main one before DBManager reads the synced
		// data.
		DBManager.persistTempInstance(context);

		DBManager db = DBManager.getInstance();
		Product product = db.getProductById("C1", "P1", "en_US");
		assertEquals("Combi Steam Oven CS60", product.getTitle());
		assertEquals("[RC1]", ids(db.getRecipeCategoriesByType(product, "dishes")));
		assertEquals("[RC2]", ids(db.getRecipeCategoriesByType(product, "ingredients")));
		RecipeCategory specials = db.getRecipeCategoriesByType(product, "specials").get(0);
		assertEquals("Steam cooking", specials.getTitle());
		RecipeCategory dishes = db.getRecipeCategory("en_US", "RC1");
		// The dishes list in its stored order, including R4, which the next version deletes.
		assertEquals("[R5, R2, R1, R4]", ids(db.getRecipesLists(dishes.getId(), true, true)));
		Recipe lasagne = db.getRecipeById("en_US", "R1");
		assertEquals(4, lasagne.getIngredients().size());
		assertEquals(3, lasagne.getPreparationSteps().size());
		assertEquals(2, db.getCurrentRecipesSyncVersion("en_US").getVersionNumber());

		// Marking R1 as a favourite lets the test show later that an update keeps this locally set
		// flag.
		lasagne.setFavorite(true);
		db.persistRecipe(lasagne);
		File catalogue = new File(server.data, "catalogue/ZS01/KA01/en_US.json");
		// Renames the product in the catalogue, so the second sync has to refresh the product too.
		HostRunner.replaceIn(catalogue, "Combi Steam Oven CS60", "Combi Steam Oven CS60 Plus");
		// Version 3 deletes category RC2 and recipe R4, adds RC3, and replaces R1 with fewer
		// ingredients and steps.
		write(new File(server.data, "files/sync/P1/en_US/v3.json"), "{\"categoriesDeleted\": [\"RC2\"], \"recipesDeleted\": [\"R4\"],"
				+ " \"categories\": [{\"categoryId\": \"RC3\", \"title\": \"Steam and combi\", \"type\": \"specials\", \"orderBy\": \"title\"}], \"recipes\": ["
				+ "{\"recipeId\": \"R1\", \"recipeTitle\": \"Lasagne with spinach pasta\", \"nationality\": \"Italy\", \"categories\": [\"RC1\", \"RC3\"],"
				+ " \"ingredients\": [{\"label\": \"Spinach lasagne sheets\", \"quantity\": \"250 g\"}, {\"label\": \"Beef ragù\", \"quantity\": \"600 g\"}],"
				+ " \"preparationSteps\": [{\"value\": \"1\", \"duration\": \"45'\", \"description\": \"Bake at 180 °C.\", \"highlight\": \"true\"}]}]}");

		// The second sync asks from version 2 and applies only version 3.
		response = sync();
		assertTrue(response.getMessageLocalized(), response.isValidResponse());
		DBManager.persistTempInstance(context);

		db = DBManager.getInstance();
		product = db.getProductById("C1", "P1", "en_US");
		assertEquals("Combi Steam Oven CS60 Plus", product.getTitle());
		assertEquals(3, db.getCurrentRecipesSyncVersion("en_US").getVersionNumber());
		// RC2 is gone, so the ingredients type is empty, and R4 is gone from all recipes.
		assertEquals("[]", ids(db.getRecipeCategoriesByType(product, "ingredients")));
		assertEquals("[R1, R5, R2]", ids(db.getAllRecipes("P1", "en_US", true)));
		List<RecipeCategory> specialsNow = db.getRecipeCategoriesByType(product, "specials");
		assertEquals("[RC3]", ids(specialsNow));
		assertEquals("Steam and combi", specialsNow.get(0).getTitle());
		assertEquals("[R1, R2]", ids(db.getRecipesLists(specialsNow.get(0).getId(), true)));
		lasagne = db.getRecipeById("en_US", "R1");
		assertEquals("Lasagne with spinach pasta", lasagne.getRecipeTitle());
		// The favourite flag set locally survives the new R1 from the server.
		assertTrue(lasagne.isFavorite());
		assertEquals(2, lasagne.getIngredients().size());
		assertEquals(1, lasagne.getPreparationSteps().size());
	}

	@Test
	public void withTheServerUnreachableTheResponseCarriesTheConnectionError() throws Exception {
		assertTrue(sync().isValidResponse());
		DBManager.persistTempInstance(context);
		// Stopping the server after a good first sync makes the next request fail to connect.
		server.stop();

		SyncFinalResponse response = sync();
		assertFalse(response.isValidResponse());
		// The failure comes back inside the response, as the app's generic connection message.
		assertEquals(context.getString(R.string.connection_generic_request_error), response.getMessageLocalized());
	}

	@Test
	public void aFailedVersionDownloadIsReportedAndTheDroppedCopyLeavesTheMainDatabase() throws Exception {
		assertTrue(sync().isValidResponse());
		DBManager.persistTempInstance(context);
		// A folder: the server lists it as version 3 and answers its download with 404.
		assertTrue(new File(server.data, "files/sync/P1/en_US/v3.json").mkdir());

		SyncFinalResponse response = sync();
		assertFalse(response.isValidResponse());
		// The message names the version that failed, here "v: 3".
		assertTrue(response.getMessageLocalized(), response.getMessageLocalized().contains("v: 3"));
		// Drops the temporary database, so the main one is left untouched.
		DBManager.clearTempInstance(context);

		DBManager db = DBManager.getInstance();
		assertEquals(2, db.getCurrentRecipesSyncVersion("en_US").getVersionNumber());
		// The main database still holds version 2 and the four recipes of the first sync.
		assertEquals("[R1, R5, R2, R4]", ids(db.getAllRecipes("P1", "en_US", true)));
	}

	@Test
	public void anImageDownloadQueuedBehindAnotherCountsItsOwnFiles() throws Exception {
		ArrayList<String> urls = new ArrayList<>();
		urls.add(context.getString(R.string.base_attachments_url) + "/img/r1.png");
		List<Intent> ends = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ends.add(intent);
			}
		};
		RESTClientManager.getInstance().registerReceiver(context, receiver, "id_br_si");
		RESTClientManager.getInstance().fireDownloadImagesEvent(context, "id_br_si", urls);
		// A second event for the same single URL, fired while the first is still queued.
		RESTClientManager.getInstance().fireDownloadImagesEvent(context, "id_br_si", urls);
		// Each download broadcasts its end once, so the test waits for both.
		HostRunner.idleUntil(() -> ends.size() == 2);

		// The second end counts its own one file requested and one completed, not the two of both
		// runs.
		assertEquals(1, ends.get(1).getIntExtra("extraFilesRequestedPerformed", 0));
		assertEquals(1, ends.get(1).getIntExtra("extraFilesDownloadCompleted", 0));
	}

	/** Sends the request as MainActivity does, from the version in the database, and waits for the broadcast. */
	private SyncFinalResponse sync() throws Exception {
		// A one-element array lets the anonymous receiver hand back the response it receives.
		SyncFinalResponse[] response = new SyncFinalResponse[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				response[0] = intent.getParcelableExtra("EXTRA_RESPONSE_RESULT");
			}
		};
		// Registered under the same id the request uses, so it receives that request's broadcast.
		RESTClientManager.getInstance().registerReceiver(context, receiver, "id_br_sr");
		Bundle params = new Bundle();
		params.putString(RESTParams.GET_COMPANY_ID.name(), context.getString(R.string.company_id));
		params.putString(RESTParams.GET_GROUP_ID.name(), context.getString(R.string.group_id));
		params.putString(RESTParams.GET_PRODUCT_CATEGORY_ID.name(), "C1");
		params.putString(RESTParams.GET_LOCALE.name(), "en_US");
		params.putString(RESTParams.GET_PRODUCT_ID.name(), "P1");
		// With no stored version the request asks from "0"; otherwise it asks from the stored
		// version number, for example 2 after the first sync.
		params.putString(RESTParams.GET_CURRENT_RECIPES_VERSION.name(), DBManager.getInstance().getCurrentRecipesSyncVersion("en_US") == null
				? "0" : String.valueOf(DBManager.getInstance().getCurrentRecipesSyncVersion("en_US").getVersionNumber()));
		params.putString(RESTParams.GET_DEVICE_TYPE.name(), context.getString(R.string.sync_gcm_device_id));
		RESTClientManager.getInstance().performRequest(context, "id_br_sr", RESTAction.SYNC_RECIPES, params);
		HostRunner.idleUntil(() -> response[0] != null);
		// Unregistering once the answer arrives means later sync() calls do not leave earlier
		// receivers registered.
		RESTClientManager.getInstance().unregisterReceiver(context, receiver);
		return response[0];
	}

	private static String ids(List<?> items) {
		List<String> ids = new ArrayList<>();
		for (Object item : items) {
			// Items that are not recipes are read as recipe categories, so any other type throws
			// ClassCastException.
			ids.add(item instanceof Recipe ? ((Recipe) item).getRecipeId() : ((RecipeCategory) item).getCategoryId());
		}
		// List.toString gives text such as "[R1, R5, R2]", which the tests compare as strings.
		return ids.toString();
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
