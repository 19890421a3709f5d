/*
 * Starts the app the way a launcher does, against the replacement server, and follows the
 * activities it opens. The test moves from the splash screen to SettingsActivity, waits until the
 * language list is filled from the server and checks its size, saving a picture of each screen
 * along the way.
 */
package com.zensalio.kitchenapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zensalio.kitchenapp.prod.R;
import com.zensalio.kitchenapp.settings.activity.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app from its launcher, with the replacement server running, through each screen it
 * opens in turn. Each screen is printed and pictured in target/screens/.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/**
	 * The rule runs the replacement server around each test, so the setup screen's requests have
	 * something to answer them.
	 */
	@Rule
	public RecipeServerRule server = new RecipeServerRule();

	@Test
	public void startsFromLauncherIntoTheSetupWizardWithTheServersLanguages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so the test starts whichever activity is
		// declared as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		HostRunner.show(splash, "1-splash");

		// Advancing the main looper's clock two seconds lets the splash's delayed work run and
		// request the next activity.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A null from startNext, meaning no activity was requested, would fail the instanceof
		// check.
		Activity settings = HostRunner.startNext(splash);
		assertTrue(settings instanceof SettingsActivity);
		ListView languages = settings.findViewById(R.id.fragment_selector_language_listview);
		// The adapter is set only after the server's reply arrives, so the test turns the looper
		// and runs enqueued work until it appears.
		HostRunner.idleUntil(() -> languages.getAdapter() != null);
		HostRunner.show(settings, "2-setup-languages");

		// The server's data offers two languages, so the list holds exactly two rows.
		assertEquals(2, languages.getAdapter().getCount());
	}
}
