/*
 * Wraps a list of SyncVersion entries in a BaseResponse, which can instead be built around an
 * error. The list is reached through a getter and setter and is the only content of its Parcel
 * form.
 */
package com.zensalio.kitchenapp.base.shared.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.base.shared.model.bo.SyncVersion;

import java.util.ArrayList;

public class SyncRecipeVersionsResponse extends BaseResponse implements Parcelable {

	private ArrayList<SyncVersion> versions;

	public SyncRecipeVersionsResponse() {
	}

	/**
	 * Builds a failed response, and versions stays null until setVersions is called.
	 */
	public SyncRecipeVersionsResponse(Throwable error) {
		super(error);
	}

	public ArrayList<SyncVersion> getVersions() {
		return versions;
	}

	public void setVersions(ArrayList<SyncVersion> versions) {
		this.versions = versions;
	}

	/** Implementazione Parcelable **/

	// COSTRUTTORE
	protected SyncRecipeVersionsResponse(Parcel in) {
		// readList adds into an existing list, so an empty one is made first. Each SyncVersion is
		// rebuilt with its own class loader.
		versions=new ArrayList<SyncVersion>();

		in.readList(versions, SyncVersion.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(versions);
	}

	public static final Parcelable.Creator<SyncRecipeVersionsResponse> CREATOR = new Parcelable.Creator<SyncRecipeVersionsResponse>() {
		@Override
		public SyncRecipeVersionsResponse createFromParcel(Parcel in) {
			return new SyncRecipeVersionsResponse(in);
		}

		@Override
		public SyncRecipeVersionsResponse[] newArray(int size) {
			return new SyncRecipeVersionsResponse[size];
		}
	};

}
