package com.telterel.app.progressalert;

import android.content.Context;

/**
 * Builds the ProgressAlert of a task for the current context; detach drops it when the host goes
 * away.
 */
public interface ProgressBuilder {

	ProgressAlert build(Context c);

	void detach();
}
