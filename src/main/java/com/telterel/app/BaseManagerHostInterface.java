package com.telterel.app;

import android.content.Context;

/**
 * Implemented by the activities and fragments that own a BaseManager.
 */
public interface BaseManagerHostInterface {

	Context getContext();

	/**
	 * Builds the host's manager; a null result makes the host fall back to a plain BaseManager.
	 */
	BaseManager onCreateManager();
}
