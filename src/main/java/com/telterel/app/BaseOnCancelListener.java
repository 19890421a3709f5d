package com.telterel.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.telterel.app.utils.LogP;

/**
 * Dialog.OnCancelListener usato nel AsyncTask in modo da poter definire al di fuori dell'AsyncTask
 * le procedure da eseguire quando il Dialog viene cancellato.
 */
public abstract class BaseOnCancelListener implements DialogInterface.OnCancelListener, View.OnClickListener {

	/**
	 * Dropped after the first cancel so the task is cancelled at most once; onCancelImpl still
	 * runs every time.
	 */
	private AsyncTask<?, ?, ?> task = null;

	public abstract void onCancelImpl(DialogInterface dialog);

	public abstract void onCancelImpl(View v);

	public BaseOnCancelListener(AsyncTask<?, ?, ?> task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		LogP.d("BaseOnCancelListener", "onCancel");
		if (task != null) {
			task.cancel(false);
			task = null;
		}
		onCancelImpl(dialog);
	}

	@Override
	public void onClick(View v) {
		LogP.d("BaseOnCancelListener", "onCancel");
		if (task != null) {
			task.cancel(false);
			task = null;
		}
		onCancelImpl(v);
	}

	/**
	 * Lister builder della classe.
	 * Tenere presente che è una classe di appoggio rispetto alla classe base {@link BaseOnCancelListener}.
	 * Serve per creare per serializzare l'oggetto e rAsyncTask all'interno di un fragment
	 */
	public static class Builder implements Parcelable {

		private AsyncTask task;
		private String toastMessage;
		private int toastDuration;


		public BaseOnCancelListener build(Context co) {
			// The anonymous listener reads toastMessage and toastDuration when it is cancelled,
			// not when it is built, and keeps the given Context.
			return new BaseOnCancelListener(task) {
				@Override
				public void onCancelImpl(DialogInterface dialog) {
					commonOperation();
				}

				@Override
				public void onCancelImpl(View v) {
					commonOperation();
				}

				private void commonOperation() {
					if (toastMessage != null) {
						// Any duration other than LENGTH_LONG is shown as LENGTH_SHORT.
						Toast.makeText(co, toastMessage, toastDuration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
					}
				}
			};
		}


		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the task is written, so a restored Builder has a null toastMessage and shows no
			// toast.
			dest.writeValue(task);
		}

		protected Builder(Parcel in) {
			// Must read the same single value that writeToParcel writes.
			task = (AsyncTask) in.readValue(AsyncTask.class.getClassLoader());
		}

		public static final Parcelable.Creator<BaseOnCancelListener.Builder> CREATOR = new Parcelable.Creator<BaseOnCancelListener.Builder>() {
			@Override
			public BaseOnCancelListener.Builder createFromParcel(Parcel in) {
				return new Builder(in);
			}

			@Override
			public BaseOnCancelListener.Builder[] newArray(int size) {
				return new Builder[size];
			}
		};
	}

}
