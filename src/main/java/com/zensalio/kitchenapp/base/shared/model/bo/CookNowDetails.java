/*
 * Maps the cook_now_details table through ORMLite, filled from JSON by Jackson with unknown fields
 * and the id ignored. ORMLite loads the hotspots as a foreign collection eagerly with the row, up
 * to three levels deep. As a Parcelable it writes the id, image URL, image size and the hotspots
 * as a list, then reads them back in the same order.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The "cook now" picture of a product and its hotspots. The product row points at it through
 * cookNowDetails_id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "cook_now_details")
public class CookNowDetails implements Parcelable {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String imageURL;
    @DatabaseField
    private long imageSize;

    // COOK NOW ----> HOTSPOTS
    @ForeignCollectionField(eager = true, maxEagerLevel = 3)
    private Collection<CookNowHotspot> hotspots;

    public CookNowDetails() {
    }

    public int getId() {
        return id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public long getImageSize() {
        return imageSize;
    }

    public Collection<CookNowHotspot> getHotspots() {
        return hotspots;
    }

    /** Implementazione Parcelable **/

    protected CookNowDetails(Parcel in) {
        id = in.readInt();
        imageURL = in.readString();
        imageSize = in.readLong();
        // readArrayList needs CookNowHotspot's class loader to rebuild each hotspot. A null
        // written by writeToParcel comes back as null, and otherwise the field holds a plain
        // ArrayList rather than ORMLite's collection.
        hotspots = in.readArrayList(CookNowHotspot.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imageURL);
        dest.writeLong(imageSize);
        // Copies the collection into an ArrayList because writeList takes a List, while the field
        // is only typed as a Collection.
        dest.writeList(hotspots != null ? new ArrayList<>(hotspots) : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CookNowDetails> CREATOR = new Parcelable.Creator<CookNowDetails>() {
        @Override
        public CookNowDetails createFromParcel(Parcel in) {
            return new CookNowDetails(in);
        }

        @Override
        public CookNowDetails[] newArray(int size) {
            return new CookNowDetails[size];
        }
    };
}
