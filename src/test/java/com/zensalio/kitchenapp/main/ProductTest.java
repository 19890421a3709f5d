/*
 * Tests the my-product section (its page, its links, its PDF downloads and the storage permission
 * asked before a download) and the cook-now hotspots. Most tests go through open, which starts the
 * synced app and taps the my-product button. File links point at FILES on the test server.
 * Downloads are read from the shadow DownloadManager. Permission tests run inside onAndroid10,
 * which sets SDK_INT to Q for the steps and restores it afterwards, and they answer the run-time
 * request through answerStorageRequest the way the system dialog would. The cook-now tests open
 * menu item 6 and check the hotspot buttons and the spans of their text.
 */
package com.zensalio.kitchenapp.main;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zensalio.kitchenapp.HostRunner;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.prod.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zensalio.kitchenapp.main.SyncedApp.idle;
import static com.zensalio.kitchenapp.main.SyncedApp.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My product (its page, its link, its PDF downloads opened through the FileProvider) and cook now. */
@RunWith(HostRunner.class)
public class ProductTest {

	/**
	 * Base URL of the files the rule's server serves; port 8089 is the one RecipeServerRule starts
	 * it on.
	 */
	private static final String FILES = "http://localhost:8089/kitchen/files";
	/**
	 * The only permission the download flow asks for.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	@Rule
	public final SyncedApp app = new SyncedApp();

	@Test
	public void showsTheProductAndOpensItsLinkAndItsDownloadedManual() throws Exception {
		MainActivity main = open();
		assertEquals("OVEN COMBI STEAM OVEN CS60", text(main.getWindow().getDecorView(), R.id.myproduct_detail_title));
		// The description is loaded through loadDataWithBaseURL, so the check reads the data of
		// that last call.
		assertTrue(shadowOf((WebView) main.findViewById(R.id.myproduct_detail_description)).getLastLoadDataWithBaseURL().data.contains("70 litre cavity"));
		ImageView image = main.findViewById(R.id.myproduct_detail_image);
		// The product image loads asynchronously; idleUntil keeps idling until a drawable is set.
		HostRunner.idleUntil(() -> image.getDrawable() != null);

		main.findViewById(R.id.myproduct_detail_techdata_container).performClick();
		// The technical data opens its URL directly in a viewer, while the manual below goes
		// through DownloadManager.
		assertEquals(FILES + "/doc/p1_techdata.pdf", shadowOf(main).getNextStartedActivity().getDataString());

		main.findViewById(R.id.myproduct_detail_manual_container).performClick();
		ShadowDownloadManager downloads = downloads(main);
		// Exactly one request must be queued for one tap.
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(FILES + "/doc/p1_manual.pdf", shadowOf(request).getUri().toString());
		// The file is named after the model with underscores for spaces: "Combi Steam Oven CS60"
		// gives "Combi_Steam_Oven_CS60_manual.pdf".
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Combi_Steam_Oven_CS60_manual.pdf"));

		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Marks the only queued request as done, then sends the completion broadcast with download
		// id 0 so the app opens the file.
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		idle();
		// The started intent is a chooser that wraps the actual view intent in EXTRA_INTENT.
		Intent pdf = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content://com.zensalio.kitchenapp.prod.provider", pdf.getDataString().substring(0, 47));
		assertTrue(pdf.getDataString().endsWith("/Combi_Steam_Oven_CS60_manual.pdf"));
		assertEquals("application/pdf", pdf.getType());
		// Without the read grant, the viewer could not open the content URI.
		assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void upToAndroid10TheDownloadAsksForStorageAfterItsRationale() throws Exception {
		onAndroid10(() -> {
			MainActivity main = open();
			// Set before the tap, so the app shows its own rationale dialog before asking the
			// system.
			shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
			main.findViewById(R.id.myproduct_detail_warranty_container).performClick();
			AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(main.getString(R.string.permission_external_storage_rationale),
					((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
			// Accepting the rationale leads to the system request, which answerStorageRequest then
			// answers.
			rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			answerStorageRequest(main, PackageManager.PERMISSION_GRANTED);
			assertEquals(FILES + "/doc/p1_warranty.pdf", shadowOf(downloads(main).getRequest(0)).getUri().toString());
		});
	}

	@Test
	public void aRefusalThatAsksNoMoreDownloadsNothingAndOffersTheAppSettings() throws Exception {
		onAndroid10(() -> {
			MainActivity main = open();
			main.findViewById(R.id.myproduct_detail_warranty_container).performClick();
			// With no rationale flag set, the tap asks the system directly; a denial must queue
			// nothing.
			answerStorageRequest(main, PackageManager.PERMISSION_DENIED);
			assertEquals(0, downloads(main).getRequestCount());

			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			Intent settings = shadowOf(main).getNextStartedActivity();
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
			// The settings screen is opened for this app through a "package:" URI.
			assertEquals("package:" + main.getPackageName(), settings.getDataString());
		});
	}

	@Test
	public void aHotspotsButtonShowsItsTextWithItsIcons() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		main.selectMenuItem(6, null);
		idle();
		RadioGroup first = main.findViewById(R.id.cooknow_button_container_first_row);
		// The first row has five buttons labelled 1 to 5, and only the first three are enabled.
		assertEquals(5, first.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(String.valueOf(i + 1), ((TextView) first.getChildAt(i)).getText().toString());
			assertEquals(i < 3, first.getChildAt(i).isEnabled());
		}
		// A height of 0 collapses the second row.
		assertEquals(0, main.findViewById(R.id.cooknow_button_container_second_row).getLayoutParams().height);
		TextView text = main.findViewById(R.id.cooknow_textview);
		// Each "icon" in the text is where an image span sits; the two spaces around it come with
		// the text.
		assertEquals("Turn the function knob to  icon  for full steam.", text.getText().toString());

		// Tapping button 2 replaces the text with that hotspot's text, which has two image spans
		// and one highlighted word.
		first.getChildAt(1).performClick();
		Spanned hotspot = (Spanned) text.getText();
		assertEquals("Press  icon  to set the temperature, then  icon  to start.", hotspot.toString());
		assertEquals(2, hotspot.getSpans(0, hotspot.length(), ImageSpan.class).length);
		ForegroundColorSpan[] highlighted = hotspot.getSpans(0, hotspot.length(), ForegroundColorSpan.class);
		assertEquals("temperature", hotspot.subSequence(hotspot.getSpanStart(highlighted[0]), hotspot.getSpanEnd(highlighted[0])).toString());
		assertEquals(View.VISIBLE, text.getVisibility());
	}

	@Test
	public void aHotspotsTextHighlightsEachOfSeveralCloseSections() throws Exception {
		// Edits the server's data copy before the sync, so that hotspot 3 carries three <h>
		// sections only a few words apart.
		HostRunner.replaceIn(new File(app.data, "catalogue/ZS01/KA01/en_US.json"), "Fill the <h>water tank</h> before",
				"Fill the <h>water tank</h>, then <h>descale</h> and <h>dry</h> it before");
		MainActivity main = app.start("C1", "P1", "en_US");
		main.selectMenuItem(6, null);
		idle();
		((RadioGroup) main.findViewById(R.id.cooknow_button_container_first_row)).getChildAt(2).performClick();
		Spanned hotspot = (Spanned) ((TextView) main.findViewById(R.id.cooknow_textview)).getText();
		// The <h> tags are gone from the shown text; each section becomes a colour span instead.
		assertEquals("Fill the water tank, then descale and dry it before every steam programme.", hotspot.toString());
		List<String> highlighted = new ArrayList<>();
		for (ForegroundColorSpan span : hotspot.getSpans(0, hotspot.length(), ForegroundColorSpan.class)) {
			highlighted.add(hotspot.subSequence(hotspot.getSpanStart(span), hotspot.getSpanEnd(span)).toString());
		}
		// Three separate spans in text order are expected, so close sections must not merge or
		// drop out.
		assertEquals(Arrays.asList("water tank", "descale", "dry"), highlighted);
	}

	private MainActivity open() throws Exception {
		MainActivity main = app.start("C1", "P1", "en_US");
		main.findViewById(R.id.bottom_menu_myproduct).performClick();
		idle();
		return main;
	}

	/**
	 * Lets the steps be a lambda that throws checked exceptions, which Runnable cannot.
	 */
	private interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps as Android 10 would, where the storage permission is asked for at run time. */
	private static void onAndroid10(Steps steps) throws Exception {
		// The old value is restored in finally, so later tests see the real SDK_INT even when the
		// steps fail.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
		try {
			steps.run();
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/** Answers, as the user in the system's dialog, the storage request the tap made. */
	private static void answerStorageRequest(MainActivity main, int answer) {
		// The tap must ask for permission first and queue no download until it is answered.
		assertEquals(0, downloads(main).getRequestCount());
		// The shadow records requestPermissions as a started activity carrying the asked names.
		Intent ask = shadowOf(main).getNextStartedActivity();
		assertArrayEquals(new String[]{STORAGE}, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
		if (answer == PackageManager.PERMISSION_GRANTED) {
			// Granting in the shadow app makes later permission checks agree with a granted
			// answer; a denial leaves the permission ungranted.
			shadowOf(main.getApplication()).grantPermissions(STORAGE);
		}
		// The result carries parallel name and result arrays, one entry each, as a permission
		// result does.
		shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{STORAGE})
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
	}

	private static ShadowDownloadManager downloads(MainActivity main) {
		return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
	}
}
