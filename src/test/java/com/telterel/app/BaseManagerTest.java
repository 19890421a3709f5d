/*
 * Checks that setAsyncTask runs the given task on the chosen executor, passing the values that
 * follow the executor as its arguments, and that the task's get returns their result.
 */
package com.telterel.app;

import android.content.Context;

import com.zensalio.kitchenapp.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The manager's task launch, in the form its documentation gives: an executor, then the task's values. */
@RunWith(HostRunner.class)
public class BaseManagerTest {

	@Test
	public void aTaskOfStringsRunsOnTheExecutorItIsGivenWithItsValues() throws Exception {
		BaseManager manager = new BaseManager(new BaseManagerHostInterface() {
			@Override
			public Context getContext() {
				return RuntimeEnvironment.getApplication();
			}

			@Override
			public BaseManager onCreateManager() {
				return null;
			}
		});
		BaseAsyncTask<String, Void, String, BaseManager> task = new BaseAsyncTask<String, Void, String, BaseManager>(manager) {
			@Override
			protected String doInBackground(String... words) {
				// With the values "fresh" and "basil", this returns "fresh basil".
				return words[0] + " " + words[1];
			}
		};
		manager.setAsyncTask(task, BaseManager.AsyncTaskExecutor.SERIAL, "fresh", "basil");
		// The five-second bound makes a task that never starts fail the test instead of hanging
		// it.
		assertEquals("fresh basil", task.get(5, TimeUnit.SECONDS));
	}
}
