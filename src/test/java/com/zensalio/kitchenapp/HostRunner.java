package com.zensalio.kitchenapp;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.app.JobIntentService;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowJobScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of the Android host that Robolectric lacks: it creates the manifest's content
 * providers before Application.onCreate, keeps the work that JobIntentService.enqueueWork hands to
 * JobScheduler and runs it as the system would, and turns the main looper while work runs.
 */
public class HostRunner extends RobolectricTestRunner {

	private static final List<Object[]> sWork = new ArrayList<>();

	/**
	 * Static state that a process holds from its start: each test is a new start of the app, while
	 * Robolectric keeps one class loader for all tests.
	 */
	private static final String[][] PROCESS_STATE = {
			{"com.zensalio.kitchenapp.MainApplication", "SKIP_SYNC_AT_STARTUP", "USE_MOCK_URL_IN_SETTINGS"},
			{"com.zensalio.kitchenapp.base.utils.PrefManager", "sInstance"},
			{"com.zensalio.kitchenapp.base.utils.LocaleManager", "sInstance", "sBroadcastReceiver"},
			{"com.zensalio.kitchenapp.base.utils.LocaleLoadingManager", "sInstance"},
			{"com.zensalio.kitchenapp.base.utils.AnayticsManager", "sAnalytics"},
			{"com.zensalio.kitchenapp.base.db.DBManager", "sInstance"},
			{"com.zensalio.kitchenapp.base.network.SyncService", "tempManager"},
			{"com.zensalio.kitchenapp.base.network.RESTClientManager", "instance"},
			{"com.zensalio.kitchenapp.base.network.base.RESTClient", "sInstance"},
			{"com.zensalio.kitchenapp.base.network.client.HttpClient", "instance"},
			{"com.zensalio.kitchenapp.main.activity.SplashPageActivity", "sGooglePlayServicesErrorAttemps"},
			{"com.zensalio.kitchenapp.myproduct.activity.MyProductFragmentPermissionsDispatcher", "PENDING_FIREDOWNLOAD"},
			{"com.telterel.utils.ui.NavigationManager", "instance"},
			{"com.androidquery.util.AQUtility", "cacheDir", "pcacheDir", "context", "handler"},
			{"androidx.core.content.FileProvider", "sCache"},
			{"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
	};

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
		environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
		for (String[] state : PROCESS_STATE) {
			Class<?> cls = sandbox.getRobolectricClassLoader().loadClass(state[0]);
			for (int i = 1; i < state.length; i++) {
				Field field = cls.getDeclaredField(state[i]);
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType() == int.class ? (Object) 0
						: field.getType() == HashMap.class ? new HashMap<>() : null);
			}
		}
		Field work = sandbox.getRobolectricClassLoader().loadClass(HostRunner.class.getName()).getDeclaredField("sWork");
		work.setAccessible(true);
		((List<?>) work.get(null)).clear();
		super.beforeTest(sandbox, method, bootstrappedMethod);
	}

	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		@Override
		public int enqueue(JobInfo job, JobWorkItem item) {
			synchronized (sWork) {
				sWork.add(new Object[]{job.getService(), item.getIntent()});
			}
			return super.enqueue(job, item);
		}
	}

	/**
	 * Runs each enqueued piece of work, in order, on a worker thread, as JobScheduler would: work
	 * that waits while a service runs goes to that same service instance.
	 */
	public static void runEnqueuedWork() throws Exception {
		Map<Class<?>, JobIntentService> running = new HashMap<>();
		while (true) {
			Object[] work;
			synchronized (sWork) {
				if (sWork.isEmpty()) {
					return;
				}
				work = sWork.remove(0);
			}
			Class<?> cls = Class.forName(((ComponentName) work[0]).getClassName());
			Intent intent = (Intent) work[1];
			JobIntentService service = running.computeIfAbsent(cls,
					c -> (JobIntentService) Robolectric.buildService((Class<? extends android.app.Service>) c, intent).create().get());
			Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
			handle.setAccessible(true);
			Throwable[] failure = new Throwable[1];
			Thread worker = new Thread(() -> {
				try {
					handle.invoke(service, intent);
				} catch (Throwable t) {
					failure[0] = t;
				}
			});
			worker.start();
			idleWhile(worker);
			if (failure[0] != null) {
				throw new AssertionError(failure[0]);
			}
		}
	}

	/** Turns the main looper until the worker ends: AQuery's calls and callbacks need it. */
	public static void idleWhile(Thread worker) throws InterruptedException {
		while (worker.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the main looper, running enqueued work too, until the condition holds or 20 s pass. */
	public static void idleUntil(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			runEnqueuedWork();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Starts, as the system would, the activity that {@code from} asked for last. */
	public static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Copies the replacement server's data folder into {@code to}, for a test that changes it. */
	public static File copyServerData(File to) throws IOException {
		Path from = new File("stubs/server/data").toPath();
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths.skip(1)::iterator) {
				Files.copy(path, to.toPath().resolve(from.relativize(path).toString()));
			}
		}
		return to;
	}

	/** Replaces {@code from} in a text file, such as one of the server's data. */
	public static void replaceIn(File file, String from, String replacement) throws IOException {
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace(from, replacement).getBytes(StandardCharsets.UTF_8));
	}

	/** Prints which screen shows and writes its picture to target/screens/. */
	public static void show(Activity activity, String name) throws Exception {
		System.out.println("Screen: " + name + " (" + activity.getClass().getSimpleName() + ")");
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
