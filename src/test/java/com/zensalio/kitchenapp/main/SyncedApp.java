package com.zensalio.kitchenapp.main;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zensalio.kitchenapp.HostRunner;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.sync.presenter.SyncPresenter;
import com.zensalio.kitchenapp.sync.view.SyncView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;

import recipeserver.RecipeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a finished setup leaves: the server runs, the real sync of one product in one language has
 * filled the database, the choice is saved and the app locale set; then the main screen starts as the
 * app starts it.
 */
final class SyncedApp extends ExternalResource {

	/** The server's data; a test may point it at a changed copy before the first sync. */
	File data = new File("stubs/server/data");
	private RecipeServer server;

	MainActivity start(String category, String product, String language) throws Exception {
		sync(category, product, language);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void sync(String category, String product, String language) throws Exception {
		if (server == null) {
			server = RecipeServer.start(8089, data);
		}
		Context app = RuntimeEnvironment.getApplication();
		SyncPresenter sync = new SyncPresenter((SyncView) Proxy.newProxyInstance(SyncView.class.getClassLoader(),
				new Class<?>[]{SyncView.class}, (proxy, method, args) -> method.getName().equals("getContext") ? app : null));
		sync.setCategory(category);
		sync.setProductId(product);
		sync.setLanguage(language);
		sync.startSync();
		HostRunner.runEnqueuedWork();
		DBManager.persistTempInstance(app);
		sync.saveSettings();
		sync.changeAppLocale();
	}

	/** Points the server at a copy of its data, made in {@code to}, where {@code file} has {@code from} replaced. */
	void changeData(File to, String file, String from, String replacement) throws IOException {
		HostRunner.replaceIn(new File(HostRunner.copyServerData(to), file), from, replacement);
		data = to;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Override
	protected void after() {
		if (server != null) {
			server.stop();
		}
	}
}
