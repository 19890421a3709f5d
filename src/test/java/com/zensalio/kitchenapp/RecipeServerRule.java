package com.zensalio.kitchenapp;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;

import recipeserver.RecipeServer;

/** The replacement recipe server on a copy of its data folder, which a test may change, for the length of a test. */
public class RecipeServerRule extends TemporaryFolder {

	public File data;
	private RecipeServer mServer;

	@Override
	protected void before() throws Throwable {
		super.before();
		data = HostRunner.copyServerData(newFolder("data"));
		mServer = RecipeServer.start(8089, data);
	}

	@Override
	protected void after() {
		stop();
		super.after();
	}

	public void stop() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
	}

	/** The API paths the server answered, in order. */
	public List<String> requests() {
		return mServer.requests;
	}
}
