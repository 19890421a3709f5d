/*
 * Keeps one BaseManager for the activity across configuration changes and recreation from saved
 * state, and passes lifecycle events on to it. onCreate takes the retained instance first, then
 * the one saved under "ext_mng", then onCreateManager, then a default BaseManager, and attaches
 * it. Retaining or destroying the activity detaches the manager. The flag set in finish decides
 * whether onDestroy also cancels tasks.
 */
package com.telterel.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telterel.app.utils.LogP;
import com.telterel.app.utils.ThemesUtils;

public abstract class BaseActionBarActivity extends AppCompatActivity implements BaseManagerHostInterface{

	protected BaseManager manager = null;
	private boolean finish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemesUtils.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		LogP.d("BaseFragmentActivity: " + getClass().getSimpleName(), "onCreate");

		boolean manage = false;
		try {
			manager = (BaseManager) getLastCustomNonConfigurationInstance();
		} catch (Exception e) {
			LogP.e("BaseFragmentActivity: not using BaseManager", e);
		}
		if (manager == null) {

			if (savedInstanceState != null && savedInstanceState.containsKey("ext_mng")) {
				manager = savedInstanceState.getParcelable("ext_mng");
				// The parcel constructor leaves loadIndex at 0, while the host constructor sets
				// -1, so only a manager rebuilt from the bundle calls loadDataAfterRestore.
				if (manager != null && manager.loadIndex == 0) {
					manage = true;
				}
			}

			if (manager == null) {
				manager = onCreateManager();
				if (manager == null) {
					manager = new BaseManager(this);
				}
			}
		}

		manager.onCreate(this);

		if (manage) {
			manager.loadDataAfterRestore();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A detach leaves the manager without a host, so it is attached again here.
		if (!manager.isAttached()) {
			manager.onCreate(this);
		}
	}

	@Override
	protected void onResume() {
		manager.onResume();
		super.onResume();
		LogP.d("BaseFragmentActivity: " + getClass().getSimpleName(), "onResume");
	}

	@Override
	protected void onPause() {
		manager.onPause();
		super.onPause();
		LogP.d("BaseFragmentActivity: " + getClass().getSimpleName(), "onPause");
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only oneShootClassName is written to the parcel; the task list is not saved.
		outState.putParcelable("ext_mng", manager);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		LogP.d("BaseFragmentActivity: " + getClass().getSimpleName(), "onRetainCustomNonConfigurationInstance");
		// Detaching drops the manager's and its tasks' references to this activity before the same
		// instance is handed on.
		manager.onDetach();
		return manager;
	}

	@Override
	public void finish() {
		finish = true;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// If finishing, this manager's tasks and those of each BaseFragment's manager are
		// cancelled; otherwise the manager is only detached.
		if (finish) {
			manager.freeResourcesOnFinish();
			manager.onDetach();
			manager = null;
			if (getSupportFragmentManager().getFragments() != null) {
				for (Fragment frm : getSupportFragmentManager().getFragments()) {
					if (frm instanceof BaseFragment) {
						((BaseFragment) frm).getManager().freeResourcesOnFinish();
					}
				}
			}
		} else {
			manager.onDetach();
		}

		super.onDestroy();
	}

	public View getRootView() {
		return getWindow().getDecorView().getRootView();
	}

	/**
	 * The caller chooses T; a wrong type throws ClassCastException where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public <T extends BaseManager> T getManager() {
		return (T) manager;
	}

	@Override
	public Context getContext() {
		return this;
	}
}
