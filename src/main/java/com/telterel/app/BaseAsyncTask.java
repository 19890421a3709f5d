package com.telterel.app;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.telterel.app.progressalert.ProgressBuilder;
import com.telterel.app.utils.LogP;

/**
 * <pre>
 * Classe di implementazione di AsyncTask.
 * I task che estendono questa classe, possono utilizzare un interfaccia di comunicazione con il BaseManager per
 * sapere se l' Activity/Fragment a cui appartiene ancora attiva ed evitare possibili errori quando l'attività non esiste più.
 * </pre>
 *
 * @param <Params>   I parametri da passare al doInBackground
 * @param <Progress> I parametri del progress
 * @param <Result>    I parametri del onPostExecute
 * @param <T>      Il tipo di interfaccia tra AsyncTask e Manager. I manager che estendono questi task dovranno implementare
 *                 Questa interfaccia
 */
public abstract class BaseAsyncTask<Params, Progress, Result, T extends BaseAsyncTaskHostInterface>
		extends AsyncTask<Params, Progress, Result> implements DialogInterface.OnCancelListener {

	/**
	 * Shared by all tasks. contatoreIstanze counts tasks between onPreExecute and their end;
	 * contatoreIndex only grows and gives each run its own progress index.
	 */
	public static int contatoreIstanze = 0;
	public static int contatoreIndex = 0;
	private int myIndexContatore = 0;
	private T asyncTaskManager = null;
	private ProgressBuilder progressBuilder;

	public BaseAsyncTask(T manager) {
		this.asyncTaskManager = manager;
		this.progressBuilder = null;
	}

	public <PB extends ProgressBuilder> void setProgressBuilder(PB progress) {
		this.progressBuilder = progress;
	}

	public T getAsyncTaskManager() {
		return asyncTaskManager;
	}

	private void showProgressNotification() {
		if (progressBuilder != null) {
			progressBuilder.build(asyncTaskManager.getContext()).show(myIndexContatore);
		}
	}

	void dismissProgressNotification(int index) {
		// Without a manager there is no screen to dismiss on; the caller still clears the builder.
		if (progressBuilder != null && asyncTaskManager != null) {
			progressBuilder.build(asyncTaskManager.getContext()).dismiss(index);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogP.d("BaseAsyncTask: " + getClass().getSimpleName(), "onPreExecute");

		contatoreIstanze++;
		// Pre-increment, so the first task gets index 1.
		myIndexContatore = ++contatoreIndex;
		LogP.i(this, "+contatoreIstanze= " + contatoreIstanze + " index=" + contatoreIndex);

		showProgressNotification();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		LogP.d("BaseAsyncTask: " + getClass().getSimpleName(), "onPostExecute");
		// Waits up to 6 checks of 100 ms each, about 600 ms in all, for onCreate to set a manager
		// again after a configuration change.
		try {
			// a volte in onPostExecute l'activity è NULL perchè in quel
			// momento sto facendo il riferimento all'activity nella
			// nuova
			// istanza della stessa dopo il cambiamento della
			// configurazione
			for (int i = 0; i < 6; i++) { // pausa di attesa ciclica
				if (asyncTaskManager == null) {
					Thread.sleep(100);
					LogP.w("BaseAsyncTask: " + getClass().getSimpleName(), "Activity NULL in the onPostExecute");
				} else {
					break;
				}
			}
		} catch (Exception e) {
		}
		// If the manager is still null, the progress is not dismissed but its builder is cleared;
		// removeAsyncTask then throws and the error is only logged, so the task stays listed.
		try {
			contatoreIstanze--;
			LogP.i(this, "-contatoreIstanze= " + contatoreIstanze);
			dismissProgressNotification(myIndexContatore);
			// Cleared so a later onResume shows no progress for a task that has ended.
			progressBuilder = null;

			asyncTaskManager.removeAsyncTask(this);
		} catch (Exception e) {
			LogP.e("BaseAsyncTask: " + getClass().getSimpleName(), "", e);
		}

	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		LogP.d("BaseAsyncTask: " + getClass().getSimpleName(), "onCancelled");

		try {
			contatoreIstanze--;
			LogP.i(this, "-contatoreIstanze= " + contatoreIstanze);
			dismissProgressNotification(myIndexContatore);
			progressBuilder = null;

			asyncTaskManager.removeAsyncTask(this);
		} catch (Exception e) {
			LogP.e("BaseAsyncTask: " + getClass().getSimpleName(), "", e);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LogP.d("BaseAsyncTask: " + getClass().getSimpleName(), "onCancel");
		// cancel(false) does not interrupt doInBackground; onCancelled then runs instead of
		// onPostExecute.
		this.cancel(false);
	}

	public void onCreate(T am) {
		LogP.d("BaseAsyncTask: " + getClass().getSimpleName(), "onCreate");
		this.asyncTaskManager = am;
	}

	public void onResume() {
		LogP.d("BaseAsyncTask: " + getClass().getSimpleName(), "onResume");
		showProgressNotification();
	}

	public void onPause() {
		LogP.d("BaseAsyncTask: " + getClass().getSimpleName(), "onPause");
		dismissProgressNotification(-34);
	}

	public void onDetach() {
		LogP.d("BaseAsyncTask: " + getClass().getSimpleName(), "onDestroy");
		if (progressBuilder != null) {
			progressBuilder.detach();
		}
		// Until onCreate sets a manager again, showing progress would fail on the null manager,
		// and dismissing it does nothing.
		asyncTaskManager = null;
	}
}
