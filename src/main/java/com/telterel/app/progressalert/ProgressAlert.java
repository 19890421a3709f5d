package com.telterel.app.progressalert;

/**
 * A progress indicator shown while tasks run. A taskId of -34 on dismiss marks a dismiss forced
 * by the lifecycle.
 */
public interface ProgressAlert {

	void show(int taskId);

	void dismiss(int taskId);
}
