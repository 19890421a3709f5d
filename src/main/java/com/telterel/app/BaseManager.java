package com.telterel.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.app.utils.Log;
import com.telterel.app.utils.LogP;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Classe Manager di base che si interfaccia direttamente all'activity/fragment
 * e che si occupa di tenere la gestione degli asyncronous task.
 * E' possibile estendere questa classe per implementare un proprio Manager con relative procedure.
 * </p>
 */
public class BaseManager implements BaseAsyncTaskHostInterface, Parcelable {

	/**
	 * Transient and not parcelled, so a manager restored from a Parcel starts with no task list.
	 */
	protected transient List<BaseAsyncTask> _asyncTasks = null;
	protected String oneShootClassName = "";
	private transient BaseManagerHostInterface host = null;
	protected int loadIndex = 0;

	/**
	 * Reads only what writeToParcel writes, in the same order. loadIndex stays 0 here, which the
	 * activity treats as restored.
	 */
	protected BaseManager(Parcel in) {
		oneShootClassName = in.readString();
	}

	public BaseManager(BaseManagerHostInterface host) {
		this.host = host;
		// -1 marks a freshly built manager, distinguishing it from one restored from a Parcel.
		loadIndex = -1;
	}

	/**
	 * Rebinds the host and points each surviving task back at this manager, for example after a
	 * configuration change.
	 */
	protected <BMI extends BaseManagerHostInterface> void onCreate(BMI host) {
		this.host = host;
		if (_asyncTasks != null) {
			for (@SuppressWarnings("rawtypes")
				 BaseAsyncTask asyncTask : _asyncTasks) {
				if (asyncTask != null) {
					asyncTask.onCreate(this);
				}
			}
		}
	}

	public boolean isAttached() {
		return host != null;
	}

	/**
	 * Rimuove il task dalla lista dei task del manager.
	 */
	@Override
	public <T extends BaseAsyncTask> void removeAsyncTask(T asyncTask) {
		// A null list means this manager never ran the task or has already freed its tasks.
		if (_asyncTasks == null) {
			Log.e(this, new NullPointerException("La lista degli asynctask è null. Controlla di aver lanciato il task sullo stesso manager usato per la creazione del task."));
		} else {
			_asyncTasks.remove(asyncTask);
		}
	}

	/**
	 * Procedura atta a interrompere tutti i task creati dal manager.
	 * Da usare solo se l'activity ancora in vita ma che sta per essere distrutta.
	 */
	public void freeResourcesOnFinish() {
		LogP.i(this, "freeResources");
		if (_asyncTasks != null) {
			for (@SuppressWarnings("rawtypes")
				 BaseAsyncTask asyncTask : _asyncTasks) {
				// Cancels without interrupting running work; the list is dropped afterwards.
				asyncTask.cancel(false);
			}
			_asyncTasks.clear();
			_asyncTasks = null;
		}
	}

	/**
	 * Cancella TUTTI gli asynctask precedenti e setta il task come propietario di questo manager.
	 * Aggiunge all'esecutore degli asynctask anche una lista di parametri passati al doInBackground
	 *
	 * @param asyncTask       Il task da eseguire
	 * @param AsyncTaskParams I parametri da far eseguire al task, il primo oggetto può essere l'enumerator AsyncTaskExecutor
	 */
	public <T extends BaseAsyncTask, DD> void setAsyncTask(T asyncTask, DD... AsyncTaskParams) {
		if (_asyncTasks != null) {
			for (@SuppressWarnings("rawtypes")
				 BaseAsyncTask task : _asyncTasks) {
				task.cancel(false);
			}
		}
		// A fresh list, so the tasks cancelled above are no longer tracked.
		_asyncTasks = new ArrayList<BaseAsyncTask>();
		addAsyncTask(asyncTask, AsyncTaskParams);
	}

