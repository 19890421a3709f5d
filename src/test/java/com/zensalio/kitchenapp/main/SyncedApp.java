package com.zensalio.kitchenapp.main;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zensalio.kitchenapp.HostRunner;
import com.zensalio.kitchenapp.RecipeServerRule;
import com.zensalio.kitchenapp.base.db.DBManager;
import com.zensalio.kitchenapp.main.activity.MainActivity;
import com.zensalio.kitchenapp.sync.presenter.SyncPresenter;
import com.zensalio.kitchenapp.sync.view.SyncView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a finished setup leaves: the server runs on a copy of its data, which a test may change
 * before the first sync; the real sync of one product in one language has filled the database,
 * the choice is saved and the app locale set; then the main screen starts as the app starts it.
 */
final class SyncedApp extends RecipeServerRule {

	MainActivity start(String category, String product, String language) throws Exception {
		sync(category, product, language);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void sync(String category, String product, String language) throws Exception {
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
