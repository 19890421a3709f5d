/*
 * Holds one version record that Jackson reads from JSON, skipping unknown keys, and that ORMLite
 * stores as a row of the sync_version table. The row id comes from the database and is kept out of
 * JSON. It still travels through the Parcel, ahead of the other three fields, in a fixed order.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A version of the recipe data of one locale, and the link of its file. The highest stored
 * versionNumber of a locale is the version the app holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "sync_version")
public class SyncVersion implements Parcelable {

    /**
     * Zero until ORMLite inserts the row and assigns the id; JSON never sets it or shows it.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int versionNumber;
    @DatabaseField
    private String fileLink;
    @DatabaseField
    private String locale;

    public SyncVersion() {
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public String getFileLink() {
        return fileLink;
    }

    public String getLocale() {
        return locale;
    }

    /** Implementazione Parcelable **/

    protected SyncVersion(Parcel in) {
        // Must read in the order writeToParcel writes: id, versionNumber, fileLink, locale.
        id = in.readInt();
        versionNumber = in.readInt();
        fileLink = in.readString();
        locale = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the id as well lets a parcelled copy keep its database id.
        dest.writeInt(id);
        dest.writeInt(versionNumber);
        dest.writeString(fileLink);
        dest.writeString(locale);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SyncVersion> CREATOR = new Parcelable.Creator<SyncVersion>() {
        @Override
        public SyncVersion createFromParcel(Parcel in) {
            return new SyncVersion(in);
        }

        @Override
        public SyncVersion[] newArray(int size) {
            return new SyncVersion[size];
        }
    };
}
