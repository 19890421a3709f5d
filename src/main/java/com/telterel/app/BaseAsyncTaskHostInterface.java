package com.telterel.app;

import android.content.Context;

/**
 * What a BaseAsyncTask needs from the manager that runs it.
 */
public interface BaseAsyncTaskHostInterface {

	Context getContext();

	<T extends BaseAsyncTask> void removeAsyncTask(T asyncTask);
}
