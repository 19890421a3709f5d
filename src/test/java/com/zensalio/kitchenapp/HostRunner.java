package com.zensalio.kitchenapp;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of the Android host that Robolectric lacks: it creates the manifest's content
 * providers before Application.onCreate, keeps the work that JobIntentService.enqueueWork hands to
 * JobScheduler and runs it as the system would, and turns the main looper while work runs.
 */
public class HostRunner extends RobolectricTestRunner {

	private static final List<Object[]> sWork = new ArrayList<>();

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
		environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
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

	/** Runs each enqueued piece of work, in order, on a worker thread, as JobScheduler would. */
	public static void runEnqueuedWork() throws Exception {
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
			JobIntentService service = (JobIntentService) Robolectric.buildService((Class<? extends android.app.Service>) cls, intent).create().get();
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

	/** Drops work left over from an earlier test. */
	public static void clearWork() {
		synchronized (sWork) {
			sWork.clear();
		}
	}
}