	/**
	 * Mette il task come propietario del manager.
	 * Aggiunge all'esecutore degli asynctask anche una lista di parametri passati al doInBackground
	 *
	 * @param asyncTask       Il task da eseguire
	 * @param AsyncTaskParams I parametri da far eseguire al task, il primo oggetto può essere l'enumerator AsyncTaskExecutor
	 */
	@SuppressLint("NewApi")
	public <T extends BaseAsyncTask, DD> void addAsyncTask(T asyncTask,
														   DD... AsyncTaskParams) {
		if (_asyncTasks == null) {
			_asyncTasks = new ArrayList<BaseAsyncTask>();
		}
		// Registered before execution so lifecycle calls reach the task from onPreExecute onward.
		_asyncTasks.add(asyncTask);

		AsyncTaskExecutor executor;
		Object[] args = null;
		if (AsyncTaskParams == null || AsyncTaskParams.length == 0) {
			executor = AsyncTaskExecutor.THREAD_POOL;
		} else {
			int indexarg = 0;
			try {
				// If the first parameter is an AsyncTaskExecutor, it picks the executor and is
				// dropped from the task's parameters. Otherwise the cast fails and all parameters
				// go to the task. For example, (SERIAL, a, b) runs serially with [a, b], and (a,
				// b) runs on the pool with [a, b].
				executor = (AsyncTaskExecutor) AsyncTaskParams[0];
				indexarg++;
			} catch (Exception e) {
				LogP.i(this, "AsyncTask lanciato in modalità default: " + AsyncTaskExecutor.THREAD_POOL);
				executor = AsyncTaskExecutor.THREAD_POOL;
			}

			// If only an executor is given, args stays null. After an executor the values sit in an
			// array typed for both, so they are copied into an array of their nearest common class,
			// which a task with a narrower parameter type accepts.
			if (AsyncTaskParams.length - indexarg > 0) {
				Class<?> type = AsyncTaskParams.getClass().getComponentType();
				if (indexarg > 0) {
					type = null;
					for (int i = indexarg; i < AsyncTaskParams.length; i++) {
						if (AsyncTaskParams[i] != null) {
							type = type == null ? AsyncTaskParams[i].getClass() : type;
							while (!type.isInstance(AsyncTaskParams[i])) {
								type = type.getSuperclass();
							}
						}
					}
				}
				args = Arrays.copyOfRange(AsyncTaskParams, indexarg, AsyncTaskParams.length,
						(Class<? extends Object[]>) Array.newInstance(type == null ? Object.class : type, 0).getClass());
			}
		}
		// executeOnExecutor exists only from Honeycomb; before it, execute is used and SERIAL is
		// not honoured.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (executor.equals(AsyncTaskExecutor.SERIAL)) {
				LogP.i(this, "AsyncTask lanciato in modalità " + AsyncTaskExecutor.SERIAL);
				asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, args);
			} else {
				LogP.i(this, "AsyncTask lanciato in modalità " + AsyncTaskExecutor.THREAD_POOL);
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
			}
		} else {
			if (executor.equals(AsyncTaskExecutor.SERIAL)) {
				LogP.w(this, "Per le versioni precedenti a {@link Build.VERSION_CODES#HONEYCOMB} non è possibile lanciare gli AsyncTask in modo seriale.");
			}
			LogP.i(this, "AsyncTask lanciato in modalità " + AsyncTaskExecutor.THREAD_POOL);
			asyncTask.execute(args);
		}
	}

	protected void onResume() {
		if (_asyncTasks != null) {
			for (@SuppressWarnings("rawtypes")
				 BaseAsyncTask task : _asyncTasks) {
				if (task != null) {
					task.onResume();
				} else {
					LogP.e(this, new Exception("Un task nella lista è null"));
				}
			}
		}
	}

	protected void onPause() {
		if (_asyncTasks != null) {
			for (@SuppressWarnings("rawtypes")
				 BaseAsyncTask task : _asyncTasks) {
				if (task != null) {
					task.onPause();
				} else {
					LogP.e(this, new Exception("Un task nella lista è null"));
				}
			}
		}
	}

	protected void onDetach() {
		if (_asyncTasks != null) {
			for (@SuppressWarnings("rawtypes")
				 BaseAsyncTask task : _asyncTasks) {
				if (task != null) {
					task.onDetach();
				} else {
					LogP.e(this, new Exception("Un task nella lista è null"));
				}
			}
		}
		// While host is null, getContext throws.
		host = null;
	}

	@Override
	public Context getContext() {

		return host.getContext();
	}

	public BaseManagerHostInterface getHost() {
		return host;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only oneShootClassName is written; tasks and host must be reattached through onCreate.
		dest.writeString(oneShootClassName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BaseManager> CREATOR = new Creator<BaseManager>() {
		@Override
		public BaseManager createFromParcel(Parcel in) {
			return new BaseManager(in);
		}

		@Override
		public BaseManager[] newArray(int size) {
			return new BaseManager[size];
		}
	};

	/**
	 * Hook the activity runs after onCreate when the manager came from saved state.
	 */
	protected void loadDataAfterRestore() {
	}

	public enum AsyncTaskExecutor {
		SERIAL, THREAD_POOL
	}
}
