package com.telterel.app;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.telterel.app.utils.LogP;

/**
 * Fragment twin of BaseActionBarActivity. The manager is built in onCreate, once the fragment has
 * its activity and arguments, and is never null from then on.
 */
public abstract class BaseFragment extends Fragment implements BaseManagerHostInterface {

	protected BaseManager manager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogP.d("BaseFragment: " + getClass().getSimpleName(), "onCreate");

		boolean manage = false;
		// A fragment instance created again (e.g. re-added) keeps the manager it already has.
		if (manager == null) {

			if (savedInstanceState != null && savedInstanceState.containsKey("ext_mng")) {
				manager = savedInstanceState.getParcelable("ext_mng");
				// As in the activity, only a manager rebuilt from a Parcel has loadIndex 0.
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
	public void onStart() {
		super.onStart();
		if (!manager.isAttached()) {
			manager.onCreate(this);
		}
	}

	@Override
	public void onResume() {
		manager.onResume();
		super.onResume();
		LogP.d("BaseFragment: " + getClass().getSimpleName(), "onResume");
	}

	@Override
	public void onPause() {
		manager.onPause();
		super.onPause();
		LogP.d("BaseFragment: " + getClass().getSimpleName(), "onPause");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("ext_mng", manager);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDetach() {
		// The manager is kept (getManager never returns null), only its host and tasks let go.
		manager.onDetach();
		super.onDetach();
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseManager> T getManager() {
		return (T) manager;
	}
}
