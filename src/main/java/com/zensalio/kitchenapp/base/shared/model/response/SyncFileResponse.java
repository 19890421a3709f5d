/*
 * Wraps a single SyncFile result in a BaseResponse, which can instead be built around an error.
 * The result moves through a Parcel as a typed value.
 */
package com.zensalio.kitchenapp.base.shared.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.telterel.base.BaseResponse;
import com.zensalio.kitchenapp.base.shared.model.bo.SyncFile;

public class SyncFileResponse extends BaseResponse implements Parcelable {

    public SyncFile result;

    public SyncFileResponse() {
    }

    public SyncFileResponse(Throwable error) {
        super(error);
    }

    public SyncFile getResult() {
        return this.result;
    }

    public void setResult(SyncFile result) {
        this.result = result;
    }


    /** Implementazione Parcelable **/

    //COSTRUTTORE
    protected SyncFileResponse(Parcel in) {
        // readValue returns whatever writeValue stored, including null. The cast succeeds only
        // because writeToParcel stores nothing but this field.
        result = (SyncFile) in.readValue(SyncFile.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, which lets readValue rebuild it with SyncFile's
        // class loader.
        dest.writeValue(result);
    }


    public static final Parcelable.Creator<SyncFileResponse> CREATOR = new Parcelable.Creator<SyncFileResponse>() {
        @Override
        public SyncFileResponse createFromParcel(Parcel in) {
            return new SyncFileResponse(in);
        }

        @Override
        public SyncFileResponse[] newArray(int size) {
            return new SyncFileResponse[size];
        }
    };

}
