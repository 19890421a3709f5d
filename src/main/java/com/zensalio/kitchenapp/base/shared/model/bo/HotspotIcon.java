/*
 * Holds the URL of one icon inside a cook now hotspot, stored in hotspot_icon with a foreign id
 * column that points at its CookNowHotspot. That column is what fills the hotspot's eager icons
 * collection. Jackson reads iconURL from server JSON, but neither the id nor the hotspot link.
 */
package com.zensalio.kitchenapp.base.shared.model.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An icon shown inside the text of a cook now hotspot.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "hotspot_icon")
public class HotspotIcon implements Parcelable {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String iconURL;

    // ICON ----> HOTSPOT
    @JsonIgnore
    @DatabaseField(foreign = true)
    private CookNowHotspot hotspot;

    public HotspotIcon() {
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    /**
     * ORMLite writes the hotspot's id into this row; an icon saved without it appears in no
     * hotspot's icons.
     */
    public void setHotspot(CookNowHotspot hotspot) {
        this.hotspot = hotspot;
    }

    /** Implementazione Parcelable **/

    protected HotspotIcon(Parcel in) {
        // The hotspot link is not parcelled, so an icon read from a parcel has hotspot null.
        id = in.readInt();
        iconURL = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(iconURL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HotspotIcon> CREATOR = new Parcelable.Creator<HotspotIcon>() {
        @Override
        public HotspotIcon createFromParcel(Parcel in) {
            return new HotspotIcon(in);
        }

        @Override
        public HotspotIcon[] newArray(int size) {
            return new HotspotIcon[size];
        }
    };
}
